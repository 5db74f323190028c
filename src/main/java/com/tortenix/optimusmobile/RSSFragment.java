/*
 * Loads feed entries through RSSGetATask and shows them in a pull-to-refresh list, where tapping a
 * row opens RSSDetailActivity with that entry's fields as intent extras. onCreateView inflates the
 * layout and starts the first fetch, and onActivityCreated then finds the list view and makes each
 * pull start another fetch. The completion callback fills rssModelArray and the list adapter, and
 * the click listener later reads that same field. onPause closes the running task's progress
 * dialog and cancels the task.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.RssModel;
import com.tortenix.optimusmobile.presenter.asynctask.RSSGetATask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.RSSListAdapter;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

/**
 * @ClassName: RSSFragment
 * @Description: displays the RSS/blogs feed to user
 */
@SuppressLint("ValidFragment")
public class RSSFragment extends CustomFragment {

	/**
	 * Holds the fetch started last; each startTask call replaces it, and onPause acts only on this
	 * one.
	 */
	private RSSGetATask task;
	private View view;
	private PullToRefreshListView rssListView;
	/**
	 * Last non-empty result, which also backs the adapter; row taps index into it.
	 */
	private RssModel[] rssModelArray;
	/**
	 * Extra keys for the tapped entry's description (or content), link, title, image and date.
	 */
	public static final String RSS_EXTRA_DATA_DESC = "RSS_DATA";
	public static final String RSS_EXTRA_DATA_LINK = "RSS_LINK";
	public static final String RSS_EXTRA_DATA_TITLE = "RSS_TITLE";
	public static final String RSS_EXTRA_DATA_IMAGE = "RSS_IMAGE";
	public static final String RSS_EXTRA_DATA_PUBDATE = "RSS_PUBDATE";

	public RSSFragment() {

	}

	/**
	 * Hands the activity to CustomFragment.
	 */
	public RSSFragment(Activity mainActivity) {
		super(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("RSS_page");
		view = inflater.inflate(R.layout.rss_fragment, container, false);
		// The first load passes false as the dirty flag, while a pull to refresh passes true.
		startTask(false);
		return view;
	}

	/*
	 * Sets up the pull-to-refresh list once the activity has been created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rssListView = (PullToRefreshListView) view
				.findViewById(R.id.rssListViewPullToRefresh);
		rssListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						startTask(true);

					}
				});

	}
	
	/**
	 * @param argIsDirty
	 * Method to start the task to fetch data from URL
	 */
	private void startTask(boolean argIsDirty) {
		
		// Asks for an RssModel[] from the single feed URL in the loaded config, keyed by the
		// rss_data_key string.
		task = new RSSGetATask(
				getActivity(),
				getString(R.string.rss_data_key), RssModel[].class,
				new String[] { GenericConstants.config.rss.URL }, argIsDirty,
				new AsyncTaskListener() {

					@Override
					public void onTaskComplete(Object[] dataModelArray) {
						
						// Called for every result, null included, so the refresh indicator stops
						// each time a fetch reports back.
						rssListView.onRefreshComplete();
						// A null result leaves the list as it was and shows no message. Only an
						// empty array shows the not-available toast. The field is replaced only
						// with rows that are shown, as the click listener reads it at tap time.
						if (dataModelArray != null) {
							if (dataModelArray.length <= 0) {
								MainPoster.showToast(getActivity().getString(
										R.string.string_blogs_not_available));
							} else {
								rssModelArray = (RssModel[]) dataModelArray;
								// A fresh adapter is built from the new array on each non-empty
								// result.
								rssListView.setAdapter(new RSSListAdapter(
										getActivity(), rssModelArray));

								rssListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												
												Intent i = new Intent(
														getActivity(),
														RSSDetailActivity.class);
												// For example, a tap on the first entry row arrives
												// as position 1 and reads rssModelArray[0].
												if (rssModelArray != null) {
													// position is offset by one for the pull-to-refresh header
													if(rssModelArray[position - 1].content != null) {
														// Content is sent when present; description is sent
														// only when content is null.
														i.putExtra(
																RSS_EXTRA_DATA_DESC, rssModelArray[position - 1].content);
													} else {
														i.putExtra(
																RSS_EXTRA_DATA_DESC, rssModelArray[position - 1].description);
													}
													i.putExtra(
															RSS_EXTRA_DATA_LINK,
															rssModelArray[position - 1].link);
													i.putExtra(
															RSS_EXTRA_DATA_TITLE,
															rssModelArray[position - 1].title);
													i.putExtra(
															RSS_EXTRA_DATA_IMAGE,
															rssModelArray[position - 1].image);
													i.putExtra(
															RSS_EXTRA_DATA_PUBDATE,
															rssModelArray[position - 1].date);
													getActivity()
															.startActivity(i);
												}

											}
										});
							}
						}

					}

				});
		task.execute();
	}

	/**
	 * The four share hooks overridden from CustomFragment have empty bodies, so sharing does
	 * nothing on this screen.
	 */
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
		// The task is cancelled only when it has a progress dialog; a task without one is left
		// running.
		if (task != null) {
			if (task.progressDialog != null) {
				task.progressDialog.dismiss();
				task.cancel(true);
			}
		}
	}

}
