/*
 * Supplies the rows of a share dialog: a fixed list of four choices, Facebook, Twitter, email and
 * LinkedIn, each shown as a label and an icon.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.rammp.mrmikes.R;

public class NewsShareDialogListAdapter extends BaseAdapter {
	Activity activity;

	public NewsShareDialogListAdapter(Activity currentActivity) {
		this.activity = currentActivity;

	}

	public int getCount() {

		// Fixed at four to match the branches in getView; position 3 reaches the final else and
		// shows LinkedIn.
		return 4;
	}

	public Object getItem(int position) {
		// Returns the boxed position itself, for example 2 for the email row, which gives a caller
		// the chosen row's index.
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.news_share_dialog_list_view, null);
		}

		TextView menuText = (TextView) convertView
				.findViewById(R.id.newsTextViewShareDialog);
		ImageView imageView =(ImageView) convertView.findViewById(R.id.newsImageViewShareDialog);
		if(position==0){
			menuText.setText(activity.getString(R.string.string_facebook));
			imageView.setImageResource(R.drawable.sharefacebook);
		}else if(position==1){
			menuText.setText(activity.getString(R.string.string_twitter));
			imageView.setImageResource(R.drawable.sharetwitter);
		}else if(position==2){
			menuText.setText(activity.getString(R.string.string_email));
			imageView.setImageResource(R.drawable.shareemail);
		}else{
			menuText.setText(activity.getString(R.string.string_linkedin));
			imageView.setImageResource(R.drawable.linkedin);
		}

		return convertView;
	}

}
