/*
 * Robolectric tests that start MainActivity through AppRunner and check the web-page features
 * against GenericConstants.config: menu features and home tiles load their configured URLs and log
 * analytics hits, Back walks page history before going home, shares carry the last opened page's
 * start URL, nutrition stops menu swipes, the gift-card pager loads one URL per page, and the
 * nutrition image follows the chosen category. Helpers find the fragment under
 * MainActivity.currentTag and read hits from the stub Tracker by reflection. A test that changes
 * the static config puts it back in a finally block.
 */
package com.tortenix.optimusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.graphics.drawable.*;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;
import com.slidingmenu.lib.SlidingMenu;
import com.tortenix.optimusmobile.model.ConfigModel;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.utilities.*;
import com.tortenix.rammp.mrmikes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.*;
import java.util.*;

/** Issue 9: web pages and their shares, nutrition, gift cards. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void menuAndTilesOpenWebPagesOnTheirConfigUrl() {
		MainActivity activity = AppRunner.start();
		ConfigModel c = GenericConstants.config;
		// Flat triples: feature id, the URL its page must load, and a further analytics hit name,
		// or null when none is checked; e.g. 17 must load c.merchandise.url and log
		// Merchandise_Page.
		Object[] pages = { 8, c.presentations.url, null, 17, c.merchandise.url, "Merchandise_Page",
				18, c.goodreads.url, "Good_Reads_Page", 19, c.newsletter.url, "Newsletter_Page",
				20, c.exclusiveContent.url, "Exclusive_Content_Page", 21, c.facebook.url, "Facebook_Page",
				23, c.eventsweb.url, "Events_Page", 24, c.feedbackWebView.url, null,
				28, c.instagramWebView.url, null, 30, c.joinTheChewCrewWebView.url, null };
		for (int i = 0; i < pages.length; i += 3) {
			// Counting hits first lets the sublist hold only this feature's hits; e.g. 12 hits
			// before and 15 after leaves indexes 12 to 14.
			int before = hits().size();
			AppRunner.openMenuFeature(activity, (Integer) pages[i]);
			assertEquals(pages[i + 1], webView(activity).getUrl());
			List<String> tracked = hits().subList(before, hits().size());
			assertTrue(tracked.contains("Presentations_page"));
			assertTrue(pages[i + 2] == null || tracked.contains(pages[i + 2]));
		}
		tapTile(activity, 24);
		assertEquals(c.feedbackWebView.url, webView(activity).getUrl());
		tapTile(activity, 30);
		assertEquals(c.joinTheChewCrewWebView.url, webView(activity).getUrl());
	}

	@Test
	public void backOnPresentationsGoesThroughPageHistoryThenHome() {
		MainActivity activity = AppRunner.start();
		AppRunner.openMenuFeature(activity, 8);
		WebView page = webView(activity);
		// the user follows a link in the page; the engine keeps both pages in its history
		shadowOf(page).pushEntryToHistory(page.getUrl());
		page.loadUrl("http://www.restaurant.example/index.html");
		shadowOf(page).pushEntryToHistory(page.getUrl());
		// The first Back must go back inside the page, keeping the same WebView on the config URL;
		// the second must reach HomeFragment without finishing the activity.
		activity.onBackPressed();
		assertEquals(GenericConstants.config.presentations.url, page.getOriginalUrl());
		assertSame(page, webView(activity));
		activity.onBackPressed();
		AppRunner.waitFor(() -> current(activity) instanceof HomeFragment);
		assertFalse(activity.isFinishing());
	}

	/** The URL a page shares is the one the last opened page left in the activity's intent. */
	@Test
	public void sharesCarryTheStartUrlOfTheLastPageWithoutMenuAnchor() throws Exception {
		MainActivity activity = AppRunner.start();
		// signed in to Twitter and LinkedIn before (stubs/data/*/tokens.json)
		PreferenceStorage prefs = new PreferenceStorage(activity);
		// These values match the stub data files named above; the LinkedIn token is also sent
		// below to read back the shares.
		prefs.saveData("oauth_token", "1001-StubGrantedAccessTokenForRestaurantNews");
		prefs.saveData("oauth_token_secret", "StubGrantedAccessTokenSecretForRestaurantNews");
		prefs.saveData("YOUR_LINKEDIN_CONSUMER_KEY", "stub-granted-linkedin-access-token");
		prefs.saveData("YOUR_LINKEDIN_CONSUMER_SECRET", "stub-granted-linkedin-token-secret");
		String url = GenericConstants.config.presentations.url;
		// Adding a #menu anchor shows the page loading with it while every share must carry the
		// URL without it.
		GenericConstants.config.presentations.url = url + "#menu";
		try {
			// Feature 17 is opened first so the shared URL must come from the later page 8.
			AppRunner.openMenuFeature(activity, 17);
			AppRunner.openMenuFeature(activity, 8);
			assertEquals(url + "#menu", webView(activity).getUrl());
			assertEquals(url, mailText(activity));

			// Only posts added after this count are read, so posts left in the static list by
			// earlier tests do not matter.
			int posts = Facebook.feedPosts.size();
			shadowOf(activity).clickMenuItem(R.id.facebookShareButton);
			AppRunner.waitFor(() -> Facebook.feedPosts.size() > posts);
			assertEquals(url, Facebook.feedPosts.get(posts).getString("link"));

			shadowOf(activity).clickMenuItem(R.id.twitterShareButton);
			assertEquals(url, ((EditText) AppRunner.dialog()
					.findViewById(R.id.customDialogTwitterEditText)).getText().toString());

			shadowOf(activity).clickMenuItem(R.id.linkedInShareButton);
			URLConnection shares = new URL("http://api.linkedin.com/v1/people/~/network/updates"
					+ "?scope=self").openConnection();
			shares.setRequestProperty("Authorization", "OAuth oauth_token=\"stub-granted-linkedin-access-token\"");
			String newestFirst = new String(shares.getInputStream().readAllBytes(), "UTF-8");
			// The newest update's submitted-url must be this URL: both indexOf calls find the same
			// first tag only when its text is the URL.
			assertEquals(newestFirst.indexOf("<submitted-url>"),
					newestFirst.indexOf("<submitted-url>" + url + "</"));
		} finally {
			// Puts the static URL back even when an assertion fails, so later tests see the
			// configured value.
			GenericConstants.config.presentations.url = url;
		}
	}

	@Test
	public void nutritionPageTakesTheSwipes() {
		MainActivity activity = AppRunner.start();
		AppRunner.openMenuFeature(activity, 27);
		assertTrue(current(activity) instanceof CustomWebViewFragment);
		assertEquals(GenericConstants.config.nutritionWebView.url, webView(activity).getUrl());
		// mTouchModeAbove is read from SlidingMenu by reflection: NONE while nutrition is shown,
		// FULLSCREEN again once feature 1 goes home, and NONE again when the tile reopens it.
		assertEquals(SlidingMenu.TOUCHMODE_NONE, (int) getField(activity.getSlidingMenu(), "mTouchModeAbove"));
		AppRunner.openMenuFeature(activity, 1);
		assertEquals(SlidingMenu.TOUCHMODE_FULLSCREEN, (int) getField(activity.getSlidingMenu(), "mTouchModeAbove"));
		tapTile(activity, 27);
		assertEquals(GenericConstants.config.nutritionWebView.url, webView(activity).getUrl());
		assertEquals(SlidingMenu.TOUCHMODE_NONE, (int) getField(activity.getSlidingMenu(), "mTouchModeAbove"));
	}

	@Test
	public void giftCardsPageThroughSendAndBalancePages() {
		MainActivity activity = AppRunner.start();
		AppRunner.openMenuFeature(activity, 31);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.giftCardViewPager);
		AppRunner.waitFor(() -> pageUrl(activity, pager) != null);
		assertEquals(GenericConstants.config.sendAGiftCardWebView.url, pageUrl(activity, pager));
		// Page 1 must load the balance URL and make that URL the email share's text.
		pager.setCurrentItem(1);
		AppRunner.waitFor(() -> pageUrl(activity, pager) != null);
		String balance = GenericConstants.config.checkABalanceGiftCardWebView.url;
		assertEquals(balance, pageUrl(activity, pager));
		assertEquals(balance, mailText(activity));
	}

	@Test
	public void nutritionalInformationShowsTheChosenCategory() {
		MainActivity activity = AppRunner.start();
		activity.switchContent(new NutritionalInformationFragment(activity),
				activity.getString(R.string.fragment_tag_nutritionalInformnations));
		AppRunner.waitFor(() -> activity.findViewById(R.id.category) != null);
		Spinner spinner = (Spinner) activity.findViewById(R.id.category);
		ImageView image = (ImageView) activity.findViewById(R.id.image);
		// Waiting for a BitmapDrawable ensures the Burgers image has loaded before it is kept for
		// the comparison below.
		AppRunner.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(6, spinner.getAdapter().getCount());
		assertEquals("Burgers", spinner.getSelectedItem());
		Drawable burgers = image.getDrawable();
		// Position 2 must be Salads: its image must reach the file cache and replace the Burgers
		// drawable, which is compared by reference.
		spinner.setSelection(2);
		String salads = "http://www.restaurant.example/images/nutrition/salads.png";
		AppRunner.waitFor(() -> new FileCache(activity).getFile(salads).exists()
				&& image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != burgers);
		assertEquals("Salads\n" + salads, mailText(activity));
		int posts = Facebook.feedPosts.size();
		shadowOf(activity).clickMenuItem(R.id.facebookShareButton);
		AppRunner.waitFor(() -> Facebook.feedPosts.size() > posts);
		assertEquals("Salads", Facebook.feedPosts.get(posts).getString("caption"));
		assertEquals(salads, Facebook.feedPosts.get(posts).getString("picture"));
	}

	private static Fragment current(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
	}

	private static WebView webView(MainActivity activity) {
		return (WebView) current(activity).getView().findViewById(R.id.webView);
	}

	/**
	 * Finds the pager's current page by FragmentPagerAdapter's tag format, android:switcher:<pager
	 * id>:<position>; null until that page and its view exist, which the waits poll for.
	 */
	private static String pageUrl(MainActivity activity, ViewPager pager) {
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
		return page == null || page.getView() == null ? null
				: ((WebView) page.getView().findViewById(R.id.webView)).getUrl();
	}

	/** Taps the email share item and returns the text of the mail it starts. */
	private static String mailText(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.emailShareButton);
		return AppRunner.mail(activity).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Goes home and taps the tile of the feature, as a user does. */
	private static void tapTile(MainActivity activity, int featureId) {
		AppRunner.openMenuFeature(activity, 1);
		ListView tiles = (ListView) activity.findViewById(R.id.homeListView);
		AppRunner.waitFor(() -> tiles.getAdapter() != null);
		// The id test sits in the row loop's condition, so only the matching feature scans rows;
		// each left and right label is compared, trimmed, with its English label and the first
		// match's button clicked.
		for (ConfigModel.Feature feature : GenericConstants.config.features) {
			for (int row = 0; feature.id == featureId && row < tiles.getAdapter().getCount(); row++) {
				View view = tiles.getAdapter().getView(row, null, tiles);
				for (int[] tile : new int[][] { { R.id.homeTextViewLeftTop, R.id.homeImageButtonLeft },
						{ R.id.homeTextViewRightTop, R.id.homeImageButtonRight } }) {
					if (((TextView) view.findViewById(tile[0])).getText().toString().trim()
							.equals(feature.label.en)) {
						view.findViewById(tile[1]).performClick();
						// The condition never holds, so this only waits out the limit of 500 to
						// let the tapped page open.
						AppRunner.waitFor(() -> false, 500);
						return;
					}
				}
			}
		}
		throw new AssertionError("no tile for feature " + featureId);
	}

	/** The names of the analytics hits so far: page views and event categories. */
	private static List<String> hits() {
		List<String> names = new ArrayList<String>();
		for (Object hit : (List<?>) getField(EasyTracker.getTracker(), "mHits")) {
			// fields[0] is the screen name of a view or the category of an event, as the stub
			// Tracker stores them.
			names.add(((String[]) getField(hit, "fields"))[0]);
		}
		return names;
	}
}
