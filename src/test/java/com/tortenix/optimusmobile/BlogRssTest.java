/*
 * Tests the blog list (menu feature 3) and the RSS list (feature 10) against the stub servers.
 * They check downloading, caching under a string key in PreferenceStorage, paging when pulled up
 * and reloading when pulled down. They also cover offline toasts, the detail screens and their
 * share actions. The static helpers find a PullToRefreshListView, count its data rows, and wait
 * for a count. They build row views, read texts, and drive drags with synthetic MotionEvents that
 * the list itself handles. Some tests change the static GenericConstants.config and put it back in
 * a finally block, so the following tests see the stub values.
 */
package com.tortenix.optimusmobile;

import static com.tortenix.optimusmobile.AppRunner.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.JsonStructureBlogItemAdapter;
import com.tortenix.optimusmobile.model.RssModel;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlogRssTest {

	static PullToRefreshListView list(Activity a, int id) {
		// The cast throws ClassCastException if the id names another kind of view.
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** Rows of the list, without the pull-to-refresh header and footer. */
	static int rows(PullToRefreshListView l) {
		ListView lv = l.getRefreshableView();
		// Reports -1 while there is no adapter or a refresh is running, so waitRows cannot pass on
		// a count left over from before. For example, 7 items with one header and one footer give
		// 5 rows.
		return lv.getAdapter() == null || l.isRefreshing() ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitRows(PullToRefreshListView l, int n) {
		// Uses AppRunner's default timeout.
		AppRunner.waitFor(() -> rows(l) == n);
	}

	static View row(PullToRefreshListView l, int i) {
		ListView lv = l.getRefreshableView();
		// i counts data rows, so the header count is added to reach the adapter position. With a
		// null convertView a fresh view is built, not the one on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(Object o, int id) {
		// Takes an Activity's decor view or a View as it is; a missing id gives a
		// NullPointerException.
		View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags the list from its top down, or from its end up, as a finger does. */
	static void pull(PullToRefreshListView v, boolean down) {
		// Pulling up first selects the row before the last item, which is the footer, so the list
		// sits at its end. Pulling down selects row 0.
		v.getRefreshableView().setSelection(down ? 0 : v.getRefreshableView().getCount() - 2);
		AppRunner.waitFor(() -> false, 300);
		long t = SystemClock.uptimeMillis();
		// The finger starts 50 px in from the edge it pulls away from and moves 60 px per step:
		// down for a pull down, up for a pull up.
		float x = v.getWidth() / 2f, y = down ? 50 : v.getHeight() - 50, dy = down ? 60 : -60;
		// There are twelve events 10 ms apart: DOWN, then ten MOVEs, then UP at the last MOVE's
		// point. The clamp to 10 keeps that point, so a pull down goes from y 50 to 650, a 600 px
		// drag.
		for (int i = 0; i <= 11; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 10), 0));
	}

	static PreferenceStorage prefs(Activity a) {
		// A new PreferenceStorage is made each call, so it reads what the app has stored by then.
		return new PreferenceStorage(a);
	}

	@Test
	public void blogListDownloadsCachesAndPages() {
		MainActivity a = AppRunner.start();
		AppRunner.openMenuFeature(a, 3);
		PullToRefreshListView list = list(a, R.id.blogListViewPullToRefresh);
		int init = GenericConstants.config.blog.initCount;
		waitRows(list, init);
		String key = a.getString(R.string.blog_data_key);
		String cache = prefs(a).getData(key, "");
		// The cache holds exactly initCount posts after the first load.
		assertEquals(init, new Gson().fromJson(cache, JsonStructureBlogItemAdapter.class).posts.length);
		assertEquals("The story of our classic burger", text(row(list, 0), R.id.blogTextViewTitle));

		// pulling up asks for incrementCount more; only the newest stay cached
		pull(list, false);
		waitRows(list, init + GenericConstants.config.blog.incrementCount);
		// The whole cached JSON string is compared, so any rewrite after paging would fail the
		// test.
		assertEquals(cache, prefs(a).getData(key, ""));

		// pulling down reloads the newest and caches them again
		prefs(a).saveData(key, "{\"posts\":[]}");
		pull(list, true);
		waitRows(list, init);
		assertEquals(cache, prefs(a).getData(key, ""));

		// brought back by the system, the page shows the cache and still pulls
		MainActivity again = AppRunner.recreate(a);
		PullToRefreshListView back = list(again, R.id.blogListViewPullToRefresh);
		waitRows(back, init);
		pull(back, false);
		waitRows(back, init + GenericConstants.config.blog.incrementCount);
	}

	@Test
	public void blogCacheIsReadBackOfflineAndNoNetworkToasts() {
		MainActivity a = AppRunner.start();
		String offline = a.getString(R.string.NetworkNotAvaliable);
		int init = GenericConstants.config.blog.initCount;
		network(a, false);
		AppRunner.openMenuFeature(a, 3);
		// Opening the page offline with nothing cached toasts and sets no adapter.
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		assertNull(list(a, R.id.blogListViewPullToRefresh).getRefreshableView().getAdapter());

		network(a, true);
		// Going to feature 1 and back makes the blog page open anew and load.
		AppRunner.openMenuFeature(a, 1);
		AppRunner.openMenuFeature(a, 3);
		waitRows(list(a, R.id.blogListViewPullToRefresh), init);
		network(a, false);
		AppRunner.openMenuFeature(a, 1);
		// Cleared so that assertNull below proves the cached page opened without a toast.
		ShadowToast.reset();
		AppRunner.openMenuFeature(a, 3);
		PullToRefreshListView list = list(a, R.id.blogListViewPullToRefresh);
		assertEquals(init, rows(list));
		assertEquals("The story of our classic burger", text(row(list, 0), R.id.blogTextViewTitle));
		assertNull(ShadowToast.getLatestToast());
		pull(list, true);
		AppRunner.waitToast(offline);
		// The offline pull stops refreshing instead of staying in progress.
		assertFalse(list.isRefreshing());
	}

	@Test
	public void blogPostOpensDetailAndShares() throws Exception {
		MainActivity a = AppRunner.start();
		AppRunner.openMenuFeature(a, 3);
		PullToRefreshListView list = list(a, R.id.blogListViewPullToRefresh);
		waitRows(list, 5);
		JsonStructureBlogItemAdapter.Posts post = new Gson().fromJson(prefs(a).getData(
				a.getString(R.string.blog_data_key), ""), JsonStructureBlogItemAdapter.class).posts[1];
		View row = row(list, 1);
		String title = text(row, R.id.blogTextViewTitle), url = post.getUrl();
		row.performClick();
		BlogDetail d = AppRunner.open(a, BlogDetail.class);
		// The detail page gives the post's content to its WebView through loadDataWithBaseURL.
		assertEquals(post.getContent(), shadowOf(d.blogWebView).getLastLoadDataWithBaseURL().data);

		shadowOf(d).clickMenuItem(R.id.emailShareButton);
		Intent mail = AppRunner.mail(d);
		assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body is the row's excerpt, a newline, then the post url.
		assertEquals(text(row, R.id.blogTextViewExcerpt) + "\n" + url, mail.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(d).clickMenuItem(R.id.facebookShareButton);
		// Waits until the latest recorded feed post links to the post.
		AppRunner.waitFor(() -> url.equals(lastFacebookPost().getString("link")));

		// signed out: the sign-in comes back to MainActivity, which brings the post back
		shadowOf(d).clickMenuItem(R.id.twitterShareButton);
		AppRunner.signIn(d, "oauth_token");
		// The sign-in returns to MainActivity, so the detail is a new instance and d must be
		// fetched again.
		d = AppRunner.open(a, BlogDetail.class);
		shadowOf(d).clickMenuItem(R.id.twitterShareButton);
		android.app.Dialog tweet = AppRunner.dialog();
		// The tweet text is prefilled as the title, " - ", then the url.
		assertEquals(title + " - " + url, text(tweet.getWindow().getDecorView(), R.id.customDialogTwitterEditText));
		tweet.findViewById(R.id.customDialogTwitterButtonShare).performClick();
		AppRunner.waitToast(a.getString(R.string.string_tweet_sent));
	}

	static Bundle lastFacebookPost() {
		// Returns an empty Bundle when nothing was posted, so getString gives null. url.equals
		// then stays false and waitFor keeps waiting instead of throwing.
		return Facebook.feedPosts.isEmpty() ? new Bundle() : Facebook.feedPosts.get(Facebook.feedPosts.size() - 1);
	}

	@Test
	public void rssListParsesFeedCachesAndRefreshes() {
		MainActivity a = AppRunner.start();
		AppRunner.openMenuFeature(a, 10);
		PullToRefreshListView list = list(a, R.id.rssListViewPullToRefresh);
		waitRows(list, 8);
		View first = row(list, 0);
		assertEquals("New smoked cheddar burger", text(first, R.id.rssTextViewDescription));
		// Only the start of the excerpt is checked.
		assertTrue(text(first, R.id.rssTextViewExcerpt).startsWith("Our newest burger brings"));
		// an item without a picture shows the logo
		ImageView logo = (ImageView) row(list, 6).findViewById(R.id.rssImageViewHeader);
		// Row 6 has no picture, so its header image is the logo drawable.
		assertEquals(R.drawable.logo_with_shadow, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// cached; a later visit shows the cache, and pulling reloads the feed
		String key = a.getString(R.string.rss_data_key);
		RssModel[] cached = new Gson().fromJson(prefs(a).getData(key, ""), RssModel[].class);
		assertEquals(8, cached.length);
		// The cache is cut to one item, so a single row on the next visit shows the page read the
		// cache and not the feed.
		prefs(a).saveData(key, new Gson().toJson(new RssModel[] { cached[0] }));
		AppRunner.openMenuFeature(a, 1);
		AppRunner.openMenuFeature(a, 10);
		list = list(a, R.id.rssListViewPullToRefresh);
		waitRows(list, 1);
		pull(list, true);
		waitRows(list, 8);

		// an empty feed leaves the list and the cache as they were
		String feed = GenericConstants.config.rss.URL;
		// Points the static feed URL at the empty feed; the finally block restores it for the
		// tests that follow.
		GenericConstants.config.rss.URL = "http://www.restaurant.example/rss-empty.xml";
		try {
			pull(list, true);
			// The pull starts a refresh even though the feed it fetches is empty.
			assertTrue(list.isRefreshing());
			waitRows(list, 8);
			assertEquals(8, new Gson().fromJson(prefs(a).getData(key, ""), RssModel[].class).length);
		} finally {
			GenericConstants.config.rss.URL = feed;
		}

		// pulled offline, the rows still shown still open
		PullToRefreshListView shown = list;
		network(a, false);
		pull(shown, true);
		AppRunner.waitFor(() -> !shown.isRefreshing());
		network(a, true);
		// The network is back before the tap, and row 0 still opens its item.
		assertEquals("New smoked cheddar burger", text(item(a, shown, 0), R.id.rssDetailTextViewTitle));
	}

	/** Taps row i; the list passes its position counting the header. */
	static RSSDetailActivity item(MainActivity a, PullToRefreshListView l, int i) {
		// Position i + 1 because the list counts its header; the id passed is 0.
		l.getRefreshableView().performItemClick(row(l, i), i + 1, 0);
		return AppRunner.open(a, RSSDetailActivity.class);
	}

	@Test
	public void rssItemOpensDetailAndShares() throws Exception {
		MainActivity a = AppRunner.start();
		AppRunner.openMenuFeature(a, 10);
		PullToRefreshListView list = list(a, R.id.rssListViewPullToRefresh);
		waitRows(list, 8);
		// without content the description shows; without a picture, none; without a date, none
		RSSDetailActivity d = item(a, list, 6);
		// Item 6 has no content, so its description is what the WebView shows.
		assertEquals("Gift cards are available at every restaurant and online.", webData(d).data);
		assertEquals(View.GONE, d.findViewById(R.id.rssDetailImageView).getVisibility());
		d = item(a, list, 7);
		// Item 7 has no date, so the date field is empty.
		assertEquals("", text(d, R.id.rssDetailTextViewDate));

		d = item(a, list, 0);
		String title = "New smoked cheddar burger", link = "http://www.restaurant.example/news/smoked-cheddar-burger.html",
				picture = "http://www.restaurant.example/images/food_burger.png";
		assertEquals(title, text(d, R.id.rssDetailTextViewTitle));
		// The expected text is built with Date.toString, so the check holds in any default time
		// zone.
		assertEquals(new java.util.Date(1370102400000L).toString(), text(d, R.id.rssDetailTextViewDate));
		assertEquals(link, text(d, R.id.rssDetailTextViewLink));
		// The item's link is the base URL, so relative paths in its content resolve against the
		// article.
		assertEquals(link, webData(d).baseUrl);
		assertTrue(webData(d).data.startsWith("<p><img"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rssDetailImageView).getVisibility());

		shadowOf(d).clickMenuItem(R.id.emailShareButton);
		Intent mail = AppRunner.mail(d);
		assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(d).clickMenuItem(R.id.facebookShareButton);
		AppRunner.waitFor(() -> link.equals(lastFacebookPost().getString("link")));
		assertEquals(title, lastFacebookPost().getString("name"));
		assertEquals(picture, lastFacebookPost().getString("picture"));

		shadowOf(d).clickMenuItem(R.id.linkedInShareButton);
		AppRunner.signIn(d, "YOUR_LINKEDIN_CONSUMER_KEY");
		d = AppRunner.open(a, RSSDetailActivity.class);
		// The sign-in brings back a new detail for the same item.
		assertEquals(title, text(d, R.id.rssDetailTextViewTitle));
		shadowOf(d).clickMenuItem(R.id.linkedInShareButton);
		AppRunner.waitToast(a.getString(R.string.string_post_successful));
	}

	static org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL webData(Activity d) {
		// Returns the last loadDataWithBaseURL call on the detail's WebView, both data and base
		// URL.
		return shadowOf((android.webkit.WebView) d.findViewById(R.id.rssDetailWebView)).getLastLoadDataWithBaseURL();
	}
}
