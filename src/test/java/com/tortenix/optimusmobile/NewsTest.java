/*
 * Drives the news feature of a Robolectric-run MainActivity from start to finish. Helpers sign in
 * by writing token pairs into PreferenceStorage, start the app through AppRunner and open a menu
 * feature, then read, scroll, drag and tap the pull-to-refresh list's rows. The list helpers skip
 * the list's first and last positions, and they wait on AppRunner.waitFor until the shown adapter
 * changes before reading rows. Toasts and dialogs are checked through Robolectric shadows. The two
 * tests that print times set the default time zone to UTC and restore it in finally.
 */
package com.tortenix.optimusmobile;

import static com.tortenix.rammp.mrmikes.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.*;
import android.widget.*;

import com.facebook.android.Facebook;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.*;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.utilities.*;
import com.tortenix.rammp.mrmikes.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.*;

/** Issue 5: news from Twitter, the Twitter sign-in, row actions and tweeting. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Arguments alternate key, value, key, value, so the count must be even; an odd count makes
	 * the loop read keyValues[i + 1] past the end of the array.
	 */
	static void store(String... keyValues) {
		PreferenceStorage prefs = new PreferenceStorage(RuntimeEnvironment.getApplication());
		for (int i = 0; i < keyValues.length; i += 2) prefs.saveData(keyValues[i], keyValues[i + 1]);
	}

	/** Starts signed in (stubs/data/twitter/tokens.json) and opens the feature. */
	static MainActivity open(int feature) {
		// The tokens are stored before AppRunner.start so the feature opens already signed in; the
		// signIn test starts without them and has to follow the sign-in flow instead.
		store("oauth_token", "1001-StubGrantedAccessTokenForRestaurantNews",
				"oauth_token_secret", "StubGrantedAccessTokenSecretForRestaurantNews");
		MainActivity a = AppRunner.start();
		AppRunner.openMenuFeature(a, feature);
		return a;
	}

	static PullToRefreshListView ptr(MainActivity a) {
		return (PullToRefreshListView) a.findViewById(newsListViewPullToRefresh);
	}

	static ListView list(MainActivity a) {
		return ptr(a).getRefreshableView();
	}

	/** The rows' texts once the list shows an adapter other than before. */
	static List<String> rows(MainActivity a, Object before) {
		// An adapter that is not identical to before is how callers tell that a reload has
		// finished. Passing null accepts any adapter, while passing the current one waits for a
		// refresh or a page load to swap it.
		AppRunner.waitFor(() -> ptr(a).isShown() && !ptr(a).isRefreshing()
				&& list(a).getAdapter() != before);
		ListView lv = list(a);
		// Each row is built fresh by getView with no recycled view, so rows that are off screen
		// are read too; for a list of 12 positions the loop reads positions 1 to 10, giving 10
		// texts.
		List<String> texts = new ArrayList<>();
		for (int i = 1; i < lv.getCount() - 1; i++) // between a loading header and footer
			texts.add(text(lv.getAdapter().getView(i, null, lv), newsTextViewCollapsedDesc));
		return texts;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	/** The first row whose text starts so, scrolled to and tapped open. */
	static View open(MainActivity a, String start) {
		ListView lv = list(a);
		// rows with null waits until any adapter is shown. The search walks the texts from index 0
		// and throws IndexOutOfBoundsException if no row starts with start; an empty start matches
		// the first row.
		List<String> texts = rows(a, null);
		int p = 0;
		while (!texts.get(p).startsWith(start)) p++;
		// Adding one turns the text index into a list position, because position 0 is the header
		// that rows skips.
		final int pos = p + 1;
		lv.setSelection(pos);
		AppRunner.waitFor(() -> pos >= lv.getFirstVisiblePosition() && pos <= lv.getLastVisiblePosition());
		// getChildAt takes an index among the visible children, so the list position is shifted by
		// the first visible one; for example, position 7 with first visible 4 is child 3. The live
		// child is returned, so later clicks and checks act on the row on screen.
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		click(row, newsLinearLayoutCollapsed);
		return row;
	}

	/** Drags the list by dy pixels: down from its top, up from its bottom. */
	static void pull(MainActivity a, float dy) {
		View v = ptr(a);
		long t = SystemClock.uptimeMillis();
		// A downward drag starts 50 px below the top and an upward one 50 px above the bottom, so
		// the gesture always begins inside the view.
		float y = dy > 0 ? 50 : v.getHeight() - 50;
		// Twelve events 10 ms apart: DOWN at i = 0, MOVE for i = 1 to 10 with each step adding a
		// tenth of dy, and UP at i = 11 at the full offset because Math.min caps the step at 10.
		// With dy 600 from y 50, the finger ends at 650.
		for (int i = 0; i <= 11; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y + dy * Math.min(i, 10) / 10, 0));
	}

	static boolean shows(View v, String text) {
		// Only text views that are shown count, so collapsed or hidden text never matches; the
		// loop then ORs in the result for every child of a ViewGroup.
		boolean found = v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found |= shows(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	static View dialog(int id) {
		// The wait is for a showing dialog that also contains the wanted view, since an earlier
		// dialog may still be the latest one; the root view is returned so callers can find
		// sibling views in the same dialog.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog().findViewById(id).getRootView();
	}

	static void toast(MainActivity a, int string) {
		// ShadowToast.showedToast looks through every toast shown so far in the test, so the wait
		// passes even when a later toast has replaced the wanted one.
		AppRunner.waitFor(() -> ShadowToast.showedToast(a.getString(string)));
	}

	@Test
	public void newsList() throws Exception {
		MainActivity a = open(2);
		List<String> first = rows(a, null);
		assertEquals(10, first.size()); // initCount 5 of each user
		// The first shown row must equal the first tweet in the JSON cache stored under
		// twitter_data_key, and the cache must hold tweets in strictly falling id order.
		JSONArray cache = new JSONArray(new PreferenceStorage(a).getData(a.getString(R.string.twitter_data_key), ""));
		assertEquals(first.get(0), cache.getJSONObject(0).getString("text"));
		for (int i = 1; i < first.size(); i++) // newest first: ids rise with the dates in the stub data
			assertTrue(cache.getJSONObject(i).getLong("id") < cache.getJSONObject(i - 1).getLong("id"));

		// The current adapter is kept so rows can wait for the pull-down refresh to replace it;
		// the refreshed list must show the same texts as before.
		Object before = list(a).getAdapter();
		pull(a, 600);
		toast(a, R.string.string_updating_list);
		assertEquals(first, rows(a, before));

		before = list(a).getAdapter();
		// Scrolling to the last text row comes before the upward drag, which must load more tweets
		// and so make the list longer than the first one.
		list(a).setSelection(first.size());
		AppRunner.waitFor(() -> false, 300);
		pull(a, -600);
		assertTrue(rows(a, before).size() > first.size());

		// After going back, the first tweet's text must still be shown somewhere in the decor
		// view; the last line only builds a NewsAdapter over an empty array and sets it on a new
		// ListView, and it passes as long as neither step throws.
		a.onBackPressed();
		AppRunner.waitFor(() -> shows(a.getWindow().getDecorView(), first.get(0)));
		new ListView(a).setAdapter(new com.tortenix.optimusmobile.presenter.custom.NewsAdapter(a, new TweetModel[0], null));
	}

	@Test
	public void signIn() throws Exception {
		// No tokens are stored, so opening the feature leads into the sign-in flow; its callback
		// scheme is checked, and then the list must load 10 rows.
		MainActivity a = AppRunner.start();
		AppRunner.openMenuFeature(a, 2);
		assertEquals("x-oauthflow-twitter", AppRunner.followSignIn(a).getScheme());
		assertEquals(10, rows(a, null).size());

		// Overwriting the tokens with revoked ones makes the retweet fail, which must toast the
		// please-login string and start the Twitter authorize page.
		store("oauth_token", "1001-Revoked", "oauth_token_secret", "Revoked");
		click(open(a, ""), newsImageButtonShareRetweet);
		toast(a, R.string.string_please_login);
		assertTrue(AppRunner.next(a).getDataString().startsWith("https://api.twitter.com/oauth/authorize?"));
	}

	@Test
	public void rows() {
		// The default time zone is set to UTC so the expanded time prints as a fixed string, and
		// it is restored in finally so later tests see the old zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			MainActivity a = open(2);
			View thanks = open(a, "Thanks @restaurantnews");
			Spanned s = (Spanned) ((TextView) thanks.findViewById(newsTextViewCollapsedDesc)).getText();
			// The collapsed text must carry three URLSpans. The collapsed time counts whole days
			// from now, using the same integer division as the expected value.
			assertEquals(3, s.getSpans(0, s.length(), URLSpan.class).length); // mention, hashtag, link
			long days = (System.currentTimeMillis() - 1370628000000L) / 86400000L; // 2013-06-07T18:00Z
			assertEquals(days + " days ago", text(thanks, newsTextViewCollapsedTime));
			assertEquals("6:00 PM - 7 Jun 2013", text(thanks, newsTextViewExpandedTime));

			// Opening a second row must expand it and collapse the first, so at most one row is
			// expanded at a time; tapping the expanded part collapses it again.
			View other = open(a, "The smoked cheddar burger");
			assertTrue(other.findViewById(newsLinearLayoutExpanded).isShown());
			assertFalse(thanks.findViewById(newsLinearLayoutExpanded).isShown());
			click(other, newsLinearLayoutExpanded);
			assertFalse(other.findViewById(newsLinearLayoutExpanded).isShown());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void replyRetweetFavourite() {
		MainActivity a = open(2);
		View row = open(a, "");
		// The screen name is read before replying because the posted reply is expected to come
		// back as the first row: the screen name, a space and the reply text.
		String screen = text(row, newsTextViewScreenName);
		click(row, newsImageButtonShareReply);
		View reply = dialog(newsEditTextReplyDialog);
		TextView edit = (TextView) reply.findViewById(newsEditTextReplyDialog);
		// The dialog caps the input at 124 characters: setting 200 x characters keeps 124, and the
		// counter then shows 124 minus the text length.
		assertEquals("124", text(reply, newsTextViewReplyDialogWordCount)); // 139 - 14 - 1
		edit.setText("x".repeat(200));
		assertEquals(124, edit.length());
		// nanoTime makes the reply text unique, so the posted row can be told apart from replies
		// posted by earlier runs.
		String answer = "See you on the patio " + System.nanoTime();
		edit.setText(answer);
		assertEquals("" + (124 - answer.length()), text(reply, newsTextViewReplyDialogWordCount));
		click(reply, newsButtonReplyDialogShare);
		toast(a, R.string.string_reply_tweet_success);
		Object before = list(a).getAdapter();
		pull(a, 600);
		assertEquals(screen + " " + answer, rows(a, before).get(0));

		// The new reply row is opened and retweeted, then favourited, and each action is confirmed
		// by its own toast.
		row = open(a, screen + " " + answer);
		click(row, newsImageButtonShareRetweet);
		toast(a, R.string.string_retweet_success);
		click(row, newsImageButtonShareFavorite);
		toast(a, R.string.string_favourite_success);
	}

	@Test
	public void compose() {
		MainActivity a = open(29);
		// The Twitter share menu item opens a compose dialog, prefilled with the share URL from
		// the config's about-us view.
		shadowOf(a).clickMenuItem(twitterShareButton);
		View compose = dialog(customDialogTwitterEditText);
		TextView edit = (TextView) compose.findViewById(customDialogTwitterEditText);
		assertEquals(GenericConstants.config.aboutUsView.shareUrl, edit.getText().toString());

		CustomFragment page = (CustomFragment) a.getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
		// Text longer than 140 characters is cut to 137 characters plus "..", so 141 a characters
		// become 139; text of exactly 140 characters is kept as it is.
		page.poster.shareViaTwitter("a".repeat(141), null, null, null);
		AppRunner.waitFor(() -> edit.getText().toString().equals("a".repeat(137) + ".."));
		page.poster.shareViaTwitter("b".repeat(140), null, null, null);
		AppRunner.waitFor(() -> edit.getText().toString().equals("b".repeat(140)));

		// After sending, opening the news feature must show the sent tweet as the first row.
		String tweet = "Our story " + System.nanoTime();
		edit.setText(tweet);
		click(compose, customDialogTwitterButtonShare);
		toast(a, R.string.string_tweet_sent);
		AppRunner.openMenuFeature(a, 2);
		assertEquals(tweet, rows(a, null).get(0));
	}

	/** Taps the row's share button, then the dialog's row at position; returns the tweet. */
	static String share(MainActivity a, String start, int position) {
		View row = open(a, start);
		click(row, newsImageButtonShare);
		ListView options = (ListView) dialog(newsListViewShareDialog).findViewById(newsListViewShareDialog);
		options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
		return text(row, newsTextViewExpandedDesc);
	}

	@Test
	public void rowShareDialog() throws Exception {
		// The LinkedIn token and secret are stored under the keys the app reads, so sharing to
		// LinkedIn needs no sign-in.
		String token = "stub-granted-linkedin-access-token"; // stubs/data/linkedin/tokens.json
		store("YOUR_LINKEDIN_CONSUMER_KEY", token, "YOUR_LINKEDIN_CONSUMER_SECRET", "xx");
		MainActivity a = open(2);
		String link = "http://www.restaurant.example/blog/story-of-the-classic-burger/";
		// Facebook.feedPosts grows through the test run, so its size beforehand is the offset of
		// the two new posts. The first post must carry the tweet text as name and the blog link,
		// and the second the tweet's status URL.
		int posts = Facebook.feedPosts.size();
		String thanks = share(a, "Thanks @restaurantnews", 0);
		share(a, "The smoked cheddar burger", 0);
		AppRunner.waitFor(() -> Facebook.feedPosts.size() == posts + 2);
		assertEquals(thanks, Facebook.feedPosts.get(posts).getString("name"));
		assertEquals(link, Facebook.feedPosts.get(posts).getString("link"));
		assertEquals("http://twitter.com/restaurantchef/status/332000000000000111", Facebook.feedPosts.get(posts + 1).getString("link"));

		// Option 2 starts a mail intent whose body is the row's tweet text.
		String message = share(a, "The smoked cheddar burger", 2);
		Intent mail = AppRunner.mail(a);
		assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));

		share(a, "Thanks @restaurantnews", 3);
		// The LinkedIn updates are read back with the stored token; the first submitted-url in the
		// reply must be the blog link, so the newest update is the share just made.
		URLConnection shares = new URL("http://api.linkedin.com/v1/people/~/network/updates?scope=self").openConnection();
		shares.setRequestProperty("Authorization", "OAuth oauth_token=\"" + token + "\"");
		String newestFirst = new String(shares.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(newestFirst.indexOf("<submitted-url>"), newestFirst.indexOf("<submitted-url>" + link + "<"));

		// Option 1 opens the reply dialog prefilled with the tweet; its counter shows 140 minus
		// the text length, not the 124 limit used for replies, and sending it toasts tweet sent.
		message = share(a, "The smoked cheddar burger", 1);
		View compose = dialog(newsEditTextReplyDialog);
		assertEquals(message, text(compose, newsEditTextReplyDialog));
		assertEquals("" + (140 - message.length()), text(compose, newsTextViewReplyDialogWordCount));
		click(compose, newsButtonReplyDialogShare);
		toast(a, R.string.string_tweet_sent);
	}

	@Test
	public void datesAndLinkSpans() {
		Context c = RuntimeEnvironment.getApplication();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Date.toString drops the milliseconds and some time passes before getDateDiff reads the
		// clock, so 30 s may read as 30 or 31. The other offsets add one second so that truncation
		// cannot fall below the unit: 61 s gives 1 minute and 7201 s gives 2 hours.
		try { // dates in the stored Date.toString() form
			long now = System.currentTimeMillis();
			assertTrue(Utils.getDateDiff(c, new Date(now - 30000).toString()).matches("3[01] seconds ago"));
			assertEquals("1 minute ago", Utils.getDateDiff(c, new Date(now - 61000).toString()));
			assertEquals("2 hours ago", Utils.getDateDiff(c, new Date(now - 7201000).toString()));
			assertEquals("3 days ago", Utils.getDateDiff(c, new Date(now - 3 * 86400000L - 1000).toString()));
			assertEquals("3:45 PM - 12 Mar 2013", Utils.convertDateToString("Tue Mar 12 15:45:10 UTC 2013"));
		} finally {
			TimeZone.setDefault(zone);
		}

		// Gson fills only the three entity lists. addUrlsToText must link the exact hashtag #food
		// and not the longer #foodie, match @Bob to the screen name bob whatever the case, and
		// link the display URL to its t.co URL.
		TweetModel tweet = new Gson().fromJson("{'hashtagEntities':[{'text':'food'}],'userMentionEntities':"
				+ "[{'screenName':'bob'}],'urlEntities':[{'url':'http://t.co/x','displayURL':'ex.com/x'}]}", TweetModel.class);
		TextView view = new TextView(c);
		view.setText("#foodie #food by @Bob ex.com/x");
		Utils.addUrlsToText(view, tweet);
		Spanned s = (Spanned) view.getText();
		List<String> found = new ArrayList<>();
		for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class))
			found.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)) + " " + span.getURL());
		assertEquals(List.of("#food http://twitter.com/#!/search/%23food", "@Bob http://twitter.com/#!/bob",
				"ex.com/x http://t.co/x"), found);
	}
}
