/*
 * Feeds a list view with library rows of two kinds: headers that show only a name, and document
 * rows that show an icon picked from the file extension, a display title and a save state. The two
 * kinds are kept as separate view types, so a recycled row always has the layout its position
 * needs. Document rows get two SaveDocumentClickListener instances for the same item, one on the
 * save button and one on the whole row, differing only in their boolean flag. Save state comes
 * from Utils.isFileAvailable first and then from a value stored in MainPoster.prefs under the file
 * name.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.ConfigV5Model;
import com.tortenix.optimusmobile.model.LibraryModel;
import com.tortenix.optimusmobile.presenter.interfaces.SaveDocumentClickListener;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

public class LibraryAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, not a copy, and positions index straight into it.
	 */
	private ArrayList<LibraryModel> mLibraryItems;
	
	
	/*
	 * Constructor to create the LibraryAdapter Adapter
	 */
	public LibraryAdapter(Activity argActivity, ArrayList<LibraryModel> argLibraryItems) {
		this.mActivity = argActivity;
		this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mLibraryItems = argLibraryItems;
	}
	
	
	@Override
	public int getCount() {
		return mLibraryItems.size();
	}

    @Override
	public Object getItem(int position) {
		// Returns no item and id 0 for every position; getView reads mLibraryItems directly
		// instead.
		return null;
	}

    @Override
	public long getItemId(int position) {
		return 0;
	}

	/* This override method is needed when handling more than 1 type of Rows in a listview
	 * We need to override 2 methods, getViewTypeCount() and getItemViewType(position)
	 */
    
	public int getViewTypeCount() {
		// Type 1 is a header and type 0 a document row, matching what getItemViewType returns.
		return 2;
	}
    
	@Override
	public int getItemViewType(int position) {
		if (mLibraryItems.get(position).isHeader) {
			return 1;
		} else {
			return 0;
		}

	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row picks its layout here; a recycled convertView already has the right one
		// because its view type matches this position's.
		if(convertView == null) {
			if (mLibraryItems.get(position).isHeader) {
				convertView = mInflater.inflate(R.layout.library_header, null);
			} else {
				convertView = mInflater.inflate(R.layout.library_list_item, null);
			}

		}
		
		if (mLibraryItems.get(position).isHeader) {
			convertView.setClickable(false);
			TextView textViewHeader = (TextView) convertView.findViewById(R.id.libraryHeaderTextView);

			// Concatenating with an empty string shows a null name as the text null instead of
			// throwing.
			textViewHeader.setText(""+mLibraryItems.get(position).name);
		} else {
			convertView.setClickable(true);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.libraryListItemImageView);
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.libraryListItemTextViewTitle);
			TextView textViewSaved = (TextView) convertView.findViewById(R.id.libraryListItemTextViewSaved);
			Button buttonSave = (Button) convertView.findViewById(R.id.libraryListItemButtonSave);

			ConfigV5Model.AssociatedMedia item = mLibraryItems.get(position).data;

			String extension;
			// The extension is the text after the last dot, compared ignoring case:
			// "Menu.Final.PDF" splits into Menu, Final and PDF, so PDF picks the pdf icon. A name
			// with no dot is compared whole.
			String[] fileNameSplits = item.name.split("\\.");
			extension = fileNameSplits[fileNameSplits.length-1];

			if (extension.equalsIgnoreCase("pdf")) {
				imageViewIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pdf_icon));
			} else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
				imageViewIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.word_icon));
			} else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
				imageViewIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ppt_icon));
			} else if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
				imageViewIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.excel_icon));
			}else if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wma")) {
				imageViewIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.audio_icon));
			} else {
				// No icon for other types, also in a recycled row.
				imageViewIcon.setImageDrawable(null);
			}
			
			textViewTitle.setText(""+item.displayname);


			buttonSave.setOnClickListener(new SaveDocumentClickListener(mActivity, item, false, this, null, null));
			convertView.setOnClickListener(new SaveDocumentClickListener(mActivity, item, true, this, null, null));

			// A file already present under SocialAppV5 decides first; only when it is absent does
			// the stored preference choose between the save button and Downloading.
			if (Utils.isFileAvailable(item.name, "SocialAppV5")) {
				textViewSaved.setVisibility(View.VISIBLE);
				textViewSaved.setText("Saved"); 
				buttonSave.setVisibility(View.GONE);
			} else {

				// A missing entry reads as "0", length 1, so the save button shows; any stored
				// value longer than three characters shows Downloading.. instead.
				if (MainPoster.prefs.getData(item.name, "0").length() <= 3) {
					textViewSaved.setVisibility(View.INVISIBLE); 
					buttonSave.setVisibility(View.VISIBLE);
				} else {
					textViewSaved.setVisibility(View.VISIBLE);
					textViewSaved.setText("Downloading.."); 
					buttonSave.setVisibility(View.GONE);
				}

			}
		}

		return convertView;
	}
}
