/*
 * Fills a ListView with home tiles built off the UI thread by HomeATask, then refreshes them when
 * a Parse update delivers new Home module data. onActivityCreated shows the tiles at once and
 * starts the Parse task. That task's listener hops to the UI thread, parses the stored JSON into
 * the shared GenericConstants.homeModel and calls startTask again. startTask falls back to the
 * activity saved at construction when the fragment is detached, and its callback drops results
 * that arrive after the view is gone. Row height follows the screen orientation and is reapplied
 * on configuration changes.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.HomeModel;
import com.tortenix.optimusmobile.model.HomeTileModel;
import com.tortenix.optimusmobile.presenter.asynctask.HomeATask;
import com.tortenix.optimusmobile.presenter.asynctask.ParseDBUpdateTask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.HomeAdapter;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListenerList;
import com.tortenix.optimusmobile.presenter.interfaces.DownloadCompleteListener;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Home page of the application: the dashboard tiles of the config, two to a row, built by
 * HomeATask and shown through HomeAdapter. Tapping a tile opens its page.
 * On creation it also asks the Parse server for the "Home" module, whose sub texts
 * (GenericConstants.homeModel) appear under some tiles; the tiles are rebuilt once it has arrived.
 * </pre>
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends CustomFragment {

	/**
	 * The activity given at construction, replaced by getActivity() in onActivityCreated; it is
	 * used only as a fallback when the fragment has no activity.
	 */
	private Activity mainActivity;
	private ListView homeListView;
	private HomeAdapter adapter;

	/**
	 * Used when the system re-creates the fragment.
	 */
	public HomeFragment() {

	}

	public HomeFragment(Activity mainActivity) {
		super(mainActivity);
		this.mainActivity = mainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Home_page");

		View view = inflater.inflate(R.layout.home_fragment, container, false);
		homeListView = (ListView) view.findViewById(R.id.homeListView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Refreshed here because a fragment re-created through the empty constructor has no
		// activity saved.
		mainActivity = getActivity();

		// Tiles are built first from what is already known, so the page fills before Parse
		// answers.
		startTask();

		// The Parse answer arrives on its own thread's schedule; the tiles are built again when
		// the "Home" module data has been stored.
		new ParseDBUpdateTask(mainActivity, new HomeUpdateListener()).execute();
	}

	/**
	 * Builds the home tiles again from the config and the cached data of each feature. Called on
	 * creation, after the Parse update, and by MainActivity after each periodic stocks fetch.
	 */
	public void startTask() {
		Activity activity = (getActivity() != null) ? getActivity() : mainActivity;
		// Without any activity there is no context for the task, so nothing is built.
		if (activity == null)
			return;

		HomeATask task = new HomeATask(activity, new AsyncTaskListenerList() {

			@SuppressWarnings("unchecked")
			@Override
			public void onTaskComplete(List result) {
				// The fragment may have left the screen while the tiles were built.
				if (!isAdded() || homeListView == null)
					return;

				// The listener's raw List is copied into a typed list; the unchecked cast assumes
				// HomeATask returns HomeTileModel items.
				ArrayList<HomeTileModel> tiles = new ArrayList<HomeTileModel>(result);

				boolean isPortrait = isPortrait();
				// A new adapter each time, since the ListView reads the number of view types
				// (rows) only when the adapter is set.
				adapter = new HomeAdapter(getActivity(), tiles, getRowHeight(isPortrait), isPortrait);
				homeListView.setAdapter(adapter);
			}
		});
		task.execute();
	}

	/**
	 * Reads the "Home" module JSON that ParseDBUpdateTask stored into GenericConstants.homeModel
	 * and rebuilds the tiles. Nothing happens if no data was ever stored (Gson reads "" as null).
	 */
	private void updateHomeModel(Activity activity) {
		PreferenceStorage prefs = new PreferenceStorage(activity);
		String homeData = prefs.getData(ParseDBUpdateTask.HOME_UPDATE_DATA, "");

		try {
			// Malformed JSON throws JsonParseException, which is logged while the previous
			// homeModel and tiles stay in place.
			HomeModel homeModel = new Gson().fromJson(homeData, HomeModel.class);
			if (homeModel != null) {
				GenericConstants.homeModel = homeModel;
				startTask();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the end of the Parse update. Failure may be reported from the task's background
	 * thread, so both results go through the UI thread. After a failure the data stored by an
	 * earlier update, if any, is used.
	 */
	class HomeUpdateListener implements DownloadCompleteListener {

		@Override
		public void onDownloadComplete() {
			runUpdate();
		}

		@Override
		public void onDownloadFailed() {
			runUpdate();
		}

		private void runUpdate() {
			final Activity activity = (getActivity() != null) ? getActivity() : mainActivity;
			if (activity == null)
				return;

			// updateHomeModel runs startTask, and AsyncTask.execute must be called on the UI
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateHomeModel(activity);
				}
			});
		}
	}

	private boolean isPortrait() {
		// Any orientation other than landscape, including square or undefined, counts as portrait.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Height of one row of two tiles: square tiles in portrait (half the screen width), two rows
	 * per screen height in landscape.
	 */
	private int getRowHeight(boolean isPortrait) {
		// On a 1080 by 1920 screen, portrait gives 540 px rows of two 540 px square tiles; turned
		// to 1920 by 1080, landscape also gives 540 px rows, but each tile is then 960 wide.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (isPortrait)
			return metrics.widthPixels / 2;
		else
			return metrics.heightPixels / 2;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The existing adapter is kept and only its row height changes, since the rows and their
		// count stay the same; isAdded guards the getResources call.
		if (adapter != null && isAdded()) {
			boolean isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
			adapter.setListHeight(getRowHeight(isPortrait));
			adapter.notifyDataSetChanged();
		}
	}

	// The home page has no share menu (MainActivity clears it for the home tag).

	@Override
	public void shareViaFacebook() {

	}

	@Override
	public void shareViaTwitter() {

	}

	@Override
	public void shareViaEmail() {

	}

	@Override
	public void shareViaLinkedIn() {

	}
}
