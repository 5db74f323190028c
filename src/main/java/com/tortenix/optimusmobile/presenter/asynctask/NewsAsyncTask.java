/*
 * Loads a list of news items for a screen, either from JSON cached in PreferenceStorage under
 * prefKey or, when that cache is empty or isDirty is set, from the user timelines of the
 * configured Twitter accounts. onPreExecute may show a blocking progress dialog. doInBackground
 * fills dataModelArray by deserializing JSON into modelClass, which is cast to an array type.
 * onPostExecute hands that array to the AsyncTaskListener only if the user is still on the
 * fragment that started the task. Fresh tweets are merged, sorted newest first and have their
 * createdAt field rewritten, and the first saveNumber of them are written back as the new cache.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.TweetPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class NewsAsyncTask extends AsyncTask<Void, Void, Void> {

	public Activity activity;
	public String currentFinalFragment, currentInitialFragment;
	public ProgressDialog progressDialog;
	private String prefKey;
	private String jsonStr;
	protected Object[] dataModelArray;
	private JSONArray jsonArrayRepo, jsonArraySave;
	public Gson gson;
	/**
	 * When true the cache is bypassed and fresh data is fetched; it also suppresses the progress
	 * dialog in onPreExecute.
	 */
	Boolean isDirty = false;
	PreferenceStorage prefs;
	Class modelClass;
	AsyncTaskListener aTaskListener;
	int saveNumber;
	private boolean showDialogs;
	String[] urls;
	SimpleDateFormat sdf;
	/**
	 * Page size requested per account, so the merged list can hold up to this many tweets times
	 * the number of configured accounts.
	 */
	int countOfTweets;

	public NewsAsyncTask(Activity argActivity, String argPrefKey,
			Class argClass, Boolean argIsDirty,
			AsyncTaskListener argListener, int argSaveNumber,
			boolean argShowDialogs, int count) {
		this.activity = argActivity;
		this.prefKey = argPrefKey;
		this.prefs = new PreferenceStorage(activity);
		this.jsonArrayRepo = new JSONArray();
		this.jsonArraySave = new JSONArray();
		this.gson = new Gson();
		this.isDirty = argIsDirty;
		this.modelClass = argClass;
		this.aTaskListener = argListener;
		this.saveNumber = argSaveNumber;
		// Captured at construction so onPostExecute can tell whether the user navigated away while
		// the task ran.
		this.currentInitialFragment = MainActivity.currentTag;
		this.showDialogs = argShowDialogs;
		this.countOfTweets = count;
		// Used by convertDateStringFormatToExpectedFormat to parse createdAt text; the English
		// locale keeps month names and AM/PM markers parseable whatever the device language is.
		sdf = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aa", Locale.ENGLISH);
		this.progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.string_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (prefKey != null) {
				// Look for offline data or cached data.
				jsonStr = prefs.getData(prefKey, "");
			}

			// A non-empty cache wins unless isDirty forces a refresh; the empty-string default
			// from getData counts as no cache.
			if ((jsonStr != null && jsonStr.length() != 0) && isDirty == false) {
				dataModelArray = (Object[]) gson.fromJson(jsonStr, modelClass);
			} else {
				// With no network the task ends with dataModelArray still null; the toast is
				// skipped on the home fragment and when showDialogs is false.
				if (Utils.isNetworkAvailable(activity) == false) {
					if (!(MainActivity.currentTag
							.equalsIgnoreCase(activity
									.getString(R.string.fragment_tag_home)))
							&& showDialogs)

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										activity,
										activity.getResources()
												.getString(
														R.string.NetworkNotAvaliable),
										Toast.LENGTH_SHORT).show();
							}
						});
					progressDialog.dismiss();
					return null;
				}

				if (TweetPoster.isLoggedIn()) {

					ResponseList<twitter4j.Status> tweetResponse = null;
					try {
						Twitter twitter = TweetPoster.twitter;
						// Requests page 1 with countOfTweets items, and the same paging is reused
						// for each account.
						Paging pagination = new Paging(1, countOfTweets);
						for (String twitterUser : GenericConstants.config.news.twitterUserNames) {
							// The first account's list becomes the accumulator, and the tweets of
							// later accounts are appended to it.
							if (tweetResponse != null) {
								tweetResponse.addAll(twitter.getUserTimeline(
										twitterUser, pagination));
							} else {
								tweetResponse = twitter.getUserTimeline(
										twitterUser, pagination);
							}

						}

						// Orders by creation time descending: when rhs is newer, compareTo returns
						// a positive value, so rhs sorts ahead of lhs.
						Collections.sort(tweetResponse,
								new Comparator<twitter4j.Status>() {

									@Override
									public int compare(twitter4j.Status lhs, twitter4j.Status rhs) {
										return rhs.getCreatedAt().compareTo(
												lhs.getCreatedAt());
									}
								});

						// Round-tripping through Gson and org.json lets each createdAt value be
						// edited in place before the tweets are mapped onto modelClass.
						String jsonStr = gson.toJson(tweetResponse);
						// converting to JSON Array
						try {
							JSONArray jsonArray = new JSONArray(jsonStr);
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray.getJSONObject(j);
								String val = jsonObject.getString("createdAt");
								String reFormattedDate = convertDateStringFormatToExpectedFormat(val);

								jsonObject.put("createdAt", reFormattedDate);
								// If an entry raises JSONException the loop stops, and
								// jsonArrayRepo keeps the entries collected up to that point.
								jsonArrayRepo.put(jsonObject);
							}

						} catch (JSONException e) {
						}

						if (jsonArrayRepo.length() > 0) {
							dataModelArray = (Object[]) gson.fromJson(
									jsonArrayRepo.toString(), modelClass);

							if (prefKey != null) {
								// Save limited data locally
								for (int i = 0; i < saveNumber; i++) {
									try {
										jsonArraySave.put(jsonArrayRepo
												.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// An empty save array never overwrites the existing cache.
								if (jsonArraySave.length() > 0)
									prefs.saveData(prefKey,
											jsonArraySave.toString());
							}
						}

					} catch (TwitterException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				} else {
					// Without a Twitter session no data is loaded; TweetPoster is built on the UI
					// thread, and the listener later receives a null array.
					MainActivity.redirect_current = 6;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new TweetPoster(activity, prefs, null);
						}
					});
				}

			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (TwitterException e) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MainPoster
							.showToast(activity
									.getString(R.string.string_data_update_failed));
				}
			});

			e.printStackTrace();
		}

		return null;
	}

	private String convertDateStringFormatToExpectedFormat(
			final String originalDateStr) {
		// Parses in the device's default time zone and returns Date.toString() output, which also
		// uses that zone; a parse failure or null input yields an empty string.
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = new Date();

		String result = "";

		try{
			date = sdf.parse(originalDateStr);
			result = date.toString();
		}catch (ParseException | NullPointerException e) {
			return result;
		}
		return result;

	}

	@Override
	protected void onPostExecute(Void val) {
		try {
			currentFinalFragment = MainActivity.currentTag;
			// onPostExecute already runs on the UI thread; the dismiss is repeated on every branch
			// below so the dialog closes whichever path is taken.
			if (isDirty == false)
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});

			// Results are delivered only when the visible fragment tag matches the one captured at
			// construction and the activity is not paused; otherwise the task is cancelled and the
			// data dropped.
			if (currentInitialFragment.equals(currentFinalFragment)
					&& MainActivity.isPaused == false) {
				aTaskListener.onTaskComplete(dataModelArray);
				progressDialog.dismiss();

			} else {
				progressDialog.dismiss();
				cancel(true);
			}
			progressDialog.dismiss();
		} catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Refreshes with isDirty set, and callers passing showDialogs false, run without the
		// blocking dialog.
		if (isDirty == false && showDialogs)
			progressDialog.show();

	}

}
