/*
 * Wraps one private SharedPreferences file, named by a string resource, as a small string
 * key-value store. All writes go through one editor created in the constructor and are committed
 * synchronously. MainPoster and TweetPoster keep the Twitter OAuth token and secret here.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortenix.rammp.mrmikes.R;

public class PreferenceStorage {

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private static String SHARED_PREF_NAME;

	public PreferenceStorage(Context context) {
		try {
			SHARED_PREF_NAME = context.getString(R.string.string_package_name);
			appSharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE);
			this.prefsEditor = appSharedPrefs.edit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * argDefault is returned when the key is absent, for example "" for a token that was never
	 * stored.
	 */
	public synchronized String getData(String key, String argDefault) {
		return appSharedPrefs.getString(key, argDefault);
	}

	public synchronized void saveData(String argKey, String argValue) {
		try {
			this.prefsEditor.putString(argKey, argValue);
			this.prefsEditor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns true, because the result of commit is not checked.
	 */
	public synchronized boolean removeData(String key) {
		prefsEditor.remove(key);
		prefsEditor.commit();
		return true;
	}

	
}
