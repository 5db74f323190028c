/*
 * Shows a photo grid, first from a cached JSON list and from the network when there is no usable
 * cache or the user pulls to refresh. Loading runs as a chain: startLoading may first demand a
 * Facebook login, startFlickrTask fetches the Flickr feeds, startFacebookTask appends the Facebook
 * photos, and onPhotosLoaded caches and shows the merged list. The task field holds whichever
 * fetch is running now, so onPause can dismiss its dialog and cancel it. onPhotosLoaded and the
 * login callback return early once the fragment is detached.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.optimus.mobile.oauth.facebook.FacebookDialogListener;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.PhotosFacebookModel;
import com.tortenix.optimusmobile.model.PhotosFlickrModel;
import com.tortenix.optimusmobile.model.PhotosGenericModel;
import com.tortenix.optimusmobile.presenter.asynctask.PhotosNewsCareersATask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.PhotosAdapter;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <pre>
 * Photo gallery: the photos of the Flickr feeds in the config, followed by those of the
 * Facebook photo URLs when the config names any (these need a Facebook session), shown three to
 * a row. Tapping a photo opens it enlarged (PhotosAdapter).
 * The merged list is cached as PhotosGenericModel[] JSON under photos_data_key; the home page's
 * photos tile reads the first entry. The cached list is shown on start, a pull down fetches the
 * feeds again.
 * </pre>
 */
@SuppressLint("ValidFragment")
public class PhotosFragment extends CustomFragment {

	/**
	 * Photos shown in each row.
	 */
	private static final int PHOTOS_PER_ROW = 3;

	private PullToRefreshListView photosListView;
	/**
	 * Only the latest task is held, so the Facebook fetch replaces the Flickr one here.
	 */
	private PhotosNewsCareersATask task;
	/**
	 * Created in onActivityCreated, before any load can reach onPhotosLoaded.
	 */
	private PreferenceStorage prefs;
	private Gson gson;

	public PhotosFragment() {

	}

	public PhotosFragment(Activity mainActivity) {
		super(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Photos_page");

		View view = inflater.inflate(R.layout.photos_fragment, container, false);
		photosListView = (PullToRefreshListView) view
				.findViewById(R.id.photosListViewPullToRefresh);

		photosListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (Utils.isNetworkAvailable(getActivity())) {
					// Re-fetching the feeds; the pull indicator replaces the loading dialog.
					startLoading(true);
				} else {
					// Ends the pull indicator at once, since no load is started that would end it.
					photosListView.onRefreshComplete();
					Toast.makeText(getActivity(), getActivity().getResources()
							.getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		prefs = new PreferenceStorage(getActivity());
		gson = new Gson();

		// The empty default marks a missing cache and sends the page to the network.
		String cachedPhotos = prefs.getData(getString(R.string.photos_data_key), "");

		// Cached photos are shown without using the network.
		if (cachedPhotos.length() != 0) {
			try {
				// A cache holding the JSON text null gives a null array, and Arrays.asList then
				// throws NullPointerException. That is caught and the page loads from the network
				// instead, as it does for malformed JSON.
				PhotosGenericModel[] photosArray = gson.fromJson(cachedPhotos,
						PhotosGenericModel[].class);
				showPhotos(new ArrayList<PhotosGenericModel>(Arrays.asList(photosArray)));
				// With a cache in place, the network is used only after a pull to refresh.
				return;
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (Utils.isNetworkAvailable(getActivity())) {
			// false here means a first load shows the task's loading dialog rather than a pull
			// indicator.
			startLoading(false);
		} else {
			Toast.makeText(getActivity(), getActivity().getResources()
					.getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches the feeds. With Facebook photo URLs in the config, a Facebook session is needed
	 * first: without one the login is started, and loading follows on its completion.
	 * 
	 * @param argIsDirty true for a pull-to-refresh (no loading dialog)
	 */
	private void startLoading(boolean argIsDirty) {
		try {
			// The && reads FacebookData.facebook only when the config lists Facebook URLs. A null
			// config, photos entry or URL array, or in that case a null Facebook object, throws
			// NullPointerException into the catch.
			if (GenericConstants.config.photos.fbURLs.length != 0
					&& !FacebookData.facebook.isSessionValid()) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.initializing_facebook),
						Toast.LENGTH_LONG).show();
				// The pull indicator is ended here, since loading now waits for the login.
				photosListView.onRefreshComplete();
				// Uses request code 0, and the login's result comes back through
				// loginDialogListener.
				FacebookData.facebook.authorize(getActivity(), FacebookData.user_permissions, 0,
						new loginDialogListener());
			} else {
				startFlickrTask(argIsDirty);
			}
		} catch (NullPointerException e) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.string_invalid_config),
					Toast.LENGTH_SHORT).show();
			photosListView.onRefreshComplete();
		}
	}

	/**
	 * Loads every Flickr feed of the config into one list, then goes on with the Facebook photos.
	 */
	private void startFlickrTask(final boolean argIsDirty) {
		// No preference key: the task's raw feed JSON is not cached, the merged generic list is.
		task = new PhotosNewsCareersATask(getActivity(), null, PhotosFlickrModel[].class,
				GenericConstants.config.photos.flickrURLs, null, argIsDirty,
				new AsyncTaskListener() {

					@Override
					public void onTaskComplete(Object[] dataModelArray) {
						// A fresh list is made per load and filled with Flickr photos first, so
						// the Facebook photos always follow them.
						ArrayList<PhotosGenericModel> loadedPhotos = new ArrayList<PhotosGenericModel>();
						addFlickrPhotos(loadedPhotos, (PhotosFlickrModel[]) dataModelArray);

						// The config is read again here, after the fetch; a null dataModelArray
						// adds nothing.
						if (GenericConstants.config.photos.fbURLs.length != 0) {
							startFacebookTask(loadedPhotos, argIsDirty);
						} else {
							onPhotosLoaded(loadedPhotos);
						}
					}
				}, 0, true);
		task.execute();
	}

	/**
	 * Loads the Facebook photo URLs of the config (with the session's access token) and appends
	 * their photos to those already loaded.
	 */
	private void startFacebookTask(final ArrayList<PhotosGenericModel> argLoadedPhotos,
			boolean argIsDirty) {
		String[] fbURLs = new String[GenericConstants.config.photos.fbURLs.length];
		for (int i = 0; i < fbURLs.length; i++) {
			String url = GenericConstants.config.photos.fbURLs[i];
			// The session's token is appended as a query parameter: a URL ending in /photos gets
			// ?access_token=, while one already holding ?type=x gets &access_token=.
			fbURLs[i] = url + (url.contains("?") ? "&" : "?") + "access_token="
					+ FacebookData.facebook.getAccessToken();
		}

		task = new PhotosNewsCareersATask(getActivity(), null, PhotosFacebookModel[].class,
				fbURLs, null, argIsDirty, new AsyncTaskListener() {

					@Override
					public void onTaskComplete(Object[] dataModelArray) {
						// argLoadedPhotos already holds the Flickr photos, so the Facebook ones
						// are appended after them.
						addFacebookPhotos(argLoadedPhotos, (PhotosFacebookModel[]) dataModelArray);
						onPhotosLoaded(argLoadedPhotos);
					}
				}, 0, true);
		task.execute();
	}

	private void addFlickrPhotos(ArrayList<PhotosGenericModel> argPhotos,
			PhotosFlickrModel[] argFeeds) {
		// A null result adds nothing and a feed without photos is skipped, so the other feeds
		// still load.
		if (argFeeds == null)
			return;

		for (PhotosFlickrModel feed : argFeeds) {
			if (feed.photos == null)
				continue;

			for (PhotosFlickrModel.PhotoItems item : feed.photos) {
				// Flickr gives no full-size URL: the enlarged view derives it from the thumbnail.
				argPhotos.add(new PhotosGenericModel(item.title, item.link,
						item.media != null ? item.media.thumbnail : null, null, item.published));
			}
		}
	}

	private void addFacebookPhotos(ArrayList<PhotosGenericModel> argPhotos,
			PhotosFacebookModel[] argFeeds) {
		if (argFeeds == null)
			return;

		for (PhotosFacebookModel feed : argFeeds) {
			if (feed.data == null)
				continue;

			for (PhotosFacebookModel.Data photo : feed.data) {
				// The fourth argument, left null for Flickr, gets the Facebook source here.
				argPhotos.add(new PhotosGenericModel(photo.name, photo.link,
						photo.thumbnail, photo.source, photo.created_time));
			}
		}
	}

	/**
	 * Shows and caches the newly loaded photos. An empty result keeps what is shown and tells the
	 * user that no photos are available.
	 */
	private void onPhotosLoaded(ArrayList<PhotosGenericModel> argLoadedPhotos) {
		// The fetch may finish after the user has left the page.
		if (!isAdded())
			return;

		photosListView.onRefreshComplete();

		// The cache is left unchanged too, so the next start still shows the older photos.
		if (argLoadedPhotos.size() == 0) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.string_photos_not_available),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Stored as a JSON array, which is read back as PhotosGenericModel[] on the next start and
		// by the home tile.
		prefs.saveData(getString(R.string.photos_data_key), gson.toJson(argLoadedPhotos.toArray()));
		showPhotos(argLoadedPhotos);
	}

	private void showPhotos(ArrayList<PhotosGenericModel> argPhotos) {
		photosListView.setAdapter(new PhotosAdapter(getActivity(), argPhotos, PHOTOS_PER_ROW));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (task != null) {
			// The dialog is dismissed before cancelling so it doesn't stay on a screen that is
			// going away.
			if (task.progressDialog != null)
				task.progressDialog.dismiss();

			task.cancel(true);
		}
	}

	@Override
	public void onResume() {
		// A pull cut short by onPause leaves the indicator spinning, so it is ended on return.
		if (photosListView.isRefreshing())
			photosListView.onRefreshComplete();
		super.onResume();
	}

	// The photos page has no share menu (MainActivity clears it for the photos tag); a single
	// photo is shared from its enlarged view.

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

	class loginDialogListener extends FacebookDialogListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle values) {
			// Loading starts only after a successful login; cancel and error leave the page as it
			// was.
			if (isAdded())
				startFlickrTask(false);
		}

		@Override
		public void onError(DialogError error) {

		}

		@Override
		public void onFacebookError(FacebookError error) {

		}
	}
}
