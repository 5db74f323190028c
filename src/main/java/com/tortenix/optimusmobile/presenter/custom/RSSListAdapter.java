/*
 * Binds an array of RSS entries to list rows, one row per array element. getView reuses or
 * inflates rss_list_layout and writes the entry's title and its HTML description, rendered with
 * image tags removed. It fills the header image from the entry's image URL, or from a bundled logo
 * when there is none.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.RssModel;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.rammp.mrmikes.R;

public class RSSListAdapter extends BaseAdapter {

	/**
	 * Row source; getCount reads its length, so it must be non-null before the list asks for rows.
	 */
	RssModel[] rssModelArray;
	Activity activity;
		
	public RSSListAdapter(Activity argActivity,RssModel[] argRssModelArray){
		activity = argActivity;
		rssModelArray  = argRssModelArray;
	}
	@Override
	public int getCount() {
		return rssModelArray.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater =  (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.rss_list_layout, null);
		}
		ImageLoader imageLoader = new ImageLoader(activity);
		
		TextView textViewDescription = (TextView) convertView.findViewById(R.id.rssTextViewDescription);
		textViewDescription.setText(rssModelArray[position].title);		
		
		TextView textViewExcerpt = (TextView) convertView.findViewById(R.id.rssTextViewExcerpt);
		// The lazy pattern removes each img tag on its own, e.g. "a<img src=x>b<img src=y>c"
		// becomes "abc"; since '.' does not match line breaks, a tag split across lines is left in
		// place.
		textViewExcerpt.setText(Html.fromHtml(rssModelArray[position].description.replaceAll("<img.+?>", "")));
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.rssImageViewHeader);
		imageView.setPadding(2,2,2,2);
		
		// Recycled rows keep the previous row's image and background, so both branches set the
		// image and the background colour.
		if(rssModelArray[position].image != null)
		{
			imageLoader.displayRoundedCornersImage(rssModelArray[position].image, imageView,ImageView.ScaleType.CENTER_CROP , true);
			imageView.setBackgroundColor(Color.WHITE);
		}
		else
		{
			imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_with_shadow));
			imageView.setBackgroundColor(Color.rgb(255, 236, 212));
			imageView.clearAnimation();
		}
		return convertView;
	}
}
