/*
 * Robolectric tests that drive the running app to share content: the Facebook feed dialog after
 * the session has run out, the LinkedIn OAuth sign-in and post from a blog detail screen, the mail
 * chooser with and without a recipient, and the handling of OAuth callbacks in
 * MainActivity.onNewIntent. Each test starts the app through AppRunner, opens a feature by its
 * menu id, clicks an action-bar menu item, then waits for a toast, a recorded feed post or a
 * started activity. Facebook.feedPosts, the tracker's hit list and MainPoster.prefs carry over
 * between tests, so counts are taken before a click and only later entries are checked.
 * MainActivity.redirect_current is static and is set back to 0 wherever a test changes it.
 */
package com.tortenix.optimusmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.LinkedInConstants;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

import oauth.signpost.basic.DefaultOAuthConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Sharing through Facebook, LinkedIn and email, from the screens that offer it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Waits until the inner ListView of the pull-to-refresh list has an adapter with more than two
	 * rows, so callers can click a real item; the id must name a PullToRefreshListView or the cast
	 * fails.
	 */
	private static ListView list(Activity activity, int id) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/**
	 * A null active network makes the app's connectivity check see no network for the rest of the
	 * test.
	 */
	private static void offline(Activity activity) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void facebookSignsInThenPostsFromPageMenu() {
		MainActivity activity = AppRunner.start();
		FacebookData.facebook.setAccessExpires(1); // the session of an earlier run has run out
		AppRunner.openMenuFeature(activity, 29);
		// The post list keeps posts from earlier tests, so the size is taken first and the new
		// post is the entry at that index.
		int before = Facebook.feedPosts.size();
		shadowOf(activity).clickMenuItem(R.id.facebookShareButton);
		AppRunner.waitFor(() -> Facebook.feedPosts.size() > before);
		Bundle post = Facebook.feedPosts.get(before);
		assertTrue(FacebookData.facebook.isSessionValid());
		assertEquals(GenericConstants.config.aboutUsView.shareUrl, post.getString("link"));
		assertEquals(activity.getString(R.string.fb_feed_successful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookErrorShowsFailureAndOfflineDoesNothing() {
		MainActivity activity = AppRunner.start();
		FacebookData.facebook.setAccessExpires(1);
		AppRunner.openMenuFeature(activity, 29);
		int before = Facebook.feedPosts.size();
		ShadowToast.reset();
		// the connection drops while the sign-in runs: the feed dialog fails
		shadowOf(activity).clickMenuItem(R.id.facebookShareButton);
		// Going offline only after the click lets the sign-in begin while online, so the toast
		// comes from the failed feed dialog and not from the network check.
		offline(activity);
		AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.fb_feed_unsuccessful), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The session is made stale again so the second click also needs a sign-in; being offline
		// stops it first, so the post count and the invalid session both stay as they were.
		FacebookData.facebook.setAccessExpires(1);
		shadowOf(activity).clickMenuItem(R.id.facebookShareButton);
		// The condition never holds, so this only gives the click time to act before the latest
		// toast is read.
		AppRunner.waitFor(() -> false, 500);
		assertEquals(activity.getString(R.string.NetworkNotAvaliable), ShadowToast.getTextOfLatestToast());
		assertEquals(before, Facebook.feedPosts.size());
		assertTrue(!FacebookData.facebook.isSessionValid());
	}

	/** The Share_content label: the link, else the picture, else Custom_Share. */
	@Test
	public void facebookContentLabelIsLinkThenPictureThenCustomShare() {
		MainActivity activity = AppRunner.start();
		MainPoster poster = new MainPoster(activity);
		poster.shareViaFacebook("n", null, null, "http://l.example/", "http://p.example/i.png");
		assertEquals("http://l.example/", lastLabel());
		poster.shareViaFacebook("n", null, null, null, "http://p.example/i.png");
		assertEquals("http://p.example/i.png", lastLabel());
		poster.shareViaFacebook("n", null, null, null, null);
		assertEquals("Custom_Share", lastLabel());
	}

	private static String lastLabel() {
		// The tracker's private hit list is read by reflection; the last hit is the event just
		// sent, and its fields hold category, action and label in that order, so the label is at
		// index 2.
		List<?> hits = ReflectionHelpers.getField(EasyTracker.getTracker(), "mHits");
		String[] event = ReflectionHelpers.getField(hits.get(hits.size() - 1), "fields");
		assertEquals("Share_content", event[0]);
		assertEquals("Facebook_Share", event[1]);
		return event[2];
	}

	@Test
	public void linkedInSignsInThenPostsFromTheReopenedBlogPost() throws Exception {
		MainActivity activity = AppRunner.start();
		AppRunner.openMenuFeature(activity, 3);
		ListView blog = list(activity, R.id.blogListViewPullToRefresh);
		// Clicking a blog row opens BlogDetail, whose intent carries the title and url extras that
		// are later matched against what LinkedIn stored.
		blog.getAdapter().getView(1, null, blog).performClick();
		BlogDetail detail = AppRunner.open(activity, BlogDetail.class);
		Intent open = detail.getIntent();
		shadowOf(detail).clickMenuItem(R.id.linkedInShareButton);
		// With no LinkedIn token saved, the first share only asks for a login and starts the OAuth
		// flow.
		assertEquals(activity.getString(R.string.string_please_login), ShadowToast.getTextOfLatestToast());
		// The callback URI must carry the LinkedIn scheme, the one onNewIntent accepts for the
		// token exchange.
		Uri callback = AppRunner.followSignIn(detail);
		assertEquals(LinkedInConstants.OAUTH_CALLBACK_SCHEME, callback.getScheme());
		// The token exchange runs in the background; a saved secret longer than one character
		// marks it as done.
		AppRunner.waitFor(() -> MainPoster.prefs.getData(LinkedInConstants.CONSUMER_SECRET, "").length() > 1);
		String token = MainPoster.prefs.getData(LinkedInConstants.CONSUMER_KEY, "");

		// the redirect reopens the post, whose share now goes out
		detail = AppRunner.open(activity, BlogDetail.class);
		shadowOf(detail).clickMenuItem(R.id.linkedInShareButton);
		assertEquals(activity.getString(R.string.string_post_successful), ShadowToast.getTextOfLatestToast());

		// the member's own shares, as the stub server stored them
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(LinkedInConstants.CONSUMER_KEY,
				LinkedInConstants.CONSUMER_SECRET);
		// The app's consumer key and secret plus the saved token and secret sign a request for the
		// member's own updates, so the test reads back what the share actually sent.
		consumer.setTokenWithSecret(token, MainPoster.prefs.getData(LinkedInConstants.CONSUMER_SECRET, ""));
		HttpURLConnection updates = (HttpURLConnection) new URL(
				"https://api.linkedin.com/v1/people/~/network/updates?scope=self").openConnection();
		consumer.sign(updates);
		String xml = new String(updates.getInputStream().readAllBytes(), "UTF-8");
		// The whole XML is passed as the failure message so a mismatch shows the full response.
		assertTrue(xml, xml.contains("<title>" + open.getStringExtra("title") + "</title>"));
		assertTrue(xml, xml.contains("<submitted-url>" + open.getStringExtra("url") + "</submitted-url>"));

		// a token LinkedIn no longer takes: the share fails and a new sign-in starts
		MainPoster.prefs.saveData(LinkedInConstants.CONSUMER_KEY, "expired-token");
		shadowOf(detail).clickMenuItem(R.id.linkedInShareButton);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.string_login_failed)));
		assertEquals("www.linkedin.com", AppRunner.next(detail).getData().getHost());
	}

	@Test
	public void emailOpensTheMailChooserWithRecipientWhereGiven() {
		MainActivity activity = AppRunner.start();
		AppRunner.openMenuFeature(activity, 29);
		shadowOf(activity).clickMenuItem(R.id.emailShareButton);
		// Feature 29's mail carries the share URL and no recipient, which is why EXTRA_EMAIL is
		// null here.
		Intent mail = AppRunner.mail(activity);
		assertEquals(activity.getString(R.string.contact_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(GenericConstants.config.aboutUsView.shareUrl, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		AppRunner.openMenuFeature(activity, 7);
		// Feature 7 lists contact details; the first entry's address is found on screen by its
		// text.
		String address = GenericConstants.config.contact.details[0].contactEmail;
		View view = find(activity.getWindow().getDecorView(), address);
		// The TextView itself may carry no click listener, so the walk climbs to the nearest
		// ancestor that has one.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		assertArrayEquals(new String[] { address }, AppRunner.mail(activity).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals the given string; it
	 * returns the first match in child order, or null when none matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// The instanceof test in the loop condition ends the loop at once for plain views, which
		// have no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Only the two OAuth schemes start the token exchange; the redirect reopens the screen. */
	@Test
	public void newIntentChecksSchemeAndRedirects() {
		MainActivity activity = AppRunner.start();
		// With redirect_current at 0 no redirect screen is started, so the first part checks only
		// the scheme handling.
		MainActivity.redirect_current = 0;
		ShadowToast.reset();
		// An http URI, even with oauth_token in it, is not an OAuth scheme: no toast and no
		// started activity follow.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.example/?oauth_token=t")));
		AppRunner.waitFor(() -> false, 500);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A LinkedIn callback that carries oauth_problem ends in the login-failed toast.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x-oauthflow-linkedin://callback?oauth_problem=user_refused")));
		AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.string_login_failed), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The Twitter scheme is handled as well; the test only waits for it to show some toast.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x-oauthflow-twitter://callback?denied=t")));
		AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);

		Class<?>[] screens = { BlogDetail.class, VideoDetailActivity.class,
				PhotoEnlargedActivity.class, CareersDetailActivity.class, RSSDetailActivity.class };
		// redirect_current 1 to 5 maps in order onto the screens array, so screens[redirect - 1]
		// is the activity a plain intent must start.
		for (int redirect = 1; redirect <= 5; redirect++) {
			MainActivity.redirect_current = redirect;
			activity.onNewIntent(new Intent());
			assertEquals(screens[redirect - 1].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// The field is static, so it is reset here to keep it out of later tests.
		MainActivity.redirect_current = 0;
	}
}
