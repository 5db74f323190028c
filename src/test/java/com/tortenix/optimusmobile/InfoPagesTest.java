/*
 * Tests the careers page (menu feature 6), the contact cards and feedback form (feature 7), the
 * about page (feature 29) and the analysts page. Every test stores its activity in the static
 * main, which the helpers read. main must be set first, through AppRunner.start or feedback().
 * texts() flattens a view tree into "/text" pieces and rows() joins list rows with ";", so whole
 * pages are checked with single string comparisons. Static config, configV5 and the default Locale
 * are changed in some tests and always restored in finally.
 */
package com.tortenix.optimusmobile;

import static org.junit.Assert.*;
import static com.tortenix.optimusmobile.AppRunner.waitFor;
import static com.tortenix.optimusmobile.model.GenericConstants.config;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.shownToastCount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.*;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import oauth.signpost.OAuth;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	/**
	 * Read by find, to, body and toasts; it is reassigned after a recreate so they reach the new
	 * activity.
	 */
	private static MainActivity main;

	@Test
	public void careersTabsKeepTabOnRefreshAndFeedHomeTile() {
		main = AppRunner.start();
		PullToRefreshListView list = careers();
		ListView jobs = list.getRefreshableView();
		// The first tab lists the four Vancouver jobs from the stub data.
		assertEquals("/Line Cook/Vancouver;/Restaurant Manager/Vancouver;/Server/Vancouver;/Dishwasher/Vancouver;", rows(jobs));
		find(R.id.careersButtonIndiaJobs).performClick();
		String india = "/Assistant Manager/Calgary;/Line Cook/Edmonton;/Host/Kelowna;";
		// The second tab shows the jobs in the other cities.
		assertEquals(india, rows(jobs));

		pull(list);
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
		// The tab chosen before the refresh is still shown after it.
		assertEquals(india, rows(jobs));

		main.onBackPressed();
		// Back at home, a home list row is filled from the careers data.
		waitFor(() -> rows((ListView) find(R.id.homeListView)).contains("/Line Cook/"));
	}

	@Test
	public void careersCitySplitIgnoresCaseAndEmptyTabGetsOneRow() {
		main = AppRunner.start();
		// The cache is written before the page opens, so the page shows this data. The two cities
		// differ only in case and both land in the first tab.
		new PreferenceStorage(main).saveData(main.getString(R.string.careers_data_key),
				"[{\"jobs\":[{\"jobTitle\":\"Cook\",\"jobCity\":\"VANCOUVER\"},{\"jobTitle\":\"Host\",\"jobCity\":\"vancouver\"}]}]");
		ListView jobs = careers().getRefreshableView();
		assertEquals("/Cook/VANCOUVER;/Host/vancouver;", rows(jobs));
		find(R.id.careersButtonIndiaJobs).performClick();
		// An empty tab gets one row with string_no_jobs and an empty second text, hence "/;" at
		// its end.
		assertEquals("/" + main.getString(R.string.string_no_jobs) + "/;", rows(jobs));
		// performClick returns false because the row has no click listener.
		assertFalse(jobs.getAdapter().getView(1, null, null).performClick());
	}

	@Test
	public void careerRowOpensDetailWhoseSharesWork() throws Exception {
		main = AppRunner.start();
		((ViewGroup) careers().getRefreshableView()).getChildAt(2).performClick();
		String url = "http://www.restaurant.example/careers/restaurant-manager-vancouver.html";
		CareersDetailActivity detail = detail(url);

		shadowOf(detail).clickMenuItem(R.id.emailShareButton);
		assertEquals(url, body(detail));

		// not signed in to Twitter: the sign-in comes back to MainActivity, which reopens the job
		shadowOf(detail).clickMenuItem(R.id.twitterShareButton);
		AppRunner.signIn(detail, OAuth.OAUTH_TOKEN);
		detail(url);
		// Puts the static field back to 0 after the sign-in round trip.
		MainActivity.redirect_current = 0;
	}

	@Test
	public void contactCardsMapMailPhoneDirectionsAndShare() {
		main = AppRunner.start();
		AppRunner.openMenuFeature(main, 7);
		ViewGroup cards = (ViewGroup) find(R.id.contactsFragmentLinearLayoutMainParent);
		// One card for each configured contact.
		assertEquals(config.getContact().getDetails().length, cards.getChildCount());
		ViewGroup card = (ViewGroup) cards.getChildAt(0);
		assertTrue(texts(card).startsWith("/Head Office/info@restaurant.example/(604) 555-0100/100 Example"));

		// the map page, once loaded, is centred on the card's place
		WebView map = (WebView) ((ViewGroup) card.getChildAt(1)).getChildAt(0);
		String page = main.getString(R.string.path_of_simple_map);
		assertEquals(page, shadowOf(map).getLastLoadedUrl());
		// onPageFinished is called directly here. The client then loads javascript:centerAt with
		// the card's coordinates.
		shadowOf(map).getWebViewClient().onPageFinished(map, page);
		assertEquals("javascript:centerAt(49.2827,-123.1207)", shadowOf(map).getLastLoadedUrl());
		// its view made again, as when it comes back from the back stack, loads its maps again
		android.support.v4.app.FragmentManager pages = main.getSupportFragmentManager();
		android.support.v4.app.Fragment contacts = pages.findFragmentById(R.id.contactMainContact);
		// Detaching and attaching the fragment destroys and rebuilds its view, as a return from
		// the back stack does.
		pages.beginTransaction().detach(contacts).commit();
		pages.executePendingTransactions();
		pages.beginTransaction().attach(contacts).commit();
		pages.executePendingTransactions();
		ViewGroup again = (ViewGroup) ((ViewGroup) contacts.getView().findViewById(R.id.contactsFragmentLinearLayoutMainParent)).getChildAt(0);
		assertEquals(page, shadowOf((WebView) ((ViewGroup) again.getChildAt(1)).getChildAt(0)).getLastLoadedUrl());

		card.getChildAt(2).performClick();
		assertEquals("info@restaurant.example", to(main));
		card.getChildAt(3).performClick();
		// Card child 2 mails and child 3 dials; the number keeps digits only, so "(604) 555-0100"
		// becomes "tel:6045550100".
		Intent dial = AppRunner.next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6045550100", dial.getDataString());

		card.getChildAt(4).performClick(); // no fix yet: no directions
		assertNull(shadowOf(main).getNextStartedActivity());
		LocationManager places = (LocationManager) main.getSystemService(Activity.LOCATION_SERVICE);
		// getBestProvider with enabledOnly false always names a provider, so the fix can be
		// simulated on it.
		Location here = new Location(places.getBestProvider(new Criteria(), false));
		here.setLatitude(49.25);
		here.setLongitude(-123.5);
		shadowOf(places).simulateLocation(here);
		card.getChildAt(4).performClick();
		String route = AppRunner.next(main).getDataString();
		// startsWith lets the destination longitude carry more digits after -123.12.
		assertTrue(route, route.startsWith("http://maps.google.com/maps?saddr=49.25,-123.5&daddr=49.2827,-123.12"));

		shadowOf(main).clickMenuItem(R.id.emailShareButton);
		assertEquals(config.contact.url, body(main));

		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRENCH);
			// The contact button rebuilds the cards in the new default locale.
			find(R.id.contactMainBtnContact).performClick();
			idleMainLooper();
			assertTrue(texts(find(R.id.contactsFragmentLinearLayoutMainParent)).startsWith("/Siège social/"));
		} finally {
			Locale.setDefault(before);
		}

		// a contact without a label gets its card and rows, and the contacts after it theirs
		ConfigModel.Contact.ContactDetails[] details = config.contact.details;
		// A contact with only an email gives a card whose single text is that email.
		ConfigModel.Contact.ContactDetails shop = new ConfigModel.Contact.ContactDetails();
		shop.contactEmail = "shop@restaurant.example";
		// The shop is put first, so its card is child 0 and the configured contacts follow.
		config.contact.details = java.util.stream.Stream.concat(java.util.stream.Stream.of(shop),
				java.util.Arrays.stream(details)).toArray(ConfigModel.Contact.ContactDetails[]::new);
		try {
			find(R.id.contactMainBtnContact).performClick();
			idleMainLooper();
			ViewGroup all = (ViewGroup) find(R.id.contactsFragmentLinearLayoutMainParent);
			assertEquals(details.length + 1, all.getChildCount());
			assertEquals("/shop@restaurant.example", texts(all.getChildAt(0)));
		} finally {
			config.contact.details = details;
		}
	}

	@Test
	public void feedbackFormMarksEmptyFieldsAndMailsCompleteForm() {
		feedback();
		EditText[] f = fields();
		send();
		// An empty send marks all four fields, toasts once and starts no mail.
		assertTrue(red(f[0]) && red(f[1]) && red(f[2]) && red(f[3]));
		toasts(1, R.string.contact_empty_fields_error_message);
		assertNull(shadowOf(main).getNextStartedActivity());

		String[] texts = { "Ana", "Lee", "Great fries", "ana.lee@mail.example" };
		for (int i = 0; i < 4; i++) {
			f[i].setText(texts[i]);
			// Typing clears the mark at once, before any send.
			assertFalse(red(f[i]));
		}
		send();
		Intent mail = AppRunner.mail(main);
		assertEquals(config.feedback.email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject is the configured prefix with the first and last names joined by a space.
		assertEquals(config.feedback.subject + "Ana Lee", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Name: Ana Lee\nEmail: ana.lee@mail.example\nFeedback: Great fries", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackValidationOrderAndEmailPattern() {
		feedback();
		EditText[] f = fields();
		f[0].setText("Ana");
		f[2].setText("Hi");
		f[3].setText("ana@mail");
		send();
		// Empty fields are reported before the address is checked, so "ana@mail" is marked but the
		// toast is still the empty-fields one.
		assertTrue(!red(f[0]) && red(f[1]) && !red(f[2]) && red(f[3]));
		toasts(1, R.string.contact_empty_fields_error_message);
		f[1].setText("Lee");
		send();
		// Once all fields are filled, the second toast is the address error.
		toasts(2, R.string.contact_email_error_message);

		// typing checks the pattern; "!" marks a malformed address
		for (String email : "a.b-c@x-y.example,o'neil+1@x.co.example,!a@b,!a b@x.example,!@x.example,!a@x.".split(",")) {
			// Drops the leading "!" that marks an address expected to be rejected.
			f[3].setText(email.substring(email.startsWith("!") ? 1 : 0));
			// The address is the assertion message, so a failure names it.
			assertEquals(email, email.startsWith("!"), red(f[3]));
		}
	}

	@Test
	public void aboutShowsContentOpensVideoAndShares() {
		main = AppRunner.start();
		AppRunner.openMenuFeature(main, 29);
		ConfigModel.AboutUsView about = config.aboutUsView;
		assertEquals("/" + about.mContent.title.en + "/" + about.mContent.desc1.en + "/" + about.mContent.desc2.en,
				texts(find(R.id.content_frame)));
		WebView video = (WebView) find(R.id.wvAboutUsVideo);
		assertEquals(about.videoUrl, shadowOf(video).getLastLoadedUrl());

		// One ACTION_DOWN on the video is enough to open it in the browser.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent browser = AppRunner.next(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(about.videoUrl, browser.getDataString());

		shadowOf(main).clickMenuItem(R.id.emailShareButton);
		assertEquals(about.shareUrl, body(main));
	}

	@Test
	public void analystsRowsMailAndMissingDataToasts() {
		main = AppRunner.start();
		main.switchContent(new AnalystsFragment(main), "analysts");
		// Idling runs the fragment transaction so the rows exist.
		idleMainLooper();
		ViewGroup rows = (ViewGroup) find(R.id.analystsFragmentLinearLayoutMain);
		ConfigV5Model.Analysts[] analysts = GenericConstants.configV5.analysts;
		assertEquals(analysts.length, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.analystFragmentListItemLinearLayout).performClick();
		assertEquals(analysts[0].email, to(main));
		View noMail = rows.getChildAt(3);
		// Row 3 has no email, shows "-" and starts nothing when tapped.
		assertEquals("/Independent Research/Riley Chen/-", texts(noMail));
		noMail.findViewById(R.id.analystFragmentListItemLinearLayout).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// brought back by the system, the page still mails
		main = AppRunner.recreate(main);
		((ViewGroup) find(R.id.analystsFragmentLinearLayoutMain)).getChildAt(1)
				.findViewById(R.id.analystFragmentListItemLinearLayout).performClick();
		assertEquals(analysts[1].email, to(main));

		ConfigV5Model loaded = GenericConstants.configV5;
		try {
			// With no configV5 the page toasts data_not_available. With no active network it
			// toasts NetworkNotAvaliable instead, as the second toast of the test.
			GenericConstants.configV5 = null;
			main.switchContent(new AnalystsFragment(main), "no data");
			idleMainLooper();
			toasts(1, R.string.data_not_available);
			shadowOf((ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			main.switchContent(new AnalystsFragment(main), "offline");
			idleMainLooper();
			toasts(2, R.string.NetworkNotAvaliable);
		} finally {
			GenericConstants.configV5 = loaded;
		}
	}

	private static PullToRefreshListView careers() {
		AppRunner.openMenuFeature(main, 6);
		PullToRefreshListView list = (PullToRefreshListView) find(R.id.careersListViewPullToRefresh);
		// Waits until the adapter is set, then idles so pending posts on the main looper run.
		waitFor(() -> list.getRefreshableView().getAdapter() != null);
		idleMainLooper();
		return list;
	}

	/** The texts of a list's rows, headers left out, as /text/text; */
	private static String rows(ListView list) {
		ListAdapter items = list.getAdapter();
		// Unwraps HeaderViewListAdapter so headers and footers stay out of the string.
		if (items instanceof HeaderViewListAdapter) items = ((HeaderViewListAdapter) items).getWrappedAdapter();
		String rows = "";
		// A missing adapter gives an empty string.
		for (int i = 0; items != null && i < items.getCount(); i++) {
			rows += texts(items.getView(i, null, list)) + ";";
		}
		return rows;
	}

	/** A finger pulling the list down from its top, as far as a refresh needs. */
	private static void pull(View list) {
		// Lets 100 ms of main looper time pass before the drag.
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// MOVEs at y 40, 100 … 880 (fifteen of them, each timed at y ms), then UP at 900, a drag
		// of 890 px from the DOWN at 10.
		for (int y = 40; y <= 900; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	private static CareersDetailActivity detail(String url) {
		CareersDetailActivity detail = AppRunner.open(main, CareersDetailActivity.class);
		// Each detail must load the job's page url.
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
		return detail;
	}

	private static void feedback() {
		main = AppRunner.start();
		AppRunner.openMenuFeature(main, 7);
		find(R.id.contactMainBtnFeedback).performClick();
		idleMainLooper();
	}

	private static EditText[] fields() {
		// Order matches f[0] to f[3]: first name, last name, message, email.
		return IntStream.of(R.id.feedbackFragmentEditTextFirstName, R.id.feedbackFragmentEditTextLastName,
				R.id.feedbackFragmentEditTextMessage, R.id.feedbackFragmentEditTextEmail)
				.mapToObj(id -> (EditText) find(id)).toArray(EditText[]::new);
	}

	private static void send() {
		find(R.id.feedbackFragmentButtonSendEmail).performClick();
		idleMainLooper();
	}

	private static boolean red(View field) {
		// Compares the GradientDrawable fill with invalid_fill; a background of another type gives
		// a ClassCastException.
		return ((GradientDrawable) field.getBackground()).getColor().getDefaultColor()
				== field.getResources().getColor(R.color.invalid_fill);
	}

	private static String texts(View view) {
		// Pre-order: a TextView adds "/" and its text, then its children follow; an empty TextView
		// adds a bare "/".
		String texts = view instanceof TextView ? "/" + ((TextView) view).getText() : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	private static View find(int id) {
		return main.findViewById(id);
	}

	private static String to(Activity activity) {
		// The first recipient of the mail intent.
		return AppRunner.mail(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
	}

	private static String body(Activity activity) {
		return AppRunner.mail(activity).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void toasts(int count, int message) {
		// Counts every toast since the test began, so count is cumulative.
		assertEquals(count, shownToastCount());
		assertEquals(main.getString(message), getTextOfLatestToast());
	}
}
