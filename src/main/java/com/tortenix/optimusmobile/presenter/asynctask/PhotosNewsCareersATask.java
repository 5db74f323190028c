/*
 * Produces an array of modelClass items for a screen from JSON cached under prefKey or, when that
 * cache is empty or isDirty is set, from every URL in urls fetched through JSONUtil. The responses
 * are flattened into one JSONArray, optionally sorted by sortKey and deserialized, and the first
 * saveNumber entries become the new cache. onPreExecute may show a blocking dialog. onPostExecute
 * passes dataModelArray to the AsyncTaskListener only if the same fragment is still showing and
 * the activity is not paused.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.JSONUtil;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosNewsCareersATask extends AsyncTask<Void, Void, Void> {

	public Activity activity;
	public String currentFinalFragment, currentInitialFragment;
	public ProgressDialog progressDialog;
	private String prefKey;
	private String jsonStr;
	private JSONUtil jParser;
	protected Object[] dataModelArray;
	private JSONArray jsonArrayRepo, jsonArraySave;
	private JSONObject jsonObjectRepo;
	public Gson gson;
	Boolean isDirty = false;
	PreferenceStorage prefs;
	Class modelClass;
	AsyncTaskListener aTaskListener;
	String sortKey;
	int saveNumber;
	private boolean showDialogs;
	String[] urls;

	public PhotosNewsCareersATask(Activity argActivity, String argPrefKey,
			Class argClass, String[] argUrls,
			String argSortKey, Boolean argIsDirty,
			AsyncTaskListener argListener, int argSaveNumber,
			boolean argShowDialogs) {
		this.activity = argActivity;
		this.prefKey = argPrefKey;
		this.prefs = new PreferenceStorage(activity);
		this.urls = argUrls;
		this.jParser = new JSONUtil();
		this.jsonArrayRepo = new JSONArray();
		this.jsonArraySave = new JSONArray();
		this.gson = new Gson();
		this.isDirty = argIsDirty;
		this.modelClass = argClass;
		this.aTaskListener = argListener;
		this.sortKey = argSortKey;
		this.saveNumber = argSaveNumber;
		// Compared with the current tag in onPostExecute to detect that the user navigated away.
		this.currentInitialFragment = MainActivity.currentTag;
		this.showDialogs = argShowDialogs;
		this.progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.string_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected Void doInBackground(Void... val) {

		try{
		if (prefKey != null) {
			// Look for offline data or cached data.
			jsonStr = prefs.getData(prefKey, "");
		}

		// The cache wins unless isDirty is set; the empty-string default from getData means
		// nothing is cached.
		if (!(jsonStr == null || jsonStr.length() == 0) && !isDirty) {
			dataModelArray = (Object[]) gson.fromJson(jsonStr, modelClass);
		}

		else {
			// Offline, dataModelArray stays null and the listener receives null; the toast is
			// shown only away from the home fragment and when showDialogs is set.
			if (Utils.isNetworkAvailable(activity) == false) {
				if (!(MainActivity.currentTag.equalsIgnoreCase(activity
						.getString(R.string.fragment_tag_home)))
						&& showDialogs)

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
				progressDialog.dismiss();
				return null;
			}
			// Responses from all URLs accumulate in jsonArrayRepo in URL order.
			for (int i = 0; i < urls.length; i++) {
			jsonStr = jParser.getJSONFromUrl(urls[i]);

			try {// if jsonStr is a JSONArray
				// Each response is tried both ways: an array body contributes its objects one by
				// one, an object body is appended whole, and the parse that does not fit throws
				// and is ignored. An array of 3 objects followed by a single object leaves 4
				// entries.
				JSONArray jsonArray = new JSONArray(jsonStr);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);
					jsonArrayRepo.put(jsonObject);
				}

			} catch (JSONException e) {

			}

			try {// if jsonStr is a JSONObject
				jsonObjectRepo = new JSONObject(jsonStr);
				jsonArrayRepo.put(jsonObjectRepo);

			} catch (JSONException e) {

			}
		}

			if (jsonArrayRepo.length() > 0) {

				// Sorting happens before both deserialization and caching, so the cached subset is
				// the top of the sorted order.
				if (sortKey != null)
					jsonArrayRepo = Utils.sortJSONArray(jsonArrayRepo, sortKey);
				
				dataModelArray = (Object[]) gson.fromJson(jsonArrayRepo.toString(),
						modelClass);

				if (prefKey != null) {
					// Save limited data locally
					for (int i = 0; i < saveNumber; i++) {
						try{
						jsonArraySave.put(jsonArrayRepo.getJSONObject(i));
						} catch(JSONException e){
							e.printStackTrace();
						}
					}

					// An empty save never replaces the existing cache.
					if (jsonArraySave.length() > 0)
						prefs.saveData(prefKey, jsonArraySave.toString());
				}
			}

		}
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		progressDialog.dismiss();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void val) {
		try{
		currentFinalFragment = MainActivity.currentTag;
		if (!isDirty)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});

		// Results are delivered only when the fragment tag is unchanged and the activity is not
		// paused; otherwise the task is cancelled and they are dropped.
		if (currentInitialFragment.equals(currentFinalFragment)
				&& !MainActivity.isPaused) {
			aTaskListener.onTaskComplete(dataModelArray);
			progressDialog.dismiss();

		} else {
			progressDialog.dismiss();
			cancel(true);
		}
		progressDialog.dismiss();
	}catch(NullPointerException e){
		e.printStackTrace();
	}

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		if (!isDirty && showDialogs)
			progressDialog.show();

	}


}
