/*
 * Downloads up to 1000 rows of the Parse class "Harlequin", stores each row's "data" string in
 * PreferenceStorage under a key chosen by its "module" value, then tells the
 * DownloadCompleteListener whether anything came back. doInBackground only starts the query,
 * because findInBackground returns at once and the storing and callback happen later in the Parse
 * callback.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.tortenix.optimusmobile.presenter.interfaces.DownloadCompleteListener;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class ParseDBUpdateTask extends AsyncTask<Void, Void, Void>{

	private Activity activity;
	private PreferenceStorage prefs;
	/**
	 * Preference keys under which readers find the downloaded data for each module.
	 */
	public static final String BOOKS_UPDATE_DATA = "ParseBooksData";
	public static final String AUTHOR_UPDATE_DATA = "ParseAuthorData";
	public static final String HOME_UPDATE_DATA = "ParseHomeData";
	private DownloadCompleteListener callback;
	
	public ParseDBUpdateTask(Activity argActivity, DownloadCompleteListener argCallback){
		this.activity = argActivity;
		this.callback = argCallback;
		this.prefs = new PreferenceStorage(activity);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if (Utils.isNetworkAvailable(activity)) {
			ParseQuery query = new ParseQuery("Harlequin");
			query.setLimit(1000);
			query.findInBackground(new FindCallback() {
				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					// A null or empty result, including one that comes with an error in e, reports
					// failure.
					if (objects != null && objects.size() != 0) {
						
						for (int i = 0; i < objects.size(); i++) {
							// Module names match case-insensitively; unknown modules are ignored,
							// and a later row with the same module overwrites an earlier one.
							String module = objects.get(i).getString("module");
							if(module.equalsIgnoreCase("BooksNew")){
								prefs.saveData(BOOKS_UPDATE_DATA, objects.get(i).getString("data"));
							}
							else if(module.equalsIgnoreCase("AuthorBio")){
								prefs.saveData(AUTHOR_UPDATE_DATA, objects.get(i).getString("data"));
							} else if (module.equalsIgnoreCase("Home")) {
								prefs.saveData(HOME_UPDATE_DATA, objects.get(i)
										.getString("data"));
							}
							
						}
						callback.onDownloadComplete();
					} else {
						callback.onDownloadFailed();
					}
				}
			});
			
		} else {
			// Without network the failure callback runs on the background thread.
			callback.onDownloadFailed();
		}
		return null;
	}
}
