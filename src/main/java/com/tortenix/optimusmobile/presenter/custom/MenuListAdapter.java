/*
 * Builds the menu list from the features array in GenericConstants.config. The constructor walks
 * that array once and caches an icon Drawable per feature id; getView then labels each row from
 * the feature at its position, in French or English depending on the default locale, and looks up
 * its icon by that feature's id. The count comes straight from the array, so config and its
 * features must be set before the list asks for it, as getCount catches nothing.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.rammp.mrmikes.R;

import java.util.Locale;

public class MenuListAdapter extends BaseAdapter {
	Activity activity;

	/**
	 * Keyed by feature id, not by list position. An id with no case below has no entry, so get
	 * returns null and the row shows no icon.
	 */
	SparseArray<Drawable> pageImages;


	public MenuListAdapter(Activity currentActivity) {
		this.activity = currentActivity;
		pageImages = new SparseArray<Drawable>();
		// A null config, features array or feature throws NullPointerException here; it is
		// printed, the loop stops, and icons already cached stay, so later ids go without icons.
		try {
			// Map each configured feature id to its menu icon
			for (int i = 0; i < GenericConstants.config.features.length; i++) {
				// Several ids share a drawable: 11, 26 and 31 use special_icon, and 14 and 23 use
				// calendar.
				switch (GenericConstants.config.features[i].id) {
				case 1:
					pageImages.put(1,currentActivity.getResources().getDrawable(R.drawable.home_icon));
					break;
				case 2:
					pageImages.put(2,currentActivity.getResources().getDrawable(R.drawable.twiiter_icon));
					break;
				case 3:
					pageImages.put(3,currentActivity.getResources().getDrawable(R.drawable.blog2x));
					break;
				case 4:
					pageImages.put(4,currentActivity.getResources().getDrawable(R.drawable.photos_icon));
					break;
				case 5:
					pageImages.put(5,currentActivity.getResources().getDrawable(R.drawable.videos2x));
					break;
				case 6:
					pageImages.put(6,currentActivity.getResources().getDrawable(R.drawable.careers2x));
					break;
				case 7:
					pageImages.put(7,currentActivity.getResources().getDrawable(R.drawable.contact_icon));
					break;
				case 8:
					pageImages.put(8,currentActivity.getResources().getDrawable(R.drawable.presentations2x));
					break;
				case 9:
					pageImages.put(9,currentActivity.getResources().getDrawable(R.drawable.stocks_icon));
					break;
				case 10:
					pageImages.put(10,currentActivity.getResources().getDrawable(R.drawable.blog_icon));
					break;
				case 11:
					pageImages.put(11,currentActivity.getResources().getDrawable(R.drawable.special_icon));
					break;
				case 12:
					pageImages.put(12,currentActivity.getResources().getDrawable(R.drawable.ci_icon));
					break;
				case 13:
					pageImages.put(13,currentActivity.getResources().getDrawable(R.drawable.corporate_fact_icon));
					break;
				case 14:
					pageImages.put(14,currentActivity.getResources().getDrawable(R.drawable.calendar));
					break;
				case 15:
					pageImages.put(15,currentActivity.getResources().getDrawable(R.drawable.library_icon));
				case 20:
					pageImages.put(20,currentActivity.getResources().getDrawable(R.drawable.menu_exclusive));
					break;
				case 17:
					pageImages.put(17,currentActivity.getResources().getDrawable(R.drawable.menu_merchandise));
					break;
				case 18:
					pageImages.put(18,currentActivity.getResources().getDrawable(R.drawable.menu_goodreads));
					break;
				case 19:
					pageImages.put(19,currentActivity.getResources().getDrawable(R.drawable.menu_newsletter));
				case 23:
					pageImages.put(23,currentActivity.getResources().getDrawable(R.drawable.calendar));
					break;
				case 21:
					pageImages.put(21,currentActivity.getResources().getDrawable(R.drawable.menu_facebook));
					break;
				case 22:
					pageImages.put(22,currentActivity.getResources().getDrawable(R.drawable.menu_books));
					break;
				case 24:
					pageImages.put(24,currentActivity.getResources().getDrawable(R.drawable.feedback_icon));
					break;
				case 25:
					pageImages.put(25,currentActivity.getResources().getDrawable(R.drawable.location_icon));
					break;
				case 26:
					pageImages.put(26,currentActivity.getResources().getDrawable(R.drawable.special_icon));
					break;
				case 27:
					pageImages.put(27,currentActivity.getResources().getDrawable(R.drawable.nutrition_icon));
					break;
				case 28:
					pageImages.put(28,currentActivity.getResources().getDrawable(R.drawable.instagram_icon));
					break;
				case 29:
					pageImages.put(29,currentActivity.getResources().getDrawable(R.drawable.aboutus_icon));
					break;
					case 30:
						pageImages.put(30,currentActivity.getResources().getDrawable(R.drawable.joinchewcrew_icon));
						break;
					case 31:
						pageImages.put(31,currentActivity.getResources().getDrawable(R.drawable.special_icon));
						break;

				}
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		// One row per configured feature, in array order.
		return GenericConstants.config.features.length;
	}

	public Object getItem(int position) {
		// No item object is exposed; getView reads the feature from the config by position.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// All rows share one layout, so any recycled view can be refilled as is.
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_list_item, null);
		}
		try {
			TextView menuText = (TextView) convertView.findViewById(R.id.menuTextViewListItem);


			// Both sides are language names shown in the default locale, so the test holds when
			// the default language is French: with fr_CA both read français, while with en_US they
			// read English and French and the English label is used. Any other language also gets
			// English.
			if (Locale.getDefault().getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage())) { // Select FR or EN string from config file.
				menuText.setText(GenericConstants.config.features[position].label.fr);
			} else {
				menuText.setText(GenericConstants.config.features[position].label.en);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.menuImageViewListItem);
			imageView.setImageDrawable(pageImages.get(GenericConstants.config.features[position].id));
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
