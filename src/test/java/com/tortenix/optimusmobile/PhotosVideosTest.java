/*
 * Tests the photos and videos pages and their detail screens under Robolectric, with a config that
 * also lists Facebook feeds. Helpers read each page's JSON cache from PreferenceStorage through
 * Gson, unwrap the pull-to-refresh list's HeaderViewListAdapter, and drag the list with synthetic
 * touch events to refresh it or load the next page. Tests change the static
 * GenericConstants.config, PhotosAdapter.photoData and MainActivity.redirect_current, so the After
 * hook nulls the config and zeroes the redirect after each test. Each sign-in through AppRunner
 * ends with the app opening the detail activity again, and the tests fetch that new activity
 * before going on.
 */
package com.tortenix.optimusmobile;

import static com.tortenix.optimusmobile.AppRunner.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.facebook.android.Facebook;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.*;
import com.tortenix.optimusmobile.presenter.custom.PhotosAdapter;
import com.tortenix.optimusmobile.presenter.utilities.*;
import com.tortenix.rammp.mrmikes.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PhotosVideosTest {

	/**
	 * List ids passed as the id argument of adapter and pull.
	 */
	private static final int PHOTOS = R.id.photosListViewPullToRefresh, VIDEOS = R.id.videoListViewPullToRefresh;
	private static final String IMAGES = "http://www.restaurant.example/images/";

	@After
	public void reloadConfig() { // the config outlives the tests that change it
		GenericConstants.config = null;
		// Zeroing redirect_current clears the redirect that the sign-in tests leave set.
		MainActivity.redirect_current = 0;
	}

	/** Facebook photo and video feeds in the config, signed out of Facebook. */
	private static MainActivity startWithFacebook() {
		MainActivity activity = AppRunner.start();
		// Replacing the arrays on the shared config adds one Facebook photo album and one video
		// user. Clearing the access token signs out of Facebook; the pull-up URL check later reads
		// the token back through getAccessToken.
		GenericConstants.config.photos.fbURLs = new String[] { "https://graph.facebook.com/10150000000000001/photos" };
		GenericConstants.config.videos.fbUserNames = new String[] { "restaurantexample" };
		FacebookData.facebook.setAccessToken(null);
		return activity;
	}

	@Test
	public void photosPageMergesFeedsThreeToARowAndCachesThem() {
		MainActivity activity = startWithFacebook();
		AppRunner.openMenuFeature(activity, 4);
		waitFor(() -> photos(activity) != null);
		assertEquals(11, photos(activity).length); // 8 of Flickr, then 3 of Facebook
		// 11 photos at three to a row need 4 rows, since 11 / 3 rounds up to 4.
		assertEquals(4, adapter(activity, PHOTOS).getCount());
		assertEquals("Classic burger", photos(activity)[0].title); // the newest
		assertEquals(IMAGES + "food_burger.png", photos(activity)[8].source);

		// an empty result keeps the list, and says so
		String[] flickr = GenericConstants.config.photos.flickrURLs;
		// Editing the array element changes the live config. With no Facebook URLs either, the
		// refresh finds nothing, and the adapter must keep the previous 4 rows.
		flickr[0] = flickr[0].replace("id=12345678@N00", "id=0@N00"); // no photos
		GenericConstants.config.photos.fbURLs = new String[0];
		pull(activity, PHOTOS, true);
		AppRunner.waitToast("No photos available.");
		assertEquals(4, adapter(activity, PHOTOS).getCount());
	}

	@Test
	public void enlargedPhotoShowsTheLargeImageAndShares() throws Exception {
		MainActivity activity = startWithFacebook();
		AppRunner.openMenuFeature(activity, 4);
		waitFor(() -> adapter(activity, PHOTOS).getCount() == 4);
		// Row 2, slot 3 is photo index 8 (2 × 3 + 2), a Facebook photo, so the enlarged page uses
		// its source; row 1, slot 2 is index 4, a Flickr photo.
		adapter(activity, PHOTOS).getView(2, null, null).findViewById(R.id.photosImageView3).performClick();
		assertEquals(IMAGES + "food_burger.png", AppRunner.open(activity, PhotoEnlargedActivity.class).URL); // Facebook: its source
		adapter(activity, PHOTOS).getView(1, null, null).findViewById(R.id.photosImageView2).performClick();
		PhotoEnlargedActivity enlarged = AppRunner.open(activity, PhotoEnlargedActivity.class);
		String url = IMAGES + "flickr/8900000007_food_chicken_z.jpg"; // Flickr: the thumbnail's _z size
		assertEquals(url, enlarged.URL);
		// The wait holds until the image for the URL sits with some content in the enlarged page's
		// cache, before any sharing starts.
		waitFor(() -> enlarged.cache.getFile(url).length() > 0);

		shadowOf(enlarged).clickMenuItem(R.id.emailShareButton);
		Intent mail = AppRunner.mail(enlarged);
		assertEquals("Crispy chicken", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
		// The current size of feedPosts gives the index of the new post, whose link must be the
		// Flickr photo page.
		int posts = Facebook.feedPosts.size();
		shadowOf(enlarged).clickMenuItem(R.id.facebookShareButton);
		waitFor(() -> Facebook.feedPosts.size() > posts);
		assertEquals("http://www.flickr.com/photos/12345678@N00/8900000007/", Facebook.feedPosts.get(posts).getString("link"));

		// Twitter and LinkedIn sign in first; the app then opens the photo again (redirect 3)
		shadowOf(enlarged).clickMenuItem(R.id.twitterShareButton);
		// AppRunner.signIn completes the sign-in for the given preference key. A new
		// PhotoEnlargedActivity must then be opened, and sharing again prefills the title, " - "
		// and the URL.
		AppRunner.signIn(enlarged, "oauth_token");
		PhotoEnlargedActivity again = AppRunner.open(activity, PhotoEnlargedActivity.class);
		shadowOf(again).clickMenuItem(R.id.twitterShareButton);
		assertEquals("Crispy chicken - " + url, tweetDialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.customDialogTwitterButtonShare).performClick();
		AppRunner.waitToast("Tweet sent.");
		shadowOf(again).clickMenuItem(R.id.linkedInShareButton);
		AppRunner.signIn(again, "YOUR_LINKEDIN_CONSUMER_KEY");
		again = AppRunner.open(activity, PhotoEnlargedActivity.class);
		shadowOf(again).clickMenuItem(R.id.linkedInShareButton);
		// After its sign-in, LinkedIn posts at once, so the latest toast must be the
		// post-successful string.
		assertEquals(activity.getString(R.string.string_post_successful), ShadowToast.getTextOfLatestToast());

		// a photo with no address: the page ends without a crash
		PhotosAdapter.photoData = new ArrayList<PhotosGenericModel>(Arrays.asList(new PhotosGenericModel("p", null, null, null, null)));
		// photoData is static and set directly here. Building the activity at position 0 with a
		// photo whose other fields are null, then destroying it, must not throw.
		Robolectric.buildActivity(PhotoEnlargedActivity.class, new Intent().putExtra("photoPosition", 0)).setup().destroy();
	}

	@Test
	public void videosMergeNewestFirstAndPage() {
		MainActivity activity = startWithFacebook();
		AppRunner.openMenuFeature(activity, 5);
		waitFor(() -> cached(activity, R.string.videos_data_key, VideosGenericModel[].class) != null);
		VideosGenericModel[] cached = cached(activity, R.string.videos_data_key, VideosGenericModel[].class);
		assertEquals(8, cached.length); // 5 of YouTube, 3 of Facebook, newest first
		assertEquals("Our new patio", cached[4].getVideoName()); // Facebook's newest
		ListAdapter videos = adapter(activity, VIDEOS);

		// Each upward pull from the last row loads one more page, giving 8, then 13, then 15 rows;
		// a fourth pull reports no more videos and keeps 15. A downward pull then reloads only the
		// first page, 8 rows, and the cache again starts with the newest video.
		pull(activity, VIDEOS, false);
		waitFor(() -> videos.getCount() == 13);
		pull(activity, VIDEOS, false);
		waitFor(() -> videos.getCount() == 15);
		pull(activity, VIDEOS, false);
		AppRunner.waitToast("No more videos available.");
		assertEquals(15, videos.getCount());
		pull(activity, VIDEOS, true);
		waitFor(() -> adapter(activity, VIDEOS).getCount() == 8);
		cached = cached(activity, R.string.videos_data_key, VideosGenericModel[].class);
		assertEquals("Fifty years of the classic burger", cached[0].getVideoName()); // first page again

		// the window after the first page, the same for every channel
		GenericConstants.config.videos.youtubeNames = new String[] { "restauranttv", "restaurantclips" };
		// With two YouTube names, preparePullUpUrls must add one URL per YouTube channel and one
		// per Facebook user, all for the same five items: YouTube counts start-index from 1, so
		// index 6, and Facebook counts its offset from 0, so offset 5.
		ArrayList<String> urls = new ArrayList<String>();
		((VideosFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag)).preparePullUpUrls(urls);
		assertEquals(Arrays.asList("http://gdata.youtube.com/feeds/users/restauranttv/uploads?alt=json&start-index=6&max-results=5",
				"http://gdata.youtube.com/feeds/users/restaurantclips/uploads?alt=json&start-index=6&max-results=5",
				"https://graph.facebook.com/restaurantexample/videos?access_token=" + FacebookData.facebook.getAccessToken()
						+ "&type=uploaded&offset=5&limit=5"), urls);

		// brought back by the system, the page shows the cache
		MainActivity again = AppRunner.recreate(activity);
		// recreate makes the system rebuild the activity, and the new activity must refill the
		// list from the cache to 8 rows.
		waitFor(() -> adapter(again, VIDEOS).getCount() == 8);
	}

	@Test
	public void videosPulledUpBeforeAnyListLoadedShowNothing() {
		MainActivity activity = AppRunner.start();
		// Opening the page offline with nothing cached must toast network-not-available. An upward
		// pull once back online must start a refresh and end it with the adapter still empty; when
		// the list has no adapter, the helper's empty ArrayAdapter reads 0.
		AppRunner.network(activity, false);
		AppRunner.openMenuFeature(activity, 5); // offline, nothing cached
		assertEquals(activity.getString(R.string.NetworkNotAvaliable), ShadowToast.getTextOfLatestToast());
		AppRunner.network(activity, true);
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(VIDEOS);
		pull(activity, VIDEOS, false);
		assertTrue(view.isRefreshing());
		waitFor(() -> !view.isRefreshing());
		assertEquals(0, adapter(activity, VIDEOS).getCount());
	}

	@Test
	public void videoDetailShowsPlaysAndShares() throws Exception {
		MainActivity activity = startWithFacebook();
		AppRunner.openMenuFeature(activity, 5);
		waitFor(() -> adapter(activity, VIDEOS).getCount() == 8);
		// The first video is from YouTube: its thumbnail loads as a 480 px wide bitmap, and a tap
		// starts an intent whose ytv URI carries the video id.
		adapter(activity, VIDEOS).getView(0, null, null).performClick();
		VideoDetailActivity detail = AppRunner.open(activity, VideoDetailActivity.class);
		assertEquals("Fifty years of the classic burger", text(detail, R.id.videosDetailTextViewTitle));
		assertEquals("Our founders and the burger that started it all.", text(detail, R.id.videosDetailTextViewDescription));
		ImageView thumbnail = (ImageView) detail.findViewById(R.id.videosDetailImageViewThumbnail);
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		assertEquals(480, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth()); // the served image
		thumbnail.performClick();
		assertEquals("ytv://nO2pQ4rS6tU", shadowOf(detail).getNextStartedActivity().getDataString());

		// Position 4 is Facebook's newest video, matching cached[4], and it plays in
		// FacebookVideoPlayer's VideoView from its mp4 path.
		adapter(activity, VIDEOS).getView(4, null, null).performClick(); // a Facebook video
		detail = AppRunner.open(activity, VideoDetailActivity.class);
		detail.findViewById(R.id.videosDetailImageViewThumbnail).performClick();
		FacebookVideoPlayer player = AppRunner.open(detail, FacebookVideoPlayer.class);
		String url = "http://www.restaurant.example/media/video/new-patio.mp4";
		assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());

		// after the Twitter sign-in the app opens the video again (redirect 2)
		shadowOf(detail).clickMenuItem(R.id.twitterShareButton);
		// After the Twitter sign-in, the reopened detail must show the same Facebook video, and
		// the tweet is prefilled with its title and URL.
		AppRunner.signIn(detail, "oauth_token");
		detail = AppRunner.open(activity, VideoDetailActivity.class);
		assertEquals("Our new patio", text(detail, R.id.videosDetailTextViewTitle));
		shadowOf(detail).clickMenuItem(R.id.twitterShareButton);
		assertEquals("Our new patio - " + url, tweetDialogText());
	}

	@Test
	public void photosAdapterPutsThreeToARowAndClearsEmptySlots() {
		MainActivity activity = AppRunner.start();
		ArrayList<PhotosGenericModel> photos = new ArrayList<PhotosGenericModel>();
		// Seven photos at three to a row give 3 rows, and the last row holds only photo 6. Reusing
		// the first row's view for row 2 must remove the listeners from the two empty slots, while
		// its first slot still opens photo 6.
		for (int i = 0; i < 7; i++) {
			photos.add(new PhotosGenericModel("p" + i, null, IMAGES + "food_pie.png", null, null));
		}
		PhotosAdapter adapter = new PhotosAdapter(activity, photos, 3);
		assertEquals(3, adapter.getCount());
		View first = adapter.getView(0, null, null);
		assertTrue(first.findViewById(R.id.photosImageView3).hasOnClickListeners());
		View last = adapter.getView(2, first, null); // photo 6 and two empty slots, in a recycled row
		assertFalse(last.findViewById(R.id.photosImageView2).hasOnClickListeners());
		assertFalse(last.findViewById(R.id.photosImageView3).hasOnClickListeners());
		last.findViewById(R.id.photosImageView1).performClick();
		assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("photoPosition", -1));
		// An empty list gives no rows and toasts that no photos are available.
		assertEquals(0, new PhotosAdapter(activity, new ArrayList<PhotosGenericModel>(), 3).getCount());
		AppRunner.waitToast("No photos available.");
	}

	@Test
	public void videoIdIsTheUrlsVParameter() {
		// Only the value of the named query parameter is returned, ending before # as the a1 case
		// shows; a parameter whose name only ends in v, or a URL with no query, gives null.
		assertEquals("a1", Utils.getVideoFromUrl("http://www.youtube.com/watch?feature=player&v=a1#t=10", "v"));
		assertNull(Utils.getVideoFromUrl("http://www.youtube.com/watch?vv=a1", "v"));
		assertNull(Utils.getVideoFromUrl("http://www.restaurant.example/video.mp4", "v"));
	}

	private static String tweetDialogText() {
		return ((TextView) AppRunner.dialog().findViewById(R.id.customDialogTwitterEditText)).getText().toString();
	}

	private static PhotosGenericModel[] photos(Activity activity) {
		return cached(activity, R.string.photos_data_key, PhotosGenericModel[].class);
	}

	private static <T> T cached(Activity activity, int key, Class<T> type) {
		// With nothing stored under the key, Gson.fromJson of an empty string returns null; the
		// tests wait on that null to end.
		return new Gson().fromJson(new PreferenceStorage(activity).getData(activity.getString(key), ""), type);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The page's adapter (that the pull list wraps), or an empty one. */
	private static ListAdapter adapter(Activity activity, int id) {
		// The list has no adapter before any data loads, so an empty ArrayAdapter stands in and
		// reads 0. Otherwise the list wraps the page's adapter with header and footer rows, and
		// unwrapping it gives the page's own count.
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView().getAdapter();
		return adapter == null ? new ArrayAdapter<String>(activity, 0) : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** A finger's pull down from the first row, or up from the last. */
	private static void pull(Activity activity, int id, boolean down) {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(id);
		ListView list = view.getRefreshableView();
		// Position 1 is the first data row and count minus 2 the last, past the header and footer
		// rows; the list is scrolled there, and the wait makes sure that end is visible before the
		// drag.
		int end = down ? 1 : list.getCount() - 2; // past the pull's header and footer rows
		list.setSelection(end);
		waitFor(() -> down ? list.getFirstVisiblePosition() <= end : list.getLastVisiblePosition() >= end);
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Forty-two events 1 ms apart start at the view's centre and move 20 px per step, so the
		// UP at i = 41 lands 820 px below or above the start.
		for (int i = 0; i <= 41; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 41 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y + (down ? 20 : -20) * i, 0));
		}
	}
}
