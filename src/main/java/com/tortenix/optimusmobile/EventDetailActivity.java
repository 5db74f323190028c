/*
 * Shows one session's details. It takes the description, time, location, image URL parts and a
 * position from the intent extras, loads the image and styles the action bar from the global
 * config. It then adds one row per associated media file of the session at that position in
 * GenericConstants.configV5.sessions. EventFragment sorts and prunes that list in place, so pos
 * must match the list's current order. Each row gets an icon chosen by file extension and a title.
 * Its save state comes from a saved file or a stored preference value, and clicks go to
 * SaveDocumentClickListener.
 */
package com.tortenix.optimusmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tortenix.optimusmobile.model.ConfigV5Model;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.interfaces.SaveDocumentClickListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

public class EventDetailActivity extends SherlockActivity {
	
	private TextView textViewEventDescription,textViewEventTime,textViewEventLocation;
	private ImageView imageViewEventDetail;
	private String description,baseUrl,imageName,location,time;
	/**
	 * Index into GenericConstants.configV5.sessions. It stays 0 when the intent has no extras, and
	 * getInt also gives 0 when the extras lack "pos", so the first session then supplies the media
	 * list.
	 */
	int pos;
	/**
	 * Static, so it holds the media container of the most recently created instance. It is set
	 * only when the session has associated media.
	 */
	public static LinearLayout linearLayoutMediaHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras every string field stays null, and string concatenation later turns them
		// into the text "null".
		if (getIntent().getExtras()!=null) {
			pos = getIntent().getExtras().getInt("pos");
			description = getIntent().getExtras().getString("description");
			baseUrl = getIntent().getExtras().getString("baseUrl");
			imageName = getIntent().getExtras().getString("imageName");
			location = getIntent().getExtras().getString("location");
			time = getIntent().getExtras().getString("time");
		}
		// A NullPointerException at any step stops the rest of the setup, and views already filled
		// keep their content.
		try {
			ImageLoader imageLoader = new ImageLoader(this);
			setContentView(R.layout.event_detail_activity);
			

			imageViewEventDetail = (ImageView) findViewById(R.id.eventDetailImageView);
			textViewEventDescription = (TextView) findViewById(R.id.eventDetailTextViewDescription);
			textViewEventTime = (TextView) findViewById(R.id.eventDetailTextViewTime);
			textViewEventLocation = (TextView) findViewById(R.id.eventDetailTextViewLocation);

			// The two parts are joined with no separator, so baseUrl "x/" and imageName "a.png"
			// give "x/a.png". The separator must already be part of one of them.
			imageLoader.displayImage(baseUrl+imageName, imageViewEventDetail, ImageView.ScaleType.FIT_XY);

			textViewEventDescription.setText(description);
			textViewEventLocation.setText(location);
			textViewEventTime.setText(time);

			// The custom title layout replaces the default title and shows the company name from
			// the global config.
			getSupportActionBar().setCustomView(R.layout.custom_title_blog_detail);
			View view = getSupportActionBar().getCustomView();
			
			TextView appTitle = (TextView) view.findViewById(R.id.blogDetailTextViewCustomTitle);
			appTitle.setText(GenericConstants.config.generalConfig.companyName);

			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			// The strip drawable is recoloured with the configured primary colour, which
			// Color.parseColor expects in a form such as "#RRGGBB", before it becomes the action
			// bar background.
			GradientDrawable titleBg = (GradientDrawable)getResources().getDrawable(R.drawable.title_red_strip);
			titleBg.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));

			getSupportActionBar().setBackgroundDrawable(titleBg);
			addMedia();
			// Media rows come from the session's associatedMedia array. A null array adds no rows
			// and leaves linearLayoutMediaHeader unset.
			ConfigV5Model.AssociatedMedia[] listMedia = GenericConstants.configV5.sessions.get(pos).associatedMedia;
			if(listMedia!=null){
			linearLayoutMediaHeader = (LinearLayout) findViewById(R.id.eventDetailLinaerLayoutAssciatedMedia);
			for(ConfigV5Model.AssociatedMedia item: listMedia){
				// The row is inflated with no parent so it can be attached separately by addView
				// at the end of the loop.
				LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout convertView = (RelativeLayout) layoutInflater.inflate(R.layout.library_list_item, null);
				
				ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.libraryListItemImageView);
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.libraryListItemTextViewTitle);
				TextView textViewSaved = (TextView) convertView.findViewById(R.id.libraryListItemTextViewSaved);
				Button buttonSave = (Button) convertView.findViewById(R.id.libraryListItemButtonSave);
				
				// The extension is the text after the last dot. "Report.Final.PDF" gives "PDF",
				// which matches case-insensitively. A name with no dot gives the whole name, and
				// "file." gives "file", because split drops trailing empty strings.
				String[] fileNameSplits = item.name.split("\\.");
				String extension =fileNameSplits[fileNameSplits.length-1];
				
				// An extension not listed in this chain keeps whatever icon the row layout
				// defines.
				if(extension.equalsIgnoreCase("pdf")){
					imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
				}else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")){
					imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.word_icon));
				}else if(extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")){
					imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.ppt_icon));
				}else if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")){
					imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.excel_icon));
				}else if(extension.equalsIgnoreCase("mp3")|| extension.equalsIgnoreCase("wma")){
					imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.audio_icon));
				}
				
				// Prefixing an empty string makes a null displayname show as the text "null"
				// instead of throwing.
				textViewTitle.setText(""+item.displayname);
				
				// The button and the whole row share the same item and views but pass opposite
				// boolean flags. The listener gets the label and button so it can change this
				// row's save state.
				buttonSave.setOnClickListener(new SaveDocumentClickListener(EventDetailActivity.this, item,false,null,textViewSaved,buttonSave));
				convertView.setOnClickListener(new SaveDocumentClickListener(EventDetailActivity.this, item,true,null,textViewSaved,buttonSave));
				// A file already stored under the item's name in "SocialAppV5" marks the row as
				// saved and hides the button.
				if(Utils.isFileAvailable(item.name, "SocialAppV5")){
					textViewSaved.setVisibility(View.VISIBLE);
					textViewSaved.setText("Saved");
					buttonSave.setVisibility(View.GONE);
				}
				else{
					// a stored value longer than 3 characters marks a download in progress
					if(MainPoster.prefs.getData(item.name,"0").length() <=3 ){
						// INVISIBLE keeps the label's space in the row while the save button is
						// offered. The default "0" has length 1, so items with no stored value
						// land here.
						textViewSaved.setVisibility(View.INVISIBLE);
						buttonSave.setVisibility(View.VISIBLE);
					}else{
						textViewSaved.setVisibility(View.VISIBLE);
						textViewSaved.setText("Downloading..");
						buttonSave.setVisibility(View.GONE);
					}
				}
				
				// Rows are appended in the order of the associatedMedia array.
				linearLayoutMediaHeader.addView(convertView);
			}
			
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	private void addMedia() {
	}

}
