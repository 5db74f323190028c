package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.optimus.mobile.oauth.facebook.FacebookDialogListener;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.VideosGenericModel;
import com.tortenix.optimusmobile.model.VideosYoutubeModel;
import com.tortenix.optimusmobile.presenter.asynctask.VideosListPopulateTask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.VideoItemAdapter;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class will manages the functionality of showing the videos stored on
 * YouTube/Facebook Json URL
 * 
 * List View Items can be updated with pull to refresh/ pull to increment
 * functionality.
 * 
 * Displays the last n (configurable) records.
 * 
 */

public class VideosFragment extends CustomFragment {
	private PullToRefreshListView videoListView;
	ArrayList<VideosGenericModel> entryPullDown;
	private VideoItemAdapter adapter;
	private Gson gson;
	private ArrayList<String> videoMostRecentUrl;
	private int start_index;
	private int last_index;
	private int offset;
	private int limit;
	private PreferenceStorage prefs;

	// Default Constructor
	public VideosFragment() {

	}

	// Parameterized Constructor for Preference Storage instance
	public VideosFragment(Activity mainActivity) {
		// With the no-argument constructor, prefs is set when the view is created.
		prefs = new PreferenceStorage(mainActivity);
	}

	@Override
	// Method responsible for Facebook login & other initializations.
	// while the consent for the user_videos permission is asked, a toast is
	// shown

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starting the Google Analytics Tracker.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Video_page");

		View view = inflater.inflate(R.layout.videos_fragment, container, false);
		videoListView = (PullToRefreshListView) view
				.findViewById(R.id.videoListViewPullToRefresh);
		// BOTH enables pull-down, which reloads the newest page, and pull-up, which appends the
		// next page.
		videoListView.setMode(PullToRefreshBase.Mode.BOTH);

		gson = new Gson();
		prefs = new PreferenceStorage(getActivity());
		videoMostRecentUrl = new ArrayList<String>();

		try {
			// With no Facebook names configured, YouTube needs no login, so loading starts at
			// once.
			if (GenericConstants.config.videos.fbUserNames.length == 0) {

				initialize();
			} else {

				if (Utils.isNetworkAvailable(getActivity())) {
					if (FacebookData.facebook.isSessionValid()) {

						// Offline, initialize() still runs so that cached videos from preferences
						// can be shown.
						initialize();
					} else {
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.initializing_facebook),
								Toast.LENGTH_LONG).show();
						// On a successful login, loginDialogListener.onComplete calls
						// initialize(). Until then the list stays empty.
						FacebookData.facebook.authorize(getActivity(),
								FacebookData.user_permissions, 0,
								new loginDialogListener());
					}
				} else {
					initialize();
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return view;
	}

	// Method will prepare the most recent URLs, which gets data from
	// YouTube & Facebook

	public void initialize() {
		try {
			// Paging starts from the first page. YouTube start-index is 1-based and the Facebook
			// offset is 0-based, so both ask for the same first initCount items.
			start_index = 1;
			last_index = GenericConstants.config.videos.initCount;
			offset = 0;
			limit = GenericConstants.config.videos.initCount;

			// This must run after the counters are set, because the URLs embed start_index and
			// offset.
			prepareMostRecentUrls();

			// Flag to check either the data is never saved.

			if (prefs.getData(getActivity().getString(R.string.videos_data_key), "")
					.length() == 0) {

				if (Utils.isNetworkAvailable(getActivity())) {
					entryPullDown = new ArrayList<VideosGenericModel>();
					startAsyncTask(videoMostRecentUrl, true, true);

				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.NetworkNotAvaliable),
							Toast.LENGTH_LONG).show();
				}
			}

			else {

				try {
					// Cached data is shown without a network call. A pull-down is needed to fetch
					// newer items.
					VideosGenericModel entryPullDownArray[] = gson.fromJson(
							prefs.getData(
									getActivity().getString(R.string.videos_data_key),
									""), VideosGenericModel[].class);

					entryPullDown = new ArrayList<VideosGenericModel>(
							Arrays.asList(entryPullDownArray));
					adapter = new VideoItemAdapter(getActivity(), entryPullDown);
					videoListView.setAdapter(adapter);

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}

			videoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if (Utils.isNetworkAvailable(getActivity())) {

						// The counters are reset before the URLs are built, so a refresh always
						// fetches the first page again, even after several pull-ups.
						start_index = 1;
						last_index = GenericConstants.config.videos.initCount;
						offset = 0;
						limit = GenericConstants.config.videos.initCount;

						if (GenericConstants.config.videos.fbUserNames.length != 0) {
							if (!FacebookData.facebook.isSessionValid()) {
								// After an expired session, the login's onComplete reruns
								// initialize(). The spinner is stopped here because no fetch
								// starts.
								FacebookData.facebook.authorize(getActivity(),
										FacebookData.user_permissions, 0,
										new loginDialogListener());
								videoListView.onRefreshComplete();
							}

							else {
								prepareMostRecentUrls();
								startAsyncTask(videoMostRecentUrl, true, false);
							}
						} else {
							prepareMostRecentUrls();
							startAsyncTask(videoMostRecentUrl, true, false);
						}
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.NetworkNotAvaliable),
								Toast.LENGTH_LONG).show();
						videoListView.onRefreshComplete();
					}

				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if (Utils.isNetworkAvailable(getActivity())) {

						if (GenericConstants.config.videos.fbUserNames.length != 0) {
							if (!FacebookData.facebook.isSessionValid()) {
								FacebookData.facebook.authorize(getActivity(),
										FacebookData.user_permissions, 0,
										new loginDialogListener());

								videoListView.onRefreshComplete();
							}

							else {
								ArrayList<String> videoPullUpUrl = new ArrayList<String>();
								// This advances the paging counters as a side effect, so each
								// pull-up asks for the next window.
								preparePullUpUrls(videoPullUpUrl);

								startAsyncTask(videoPullUpUrl, false, false);
							}
						} else {
							ArrayList<String> videoPullUpUrl = new ArrayList<String>();
							preparePullUpUrls(videoPullUpUrl);

							startAsyncTask(videoPullUpUrl, false, false);
						}
					}

					else {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.NetworkNotAvaliable),
								Toast.LENGTH_LONG).show();
						videoListView.onRefreshComplete();
					}

				}

			});

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	// Method will be called to execute the AsyncTask for getting data from
	// YouTube/Facebook.
	// The data thus obtained is preceded for Output

	public void startAsyncTask(ArrayList<String> urlList,
			final boolean isMostRecent, boolean isFirstTime) {
		try {
			VideosListPopulateTask taskPopulateVideoList = new VideosListPopulateTask(
					getActivity(), urlList,
					new VideosListPopulateTask.VideoAsyncTaskListener() {

						@Override
						public void onTaskComplete(String jsonData) {

							// The user may have left the page while the videos loaded.
							if (getActivity() == null)
								return;

							if (jsonData != null) {

								if (isMostRecent) {

									// A most-recent result replaces the list rather than adding to
									// it, so a refresh never duplicates items.
									if (entryPullDown == null) {

										entryPullDown = new ArrayList<VideosGenericModel>();
									} else {
										entryPullDown.clear();
									}

									addItemsInGenericVideoModel(jsonData);

									// Feeds without videos leave the cache as it was.
									if (entryPullDown.isEmpty()) {

										if (adapter != null)
											adapter.notifyDataSetChanged();
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.string_videos_not_available),
												Toast.LENGTH_LONG).show();
									}

									else {

										adapter = new VideoItemAdapter(
												getActivity(), entryPullDown);
										videoListView.setAdapter(adapter);
										// Only most-recent results are cached. Pages added by
										// pull-up are not saved, so a restart shows just the first
										// page.
										prefs.saveData(
												getActivity().getString(
														R.string.videos_data_key),
												gson.toJson(entryPullDown
														.toArray()));
									}
								} else if (adapter != null) {

									// A pull-up appends to the existing list and adapter (none
									// before the first list shows). If the size is unchanged, the
									// feeds returned nothing new.
									int initialSize = entryPullDown.size();
									addItemsInGenericVideoModel(jsonData);
									int finalSize = entryPullDown.size();

									// If no new videos were added to the
									// list, a toast message is displayed
									// meaning there are no more videos
									// available to display.

									if (initialSize != finalSize) {

										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.string_no_more_videos_available),
												Toast.LENGTH_LONG).show();
									}
								}

							} else

							{
								Toast.makeText(
										getActivity(),
										getActivity().getResources()
												.getString(
														R.string.string_videos_not_available),
										Toast.LENGTH_LONG).show();
							}

							// This runs on every path, including null data, so the pull indicator
							// is always cleared.
							videoListView.onRefreshComplete();

						}
					}, isFirstTime);
			taskPopulateVideoList.execute();
		} catch (NullPointerException e) {
			e.printStackTrace();
			// The indicator is also cleared when the task cannot start, so the list does not stay
			// stuck refreshing.
			videoListView.onRefreshComplete();
		}
	}

	// Method will prepare the data from json url which is specified for
	// YouTube/Facebook.

	public void addItemsInGenericVideoModel(String jsonData) {
		try {
			if (jsonData != null) {

				VideosYoutubeModel[] arrayVideosJsonData = null;
				try {
					arrayVideosJsonData = new Gson().fromJson(jsonData,
							VideosYoutubeModel[].class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}

				VideosGenericModel videosModel = null;
				for (VideosYoutubeModel videoData : arrayVideosJsonData) {

					// Objects with a feed are read as YouTube entries. All others are read as
					// Facebook objects with a data array.
					if (videoData.getFeed() != null) {

						if (videoData.getFeed().getEntry() != null) {

							for (VideosYoutubeModel.Entry youtubeData : videoData
									.getFeed().getEntry()) {
								videosModel = new VideosGenericModel();

								// The first thumbnail and the first link of each YouTube entry are
								// used.
								videosModel
										.setVideoThumbnail(youtubeData
												.getMediaGroup()
												.getMediaThumbnail()[0].getUrl());
								videosModel.setVideoName(youtubeData
										.getMediaGroup().getMediaTitle()
										.getTitle().toString());
								videosModel
										.setVideoDescription(youtubeData
												.getMediaGroup()
												.getMediaDescription().getTitle()
												.toString());
								videosModel.setVideoSource(youtubeData.getLink()[0]
										.getHref());
								videosModel.setUpdatedTime(youtubeData.published
										.getUpdatedTime());
								videosModel.isFacebookData = false;
								entryPullDown.add(videosModel);
							}
						}
					} else {

						if (videoData.data != null) {

							for (VideosYoutubeModel.Data fbData : videoData.data) {
								videosModel = new VideosGenericModel();

								// The Facebook thumbnail is taken from format index 1, or 0 when
								// there is only one.
								videosModel.setVideoThumbnail(fbData.format[Math.min(1, fbData.format.length - 1)].picture);
								videosModel.setVideoName(fbData.name);
								videosModel.setVideoDescription(fbData.description);
								videosModel.setVideoSource(fbData.source);
								videosModel.setUpdatedTime(fbData.getUpdatedTime());
								videosModel.isFacebookData = true;
								entryPullDown.add(videosModel);

							}

						}

					}

				}

				// The list is sorted newest first by updated time, so YouTube and Facebook items
				// end up interleaved by date.
				Collections.sort(entryPullDown,
						new Comparator<VideosGenericModel>() {
							public int compare(VideosGenericModel m1,
									VideosGenericModel m2) {

								return m2.getUpdatedTime().compareTo(m1
										.getUpdatedTime());
							}
						});

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Method will overrides the sharing activity, this feature will be
	// restricted in Videos Page

	@Override
	public void shareViaTwitter() {

	}

	@Override
	public void shareViaFacebook() {

	}

	@Override
	public void shareViaEmail() {

	}

	@Override
	public void shareViaLinkedIn() {

	}

	// Method will be responsible to prepare the most recent url using the
	// respective parameters.

	public void prepareMostRecentUrls() {
		// The list is cleared first so that repeated refreshes do not pile up URLs.
		videoMostRecentUrl.clear();
		for (String youTubeUserName : GenericConstants.config.videos.youtubeNames) {
			videoMostRecentUrl
					.add("http://gdata.youtube.com/feeds/users/"
							+ youTubeUserName
							+ "/uploads?alt=json&start-index="
							+ start_index
							+ "&max-results="
							+ GenericConstants.config.videos.initCount);

		}

		for (String fbUserName : GenericConstants.config.videos.fbUserNames) {
			videoMostRecentUrl.add("https://graph.facebook.com/" + fbUserName
					+ "/videos?access_token="
					+ FacebookData.facebook.getAccessToken()
					+ "&type=uploaded&offset=" + offset + "&limit="
					+ GenericConstants.config.videos.initCount);
		}
	}

	// Method will be responsible to prepare the pull up urls using the
	// respective parameters.

	public void preparePullUpUrls(ArrayList<String> videoPullUpUrl) {
		// Example with initCount 10 and incrementCount 5: start_index becomes 11, last_index 15,
		// and each YouTube name's URL asks for 5 results starting at 11.
		start_index = last_index + 1;
		last_index += GenericConstants.config.videos.incrementCount;
		for (String youtubeName : GenericConstants.config.videos.youtubeNames) {

			videoPullUpUrl.add("http://gdata.youtube.com/feeds/users/"
					+ youtubeName + "/uploads?alt=json&start-index="
					+ start_index + "&max-results="
					+ GenericConstants.config.videos.incrementCount);

		}

		// With the same numbers, offset becomes 10 and limit 15, so the next Facebook requests use
		// offset 10 and limit 5.
		offset = limit;
		limit += GenericConstants.config.videos.incrementCount;
		for (String fbUserName : GenericConstants.config.videos.fbUserNames) {
			videoPullUpUrl
					.add("https://graph.facebook.com/" + fbUserName
							+ "/videos?access_token="
							+ FacebookData.facebook.getAccessToken()
							+ "&type=uploaded" + "&offset=" + offset + "&limit="
							+ GenericConstants.config.videos.incrementCount);

		}
	}

	class loginDialogListener extends FacebookDialogListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle values) {

			// The list is rebuilt only after a successful login. Cancel and error leave it as it
			// was.
			initialize();
		}

		@Override
		public void onError(DialogError error) {

		}

		@Override
		public void onFacebookError(FacebookError error) {

		}
	}
}
