/*
 * Robolectric tests of the app's start, the slide menu and back handling, the home tiles, and the
 * stocks page with its shares and periodic refresh. Helpers read the fragment in content_frame,
 * build home rows straight from the adapter, join the texts of several views with spaces, and read
 * the resource a drawable came from. Tests lean on static state in GenericConstants (config,
 * configV5, homeModel) and in MainActivity, set it before start, and put config.dashboard and the
 * default time zone back in finally blocks. Time is moved on by idling the main looper for set
 * spans.
 */
package com.tortenix.optimusmobile;

import static com.tortenix.optimusmobile.AppRunner.*;
import static com.tortenix.optimusmobile.model.GenericConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;
import com.facebook.android.Facebook;
import com.google.gson.Gson;
import com.tortenix.optimusmobile.model.*;
import com.tortenix.optimusmobile.presenter.custom.HomeAdapter;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;
import java.util.concurrent.TimeUnit;
import oauth.signpost.OAuth;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartMenuHomeStocksTest {

	static final int PRICE = R.id.homeStocksTextViewCurrentPriceRight, CHANGE = R.id.homeStocksTextViewPriceDiffRight;

	static Fragment page(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static View row(MainActivity a, int r) {
		ListView list = (ListView) a.findViewById(R.id.homeListView);
		// Null until the adapter is set, so wait conditions can poll before the list loads; text
		// then yields blanks for a null row.
		return list.getAdapter() == null ? null : list.getAdapter().getView(r, null, list);
	}

	/**
	 * Joins with a leading space and drops the first one: texts $10.30 and 0.11 give "$10.30
	 * 0.11"; a null view adds one empty text per id.
	 */
	static String text(View v, int... ids) {
		String s = "";
		for (int id : ids) {
			s += " " + (v == null ? "" : ((TextView) v.findViewById(id)).getText());
		}
		return s.substring(1);
	}

	static int color(View v, int id) {
		return ((TextView) v.findViewById(id)).getCurrentTextColor();
	}

	static int resId(View v, int id) {
		View x = v.findViewById(id);
		// ImageViews are checked by their drawable, any other view by its background.
		return shadowOf(x instanceof ImageView ? ((ImageView) x).getDrawable() : x.getBackground()).getCreatedFromResId();
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void startPaintsBarAndOpensMainWhenConfigV5DownloadFails() {
		// With configV5 cleared, start downloads it again, so a normal start leaves it set.
		configV5 = null;
		MainActivity a = start();
		assertNotNull(configV5);
		// The bar container is looked up in the platform's id namespace.
		View bar = a.findViewById(a.getResources().getIdentifier("action_bar_container", "id", "android"));
		GradientDrawable background = ReflectionHelpers.getField(bar, "mBackground");
		assertEquals(Color.parseColor(config.generalConfig.primaryColor), background.getColor().getDefaultColor());

		configV5 = null;
		// Offline, SplashActivity's download of configV5 fails; after the splash delay it still
		// starts MainActivity, which takes its title from config.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> false, 300);
		idle(3000);
		assertNull(configV5);
		// MainActivity is built from the intent the splash started, so it runs with the splash's
		// extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		assertEquals(config.generalConfig.companyName, text(main.getSupportActionBar().getCustomView(), R.id.titleFragments));
	}

	@Test
	public void menuIconsToggleBackAndRecreation() {
		MainActivity a = start();
		ListView menu = (ListView) a.findViewById(R.id.menuListViewSlideMenu);
		for (int i = 0; i < menu.getCount(); i++) {
			ImageView icon = (ImageView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuImageViewListItem);
			// Every feature but id 16 has a menu icon.
			assertEquals(config.features[i].id != 16, icon.getDrawable() != null);
		}
		// the action bar's home icon opens the menu; a tap on the page shown only closes it
		Fragment home = page(a);
		((View) a.findViewById(android.R.id.home).getParent().getParent()).performClick();
		assertTrue(menu.isShown());
		// Tapping feature 1 while the menu is open only closes the menu, so the same home fragment
		// stays.
		openMenuFeature(a, 1);
		assertFalse(menu.isShown());
		assertSame(home, page(a));

		openMenuFeature(a, 14);
		a.recreate();
		idle(1000);
		// After recreate the static fragmentManager gives the restored fragment, whose activity is
		// the new MainActivity.
		Fragment restored = MainActivity.fragmentManager.findFragmentById(R.id.content_frame);
		MainActivity again = (MainActivity) restored.getActivity();
		assertTrue(restored instanceof EventFragment);
		assertEquals("fragment_events", restored.getTag());
		// Back from events returns to home; back on home then finishes the activity.
		again.onBackPressed();
		idle(1000);
		assertTrue(page(again) instanceof HomeFragment);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	/** ListMenuFragment's id to page mapping, tapped through the French rows. */
	@Test
	@Config(qualifiers = "fr")
	public void frenchRowsOpenThePageOfTheirId() {
		// Indexed by feature id: null marks ids whose tap keeps the current page, any other name
		// gives the tag fragment_ plus that name.
		String[] pages = { null, "home", "news", "blog", "photos", "videos", "careers", "contact", "presentations",
				"stocks", "rss", "executives_info", null, null, "events", "library", null, "merchandise", "good_reads",
				"newsletter", "exclusive_content", "facebook", null, "events_web", "feedback_web_view",
				"contact_map_view", "daily_need", "nutritional_information", "instagram_web_view", "about_us",
				"join_the_crew_web_view", "gift_card_view" };
		MainActivity a = start();
		ListView menu = (ListView) a.findViewById(R.id.menuListViewSlideMenu);
		for (int i = 0; i < menu.getCount(); i++) {
			ConfigModel.Feature feature = config.features[i];
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(feature.label.fr, text(row, R.id.menuTextViewListItem));
			Fragment before = page(a);
			menu.performItemClick(row, i, i);
			idle(1000);
			Fragment after = page(a);
			if (pages[feature.id] == null) {
				assertSame(before, after);
			} else {
				assertEquals("fragment_" + pages[feature.id], after.getTag());
				assertEquals(after.getTag(), MainActivity.currentTag);
			}
		}
	}

	@Test
	public void homeTilesShowParseLinesAndWhatPagesCached() {
		// homeModel is cleared so the tiles load anew on start.
		homeModel = null;
		MainActivity a = start();
		waitFor(() -> text(row(a, 3), R.id.homeTextViewLeftBottom).equals("Watch the latest videos"));
		PreferenceStorage prefs = new PreferenceStorage(a);
		// Pairs of feature id and preference key: opening each page caches its data, which the
		// home tiles read later.
		int[][] pages = { { 3, R.string.blog_data_key }, { 4, R.string.photos_data_key },
				{ 6, R.string.careers_data_key }, { 9, R.string.stocks_data_key } };
		for (int[] p : pages) {
			openMenuFeature(a, p[0]);
			waitFor(() -> prefs.getData(a.getString(p[1]), "").length() > 0);
		}
		// Back on home the tiles are rebuilt from those caches, so the careers tile shows a job
		// title and the stocks tile a price and change.
		a.onBackPressed();
		waitFor(() -> text(row(a, 5), R.id.homeTextViewLeftBottom).equals("Line Cook"));
		assertEquals("The story of our classic burger Classic burger",
				text(row(a, 2), R.id.homeTextViewLeftBottom, R.id.homeTextViewRightBottom));
		// The tile shows the change without its sign.
		assertEquals("$10.30 0.11", text(row(a, 3), PRICE, CHANGE));
		row(a, 5).findViewById(R.id.homeImageButtonLeft).performClick();
		idle(1000);
		assertTrue(page(a) instanceof CareersFragment);
	}

	@Test
	public void tilesSortByPositionTwoToARow() {
		MainActivity a = start();
		ConfigModel.Dashboard[] dashboard = config.dashboard;
		try {
			// Gson reads these unquoted names; tiles sort by position, News 10, Careers 20, Stocks
			// 30, two to a row, so three tiles fill two rows and the right half of the last row is
			// invisible.
			config.dashboard = new Gson().fromJson("[{feature:9,position:30},{feature:2,position:10},"
					+ "{feature:6,position:20}]", ConfigModel.Dashboard[].class);
			((HomeFragment) page(a)).startTask();
			waitFor(() -> ((ListView) a.findViewById(R.id.homeListView)).getCount() == 2);
			View first = row(a, 0);
			View last = row(a, 1);
			assertEquals(" News   Careers  Stocks ", text(first, R.id.homeTextViewLeftTop, R.id.homeTextViewRightTop)
					+ " " + text(last, R.id.homeTextViewLeftTop));
			assertEquals(View.INVISIBLE, last.findViewById(R.id.homeRelativeLayoutRight).getVisibility());

			// An empty dashboard gives no rows at all.
			config.dashboard = new ConfigModel.Dashboard[0];
			((HomeFragment) page(a)).startTask();
			waitFor(() -> ((ListView) a.findViewById(R.id.homeListView)).getCount() == 0);
		} finally {
			config.dashboard = dashboard;
		}
	}

	@Test
	public void localeChangeFinishesMain() {
		MainActivity a = start();
		Intent changed = new Intent(Intent.ACTION_LOCALE_CHANGED);
		// the system hands the receiver the activity that registered it (Robolectric would not)
		for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only the activity's own receiver for the locale action gets the broadcast.
			if (r.broadcastReceiver == a.mReceiver && r.intentFilter.hasAction(changed.getAction())) {
				r.broadcastReceiver.onReceive(a, changed);
			}
		}
		assertTrue(a.isFinishing());
	}

	static MainActivity openStocks() {
		MainActivity a = start();
		openMenuFeature(a, 9);
		// Waits for a price and for the fragment's task to finish, so later clicks do not overlap
		// the first load.
		waitFor(() -> text(page(a).getView(), R.id.stocksTextViewCurrentPrice).startsWith("$")
				&& ((StocksFragment) page(a)).task.getStatus() == AsyncTask.Status.FINISHED);
		return a;
	}

	@Test
	public void stocksPageShowsQuoteLoadsChartsAndRefreshes() {
		MainActivity a = openStocks();
		View page = page(a).getView();
		int red = a.getResources().getColor(R.color.stocks_red_color);
		assertEquals("REX.TO $10.30 0.11 $10.41 $10.44 96347", text(page, R.id.stocksTextViewCompanyTicker,
				R.id.stocksTextViewCurrentPrice, R.id.stocksTextViewPriceDiff, R.id.stocksTextViewClosePrice,
				R.id.stocksTextViewOpenPrice, R.id.stocksTextViewVolume));
		// A fall paints price and change red and shows the down arrow.
		assertEquals(red + " " + red, color(page, R.id.stocksTextViewCurrentPrice) + " " + color(page, R.id.stocksTextViewPriceDiff));
		assertEquals(R.drawable.stocks_down, resId(page, R.id.stocksImageViewArrow));
		// Two-digit 12-hour hour, am or pm, short month name, day without a leading zero, comma,
		// four-digit year.
		assertTrue(text(page, R.id.stocksTextViewUpdatedTime, R.id.stocksTextViewUpdatedDate)
				.matches("Updated: (0[1-9]|1[0-2]):[0-5][0-9][ap]m [A-Z][a-z]{2} [1-9][0-9]?,[0-9]{4}"));

		ImageView graph = (ImageView) page.findViewById(R.id.stocksImageViewGraph);
		waitFor(() -> graph.getDrawable() instanceof BitmapDrawable);
		Object oneDay = graph.getDrawable();
		// The 5d button swaps in a new chart bitmap and takes the selected background.
		page.findViewById(R.id.StocksTextView5d).performClick();
		waitFor(() -> graph.getDrawable() instanceof BitmapDrawable && graph.getDrawable() != oneDay);
		assertNotEquals(R.drawable.image_not_available, resId(page, R.id.stocksImageViewGraph));
		assertEquals(R.drawable.stocks_graph_selected_button, resId(page, R.id.StocksTextView5d));

		// The refreshing toast shows at once; the updated toast follows when the fetch ends.
		page.findViewById(R.id.stocksButtonRefresh).performClick();
		assertEquals(a.getString(R.string.string_refreshing), ShadowToast.getTextOfLatestToast());
		waitFor(() -> a.getString(R.string.string_data_updated).equals(ShadowToast.getTextOfLatestToast()));

		// After recreate the page shows the same price and its chart buttons still work.
		MainActivity again = recreate(a);
		waitFor(() -> text(page(again).getView(), R.id.stocksTextViewCurrentPrice).equals("$10.30"));
		page(again).getView().findViewById(R.id.StocksTextView1m).performClick();
		assertEquals(R.drawable.stocks_graph_selected_button, resId(page(again).getView(), R.id.StocksTextView1m));
	}

	/** The first share signs in (its secret lands under key), the second goes through. */
	static void shareSignedIn(MainActivity a, int button, String key) throws Exception {
		// The first click starts the sign-in, signIn completes it and saves the secret under key,
		// and the second click shares.
		shadowOf(a).clickMenuItem(button);
		signIn(a, key);
		shadowOf(a).clickMenuItem(button);
	}

	@Test
	public void stocksSharesCarryNamePriceChangeAndQuoteUrl() throws Exception {
		MainActivity.redirect_current = 0; // left by other tests' sign-ins
		MainActivity a = openStocks();
		// Shares carry the change with its sign, unlike the home tile.
		String quote = "Price: $10.30\nChange: -0.11\n";
		String url = "http://finance.yahoo.com/q?s=REX.TO";
		shadowOf(a).clickMenuItem(R.id.emailShareButton);
		Intent mail = mail(a);
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		assertTrue(subject.startsWith("Restaurant Example Brands Inc."));
		assertEquals(quote + "URL: " + url, mail.getStringExtra(Intent.EXTRA_TEXT));

		int posts = Facebook.feedPosts.size();
		shadowOf(a).clickMenuItem(R.id.facebookShareButton);
		waitFor(() -> Facebook.feedPosts.size() > posts);
		Bundle post = Facebook.feedPosts.get(posts);
		// The Facebook post splits subject, quote and URL into name, description and link.
		assertEquals(subject + quote + url, post.getString("name") + post.getString("description") + post.getString("link"));

		shareSignedIn(a, R.id.twitterShareButton, OAuth.OAUTH_TOKEN_SECRET);
		// Twitter opens a dialog whose text box is prefilled with subject, a newline, the quote
		// and the URL.
		View tweet = dialog().findViewById(android.R.id.content);
		assertEquals(subject + "\n" + quote + "URL: " + url, text(tweet, R.id.customDialogTwitterEditText));

		shareSignedIn(a, R.id.linkedInShareButton, LinkedInConstants.CONSUMER_SECRET);
		assertEquals(a.getString(R.string.string_post_successful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void periodicStocksFetchRefreshesHomeTile() {
		MainActivity a = start();
		waitFor(() -> row(a, 3) != null);
		assertEquals("N/A", text(row(a, 3), PRICE));
		// none while the app is in the background; they go on when it comes back
		AppRunner.main.pause().stop();
		waitFor(() -> false, 500);
		// A next scheduled time of zero means nothing waits on the main looper, so no fetch is
		// pending while stopped.
		assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		AppRunner.main.restart().resume();
		// Idling for one config.stocks.timeout lets the next periodic fetch run.
		idle(config.stocks.timeout);
		waitFor(() -> text(row(a, 3), PRICE).equals("$10.30"));
	}

	/** Stocks tile: sign dropped, colour, arrow, null label; 12-hour time text. */
	@Test
	public void stocksSignColourAndTimeRules() {
		MainActivity a = start();
		int red = a.getResources().getColor(R.color.stocks_red_color);
		// Each case: change and price as JSON literals, expected price and change text, price
		// colour, change colour, arrow; a null skips that check. A '+0.25' change shows 0.25 in
		// green with the up arrow, and null values show N/A.
		Object[][] cases = { { "'+0.25'", "'10.30'", "$10.30 0.25", Color.GREEN, Color.GREEN, R.drawable.stocks_up },
				{ "'-0.40'", "'9.90'", "$9.90 0.40", red, red, R.drawable.stocks_down },
				{ "'0.00'", "'9.80'", "$9.80 0.00", Color.WHITE, Color.WHITE, null },
				{ "null", "null", "N/A N/A", Color.WHITE, null, null } };
		for (Object[] c : cases) {
			new PreferenceStorage(a).saveData(a.getString(R.string.stocks_data_key), "[{query:{results:"
					+ "{quote:{Change:" + c[0] + ",LastTradePriceOnly:" + c[1] + "}}},date:'Jun 7,2013',time:'04:00pm'}]");
			((HomeFragment) page(a)).startTask();
			waitFor(() -> c[2].equals(text(row(a, 3), PRICE, CHANGE)));
			View tile = row(a, 3);
			assertEquals(c[3], color(tile, PRICE));
			if (c[4] != null) {
				assertEquals(c[4], color(tile, CHANGE));
			}
			if (c[5] != null) {
				assertEquals(c[5], resId(tile, R.id.homeStocksImageViewArrowRight));
			}
		}
		// a cut-off cache: the tiles still come
		ListView list = (ListView) a.findViewById(R.id.homeListView);
		Object shown = list.getAdapter();
		// A cut-off cache cannot be parsed, yet the tiles still come, with N/A for price and
		// change.
		new PreferenceStorage(a).saveData(a.getString(R.string.stocks_data_key), "[{query:{results:");
		((HomeFragment) page(a)).startTask();
		waitFor(() -> list.getAdapter() != shown);
		assertEquals("N/A N/A", text(row(a, 3), PRICE, CHANGE));
		// a price without its change, on either side of a row
		HomeTileModel priceOnly = new HomeTileModel();
		priceOnly.id = 9;
		priceOnly.stocksPrice = "10.30";
		// The same tile on both sides of row 0 checks the left and right price views.
		View row = new HomeAdapter(a, new java.util.ArrayList<HomeTileModel>(java.util.Arrays.asList(priceOnly, priceOnly)), 100, true).getView(0, null, null);
		assertEquals("$10.30 N/A $10.30 N/A", text(row, R.id.homeStocksTextViewCurrentPriceLeft,
				R.id.homeStocksTextViewPriceDiffLeft, PRICE, CHANGE));
		assertEquals(Color.WHITE, color(row, PRICE));
		StocksFragment stocks = new StocksFragment(a);
		// Pairs of UTC input and expected text: 00:07 becomes 12:07am, 12:00 becomes 12:00pm and
		// 14:05 becomes 02:05pm.
		String[] times = { "2013-06-07T00:07:00Z", "12:07am", "2013-06-07T09:30:00Z", "09:30am",
				"2013-06-07T12:00:00Z", "12:00pm", "2013-12-25T14:05:00Z", "02:05pm" };
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC")); // the phone's zone
		try {
			for (int i = 0; i < times.length; i += 2) {
				stocks.updateStocksTime(times[i]);
				assertEquals(times[i + 1], stocks.timeStr);
			}
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		// dateStr holds the date of the last call, as short month, day, comma and year.
		assertEquals("Dec 25,2013", stocks.dateStr);
	}
}
