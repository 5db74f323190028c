/*
 * Produces RSS-based data for a screen from JSON cached under prefKey or, when that is empty or
 * isDirty is set, by reading the feed at urls[0]. Fresh items are converted to RssModel,
 * serialized and saved under prefKey by saveRssData, then read back from storage and deserialized
 * with modelClass, so both paths yield data taken from the cache. onPostExecute hands
 * dataModelArray to the listener only if the starting fragment is still visible and the activity
 * is not paused.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.RssModel;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.RssItem;
import com.tortenix.optimusmobile.presenter.utilities.RssReader;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class RSSGetATask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private String currentFinalFragment;
	public ProgressDialog progressDialog;
	private String prefKey;
	private String jsonStr;
	protected Object[] dataModelArray;
	private Gson gson;
	private boolean isDirty;
	private PreferenceStorage prefs;
	private Class modelClass;
	private AsyncTaskListener asyncTaskListener;
	private String currentInitialFragment;
	private String[] urls;
	/**
	 * Holds the freshly read feed until saveRssData writes it to storage; it stays null if reading
	 * fails.
	 */
	private RssModel[] modelData;

	public RSSGetATask(Activity argActivity, String argPrefKey,
			Class argClass, String[] argURLs,  boolean argIsDirty,
			AsyncTaskListener argAsyncTaskListener) {

		this.activity = argActivity;
		this.prefKey = argPrefKey;
		this.modelClass = argClass;
		this.urls = argURLs;
		this.isDirty = argIsDirty;
		this.asyncTaskListener = argAsyncTaskListener;
		this.prefs = new PreferenceStorage(activity);
		this.gson = new Gson();
		this.currentInitialFragment = MainActivity.currentTag;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.string_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		// There is no showDialogs flag here, so any load without isDirty shows the dialog.
		if (isDirty == false)
			progressDialog.show();

	}

	@Override
	protected Void doInBackground(Void... params) {

		if (prefKey != null) {
			// Look for offline data or cached data.
			jsonStr = prefs.getData(prefKey, "");
		}

		// Cached JSON is used unless isDirty forces a refresh.
		if ((jsonStr != null && jsonStr.length() != 0) && !isDirty) {
			Log.d("ListPopulateTask", "Offline data found");
			dataModelArray = (Object[]) gson.fromJson(jsonStr, modelClass);
		} else {
			// Offline, dataModelArray stays null; the toast is suppressed on the home fragment.
			if (Utils.isNetworkAvailable(activity) == false) {
				if (!(MainActivity.currentTag.equalsIgnoreCase(activity
						.getString(R.string.fragment_tag_home)))) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.NetworkNotAvaliable),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				progressDialog.dismiss();
			}

			else {// Fresh data request via RSS feed
				try {
				    // Only the first URL is read; any further entries in urls are ignored.
				    ArrayList<RssItem> rssItems = RssReader.read(new URL(urls[0]));
				    modelData = new RssModel[rssItems.size()];
				    for(int i=0; i<rssItems.size(); i++) {
				        RssItem rssItem = rssItems.get(i);
				        modelData[i] = new RssModel(rssItem.getTitle(), rssItem.getContent(),
				                rssItem.getDescription(), rssItem.getLink(),
				                rssItem.getPubDate() == null ? null : rssItem.getPubDate().toString(), rssItem.getImage());
				    }
				} catch (MalformedURLException e) {
				    e.printStackTrace();
				} catch (SAXException e) {
				    e.printStackTrace();
				} catch (IOException e) {
				    e.printStackTrace();
				} catch (XmlPullParserException e) {
				    e.printStackTrace();
				}
				
				// If reading failed, modelData is null, nothing is saved, and the reload below
				// returns whatever was cached earlier, so the screen may show older items rather
				// than nothing.
				saveRssData();
				if (prefKey != null) {// reload the stored offline data
					jsonStr = prefs.getData(prefKey, "");
				}
				dataModelArray = (Object[]) gson.fromJson(jsonStr, modelClass);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		currentFinalFragment = MainActivity.currentTag;
		if (!isDirty)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});

		// Delivery requires the same fragment tag as at construction and an activity that is not
		// paused; otherwise the task is cancelled.
		if (currentInitialFragment.equals(currentFinalFragment)
				&& MainActivity.isPaused == false) {
			asyncTaskListener.onTaskComplete(dataModelArray);
			progressDialog.dismiss();

		} else {
			progressDialog.dismiss();
			cancel(true);
		}
		progressDialog.dismiss();
	}
	
	public void saveRssData(){
		// A null or empty feed result leaves the stored cache unchanged.
		if (modelData != null && modelData.length > 0) {
			String rssOfflineData = new Gson().toJson(modelData);

			prefs.saveData(prefKey, rssOfflineData);

			
		}
	}

}
