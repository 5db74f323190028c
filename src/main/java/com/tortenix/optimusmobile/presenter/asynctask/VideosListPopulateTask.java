/*
 * Fetches several video feeds on a background thread and hands one merged JSON array string to a
 * VideoAsyncTaskListener. onPreExecute may show a blocking dialog, doInBackground downloads and
 * merges the feeds one at a time, and onPostExecute closes the dialog and delivers the result only
 * if the starting screen is still showing. That check compares MainActivity.currentTag at
 * construction with its value at the end, so the task must be created while the videos screen is
 * current.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.presenter.utilities.JSONUtil;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads every video feed URL in the list (YouTube upload feeds and Facebook graph video
 * lists) and merges the answers, in URL order, into one JSON array: an answer that is an object
 * (a YouTube feed document or a Facebook page of data) is added as one element, an answer that is
 * an array adds each of its elements. The listener receives that array as a string, which
 * VideosFragment reads as VideosYoutubeModel[], or null when nothing could be fetched.
 */
public class VideosListPopulateTask extends AsyncTask<Void, Void, String> {

	/**
	 * Receives the merged feeds as a JSON array string, or null when no feed answered.
	 */
	public interface VideoAsyncTaskListener {
		public void onTaskComplete(String jsonData);
	}

	private Activity activity;
	private ArrayList<String> urls;
	private VideoAsyncTaskListener listener;
	private JSONUtil jParser;
	private boolean isFirstTime;
	private String currentInitialFragment;
	/**
	 * Public, and null unless isFirstTime is set, so any code dismissing it must test for null as
	 * onPostExecute does.
	 */
	public ProgressDialog progressDialog;

	public VideosListPopulateTask(Activity argActivity, ArrayList<String> argUrls,
			VideoAsyncTaskListener argListener, boolean argIsFirstTime) {
		this.activity = argActivity;
		this.urls = argUrls;
		this.listener = argListener;
		this.isFirstTime = argIsFirstTime;
		this.jParser = new JSONUtil();
		// The tag shown when the task starts, so onPostExecute can tell if the user has since
		// switched screens.
		this.currentInitialFragment = MainActivity.currentTag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only the first load shows the dialog; pull-down and pull-up show the list's own
		// indicator instead.
		if (isFirstTime) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.string_loading));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// With null urls or no network the task returns null at once, which the listener receives
		// like a failed fetch.
		if (urls == null || !Utils.isNetworkAvailable(activity)) {
			return null;
		}

		JSONArray jsonArrayRepo = new JSONArray();
		for (String url : urls) {
			// Feeds are fetched one after another on this thread, so the total wait is the sum of
			// all the requests.
			String jsonStr = jParser.getJSONFromUrl(url);
			if (jsonStr == null || jsonStr.length() == 0) {
				// A feed that fails is skipped; the others still count.
				continue;
			}
			// Leading whitespace would otherwise hide the opening bracket and send an array to the
			// object branch.
			String trimmed = jsonStr.trim();
			try {
				if (trimmed.startsWith("[")) {
					JSONArray jsonArray = new JSONArray(trimmed);
					for (int i = 0; i < jsonArray.length(); i++) {
						// getJSONObject throws on an element that is not an object. That stops
						// this feed's array, but the elements added before it stay in the merged
						// result.
						jsonArrayRepo.put(jsonArray.getJSONObject(i));
					}
				} else {
					jsonArrayRepo.put(new JSONObject(trimmed));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// All feeds failing gives null, the same value as no network, never an empty array.
		if (jsonArrayRepo.length() == 0) {
			return null;
		}
		return jsonArrayRepo.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The result goes to the listener only while the videos screen is still the current
			// one and the activity is alive; otherwise it is dropped.
			boolean sameScreen = (currentInitialFragment == null) ? MainActivity.currentTag == null
					: currentInitialFragment.equals(MainActivity.currentTag);
			// A result dropped here is neither kept nor delivered later; the screen must start a
			// new task to load it.
			if (sameScreen && !MainActivity.isPaused) {
				listener.onTaskComplete(result);
			} else {
				cancel(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
