/*
 * Shows a pull-to-refresh list of tweets fetched by NewsAsyncTask. The first load asks for the
 * configured initial count. Pulling down resets to that count and reloads, while pulling up raises
 * the count by the configured increment and reloads. Each completed task either fills the list
 * through NewsAdapter or hides it and shows a message, and onPause cancels a running task.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.TweetModel;
import com.tortenix.optimusmobile.presenter.asynctask.NewsAsyncTask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.NewsAdapter;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

/*
 * This Class is responsible for all News list functionalities.
 * This is inherited from CustomFragment
 */
@SuppressLint("NewApi")
public class NewsFragment extends CustomFragment {
	/*
	 * UI_ELEMENTS:
	 */
	private PullToRefreshListView newsListView;

	/**
	 * Non-null while a load is running; onPause uses it to dismiss the progress dialog and cancel
	 * the load.
	 */
	private NewsAsyncTask task;

	/**
	 * Keeps the last good result so that a failed refresh can leave it on screen.
	 */
	private TweetModel[] tweetsModelArray;

	public static String[] TWEET_JSON_REQUEST_URLS;

	/**
	 * Example: with initCount 10 and incrementCount 5, two pull-ups ask for 15 and then 20, and a
	 * pull-down goes back to 10.
	 */
	private int tweetCount;

	public NewsFragment() {
		super();
	}

	public NewsFragment(Activity mainActivity) {
		super(mainActivity);
		new PreferenceStorage(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EasyTracker easyTracker = EasyTracker.getInstance();

		easyTracker.setContext(getActivity());

		Tracker tracker = EasyTracker.getTracker();
		// Send manual pageview
		tracker.trackView("News_page");
		// Inflate the layout for this fragment
		View tweetParentView = inflater.inflate(
				R.layout.news_expandable_fragment, container, false);
		// If the list view or the config is missing, the NullPointerException is printed and the
		// view is returned without loading.
		try {
			newsListView = (PullToRefreshListView) tweetParentView
					.findViewById(R.id.newsListViewPullToRefresh);
			newsListView.setMode(Mode.BOTH);
			tweetCount = GenericConstants.config.news.initCount;
			startTask(false, GenericConstants.config.news.initCount);
			newsListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// showtoast
							if (Utils.isNetworkAvailable(getActivity())) {
								MainPoster
										.showToast(getString(R.string.string_updating_list));
								tweetCount = GenericConstants.config.news.initCount;
								startTask(true, tweetCount);
							} else {
								MainPoster
										.showToast(getString(R.string.NetworkNotAvaliable));
								// Without a network the refresh indicator must be stopped here,
								// since no task will stop it.
								newsListView.onRefreshComplete();

							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (Utils.isNetworkAvailable(getActivity())) {
								MainPoster
										.showToast(getString(R.string.string_updating_list));
								tweetCount = tweetCount
										+ GenericConstants.config.news.incrementCount;
								startTask(true, tweetCount);
							} else {
								MainPoster
										.showToast(getString(R.string.NetworkNotAvaliable));
								newsListView.onRefreshComplete();

							}
						}
					});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return tweetParentView;
	}

	/**
	 * argDirtyBit is false only for the first load and true for every pull; count is the number of
	 * tweets asked for.
	 */
	void startTask(boolean argDirtyBit, final int count) {
		try {
			task = new NewsAsyncTask(
					getActivity(),
					getString(R.string.twitter_data_key),
					TweetModel[].class,
					argDirtyBit,
					new AsyncTaskListener() {
						@Override
						public void onTaskComplete(Object[] dataModelArray) {
							if (dataModelArray != null
									&& dataModelArray.length > 0) {
								tweetsModelArray = (TweetModel[]) dataModelArray;

								// A first element with no id is treated as unusable data: the
								// stored copy under the twitter key is removed and the list is
								// hidden. This path returns before task is cleared.
								if (tweetsModelArray == null
										|| tweetsModelArray[0].id == null) {
									MainPoster.prefs
											.removeData(getActivity()
													.getString(
															R.string.twitter_data_key));
									MainPoster
											.showToast(getActivity()
													.getResources().getString(
															R.string.data_not_available));

									newsListView.setVisibility(View.GONE);
									newsListView.onRefreshComplete();
									return;
								}
								newsListView
										.setAdapter(new NewsAdapter(
												getActivity(), tweetsModelArray,
												poster));
								newsListView.setVisibility(View.VISIBLE);
								newsListView.onRefreshComplete();
							} else if (Utils.isNetworkAvailable(getActivity())) {
								if (tweetsModelArray != null
										&& tweetsModelArray.length > 0)
									MainPoster
											.showToast(getActivity()
													.getString(
															R.string.string_data_update_failed));
								else {
									MainPoster
											.showToast(getActivity()
													.getString(
															R.string.data_not_available));
									newsListView.setVisibility(View.GONE);

								}
								newsListView.onRefreshComplete();
							} else {
								// The task has already said that the network is down.
								newsListView.onRefreshComplete();
							}
							// Lets onPause see that no load is running.
							task = null;
						}

					},

					GenericConstants.config.news.initCount
							* GenericConstants.config.news.twitterUserNames.length,
					true, count);
			task.execute();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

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

	@Override
	public void onPause() {
		super.onPause();
		if (task != null) {
			if (task.progressDialog != null) {
				task.progressDialog.dismiss();
			}
			task.cancel(true);

		}
	}

	@Override
	public void onResume() {
		// A task cancelled in onPause may leave the pull indicator spinning, so it is stopped when
		// the fragment comes back.
		if (newsListView.isRefreshing()) {
			newsListView.onRefreshComplete();
		}
		super.onResume();
	}
}
