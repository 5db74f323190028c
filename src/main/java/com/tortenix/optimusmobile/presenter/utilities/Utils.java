/*
 * Collects stateless static helpers used across the app. openConnection serves RssReader, and copy
 * and closeQuietly support copyFile. sortJSONArray builds a new array and leaves its input
 * unchanged. Tweet dates stored in Date.toString() form go through parseTweetDate and become
 * either a relative age or a formatted date. addUrlsToText marks entity text with URLSpans through
 * linkName, linkOccurrences and indexOfIgnoreCase.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.TweetModel;
import com.tortenix.optimusmobile.model.TwitterConstants;
import com.tortenix.rammp.mrmikes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the fragments, adapters and tasks: network and file checks, downloads
 * and stream copying, JSON sorting, field validation, and the date and link formatting of tweets.
 */
public class Utils {

	/**
	 * Used by openConnection: a connect that takes more than 15 s, or a read that waits more than
	 * 30 s for data, makes the call throw.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	/**
	 * Form of TweetModel.created_at as NewsAsyncTask stores it: Date.toString(), for example
	 * "Tue Mar 12 15:45:10 GMT 2013". Date.toString() always writes English names.
	 */
	private static final String STORED_TWEET_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

	/**
	 * Form of the full date shown in an expanded tweet, for example "3:45 PM - 12 Mar 2013".
	 */
	private static final String DISPLAY_TWEET_DATE_FORMAT = "h:mm a - d MMM yyyy";

	/**
	 * True when the device has an active network connection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network at all; isConnected tells a usable
		// link from one that is still connecting.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * True when folderName/fileName exists on the external storage, e.g. a library document
	 * saved under "SocialAppV5".
	 */
	public static boolean isFileAvailable(String fileName, String folderName) {
		// Only existence is tested, so a directory at that path also returns true.
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ File.separator + folderName + File.separator + fileName);
		return file.exists();
	}

	/**
	 * Copies the file at sourcePath to destinationPath, creating the destination folder when
	 * needed. A failed copy is printed and leaves no partial destination file.
	 */
	public static void copyFile(String sourcePath, String destinationPath) {
		File destination = new File(destinationPath);
		// A bare file name has no parent, and then no folder is created.
		if (destination.getParentFile() != null) {
			destination.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(sourcePath);
			out = new FileOutputStream(destination);
			copy(in, out);
			// Flushed inside the try, so a failed write is caught and the partial file removed.
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// out is closed and set to null before the delete, so the finally block does not close
			// it again and the file is not open while it is deleted.
			closeQuietly(out);
			out = null;
			destination.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Opens an HTTP connection to url with the app's connect (15 s) and read (30 s) timeouts.
	 */
	public static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		return connection;
	}

	/**
	 * Writes everything left in in to out. Closes neither.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		// An 8 KB buffer; read returns -1 only at end of stream, and after a short read only the
		// bytes filled are written.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Closes the stream and prints any IOException instead of throwing it, so it can be used
	 * inside finally blocks; null is ignored.
	 */
	static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new array with the objects of jsonArray ordered by the value of sortKey, highest
	 * first, so ISO dates and timestamps come newest first. Numbers compare as numbers, other
	 * values as text. Elements without the key, or that are not objects, go last in their
	 * original order.
	 */
	public static JSONArray sortJSONArray(JSONArray jsonArray, final String sortKey) {
		ArrayList<JSONObject> withKey = new ArrayList<JSONObject>();
		ArrayList<Object> withoutKey = new ArrayList<Object>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			// A JSON null counts as missing, so it goes to the unsorted tail and is not compared
			// as the text "null".
			if (object != null && object.has(sortKey) && !object.isNull(sortKey)) {
				withKey.add(object);
			} else {
				// opt keeps the element whatever its type, so numbers and strings in the array
				// still reach the tail.
				withoutKey.add(jsonArray.opt(i));
			}
		}

		// Collections.sort is stable, so equal values keep their order.
		Collections.sort(withKey, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				Object left = lhs.opt(sortKey);
				Object right = rhs.opt(sortKey);
				// Comparing right with left gives descending order: 3, 10 and 7 come out as 10, 7,
				// 3. A number against a string compares as text, so in that case 9 sorts before
				// 10.
				if (left instanceof Number && right instanceof Number) {
					return Double.compare(((Number) right).doubleValue(),
							((Number) left).doubleValue());
				}
				return String.valueOf(right).compareTo(String.valueOf(left));
			}
		});

		JSONArray sorted = new JSONArray();
		for (JSONObject object : withKey) {
			sorted.put(object);
		}
		for (Object object : withoutKey) {
			sorted.put(object);
		}
		return sorted;
	}

	/**
	 * True when the whole of value matches the regular expression, e.g. an email pattern.
	 */
	public static boolean isProfileFieldValid(String value, String regularExpression) {
		// The pattern is compiled on every call. matches needs the whole value to fit, so a
		// trailing space fails where find would succeed.
		return Pattern.compile(regularExpression).matcher(value).matches();
	}

	/**
	 * Returns the value of the query parameter paramName in url, e.g. the video id "abc" from
	 * "http://www.youtube.com/watch?v=abc&feature=youtube_gdata" with "v". Returns null when the
	 * URL has no such parameter.
	 */
	public static String getVideoFromUrl(String url, String paramName) {
		// Returns null when there is no '?', and "" for a parameter written without '=', as v in
		// "?v&x=1".
		int queryStart = url.indexOf('?');
		if (queryStart < 0) {
			return null;
		}
		String query = url.substring(queryStart + 1);
		// The fragment after '#' is not part of the query, so "?v=abc#t=10" gives "abc".
		int fragmentStart = query.indexOf('#');
		if (fragmentStart >= 0) {
			query = query.substring(0, fragmentStart);
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			// Names compare exactly, the first pair with the name wins, and its value comes back
			// still URL-encoded.
			if (name.equals(paramName)) {
				return equals < 0 ? "" : pair.substring(equals + 1);
			}
		}
		return null;
	}

	/**
	 * Parses a tweet date in the stored Date.toString() form. Returns null for an empty or
	 * unreadable date.
	 */
	private static Date parseTweetDate(String storedDate) {
		if (storedDate == null || storedDate.length() == 0) {
			return null;
		}
		try {
			// Locale.ENGLISH because the stored text has English day and month names; a new
			// formatter per call means no SimpleDateFormat is shared between threads.
			return new SimpleDateFormat(STORED_TWEET_DATE_FORMAT, Locale.ENGLISH)
					.parse(storedDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Age of a tweet for its collapsed row, e.g. "5 minutes ago", "1 hour ago", "3 days ago".
	 * The date is in the stored Date.toString() form; an empty or unreadable date gives "".
	 */
	public static String getDateDiff(Context context, String storedDate) {
		Date date = parseTweetDate(storedDate);
		if (date == null) {
			return "";
		}
		// A date slightly in the future (clock skew) counts as now.
		long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
		// Each unit is cut down by integer division, so 119 seconds is "1 minute ago" and 47 hours
		// is "1 day ago".
		if (seconds < 60) {
			// The count is passed twice: once to pick the plural form and once to fill the format.
			return context.getResources().getQuantityString(
					R.plurals.utilities_seconds_ago, (int) seconds, (int) seconds);
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return context.getResources().getQuantityString(
					R.plurals.utilities_minutes_ago, (int) minutes, (int) minutes);
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return context.getResources().getQuantityString(
					R.plurals.utilities_hours_ago, (int) hours, (int) hours);
		}
		long days = hours / 24;
		return context.getResources().getQuantityString(
				R.plurals.utilities_days_ago, (int) days, (int) days);
	}

	/**
	 * Full date of a tweet for its expanded row, e.g. "3:45 PM - 12 Mar 2013", in the device's
	 * time zone. An empty or unreadable date gives "".
	 */
	public static String convertDateToString(String storedDate) {
		Date date = parseTweetDate(storedDate);
		if (date == null) {
			return "";
		}
		// Formatted in the device's locale, so month names and AM/PM follow it, unlike the English
		// parse.
		return new SimpleDateFormat(DISPLAY_TWEET_DATE_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * Turns the hashtags, @mentions and URLs of the tweet into link spans on the text already
	 * shown by textView. The entities are read from the flat arrays (whose names NewsAdapter has
	 * already prefixed with "#" or "@" and whose links it has set) and from the nested "entities"
	 * arrays (bare names, links built here from TwitterConstants). URL entities link their
	 * display text, or the t.co address itself when only that appears in the text.
	 */
	public static void addUrlsToText(TextView textView, TweetModel tweet) {
		CharSequence current = textView.getText();
		// The view's own Spannable is reused when it has one, which keeps its spans; otherwise a
		// copy is built and set on the view at the end.
		Spannable spannable = current instanceof Spannable ? (Spannable) current
				: new SpannableString(current);
		// The plain text is read once and searched for every entity; adding spans does not change
		// it.
		String text = spannable.toString();
		boolean linked = false;

		// Each entity kind is read from both the flat array and the nested entity array, and
		// either may be null; a name found in both is linked twice, the second span replacing the
		// first.
		TweetModel.TwitterEntityHashTag[][] hashtagArrays = {
				tweet.hashtags, tweet.entity != null ? tweet.entity.hashtags : null };
		for (TweetModel.TwitterEntityHashTag[] hashtags : hashtagArrays) {
			if (hashtags == null) {
				continue;
			}
			for (TweetModel.TwitterEntityHashTag hashtag : hashtags) {
				if (hashtag != null) {
					linked |= linkName(spannable, text, hashtag.name, hashtag.url, "#",
							TwitterConstants.HASH_TAG_LINK);
				}
			}
		}

		TweetModel.TwitterEntityUserMentions[][] mentionArrays = {
				tweet.user_mentions, tweet.entity != null ? tweet.entity.user_mentions : null };
		for (TweetModel.TwitterEntityUserMentions[] mentions : mentionArrays) {
			if (mentions == null) {
				continue;
			}
			for (TweetModel.TwitterEntityUserMentions mention : mentions) {
				if (mention != null) {
					linked |= linkName(spannable, text, mention.name, mention.url, "@",
							TwitterConstants.USER_MENTIONS_LINK);
				}
			}
		}

		TweetModel.TwitterEntityUrls[][] urlArrays = {
				tweet.urls, tweet.entity != null ? tweet.entity.urls : null };
		for (TweetModel.TwitterEntityUrls[] urls : urlArrays) {
			if (urls == null) {
				continue;
			}
			for (TweetModel.TwitterEntityUrls url : urls) {
				if (url == null || url.url == null || url.url.length() == 0) {
					continue;
				}
				boolean found = false;
				// The display name is tried first; the address itself is searched for only when
				// the name is missing or not in the text.
				if (url.name != null && url.name.length() != 0) {
					found = linkOccurrences(spannable, text, url.name, url.url);
				}
				if (!found) {
					found = linkOccurrences(spannable, text, url.url, url.url);
				}
				linked |= found;
			}
		}

		// When nothing matched the view is left as it was, text and movement method included.
		if (!linked) {
			return;
		}
		// Only a new SpannableString has to be set; a reused one already is the view's text.
		if (spannable != current) {
			textView.setText(spannable);
		}
		// Same as Linkify: the spans only respond to taps with a link movement method.
		if (!(textView.getMovementMethod() instanceof LinkMovementMethod)
				&& textView.getLinksClickable()) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Links a hashtag or mention: name with prefix ("#" or "@") added when missing, to url or,
	 * without one, to linkBase followed by the bare name. An empty name links nothing.
	 */
	private static boolean linkName(Spannable spannable, String text, String name, String url,
			String prefix, String linkBase) {
		if (name == null || name.length() == 0) {
			return false;
		}
		// Name "food" with prefix "#" gives "#food", linked to linkBase followed by "food" when
		// url is null.
		String word = name.startsWith(prefix) ? name : prefix + name;
		String link = url != null ? url : linkBase + word.substring(1);
		return linkOccurrences(spannable, text, word, link);
	}

	/**
	 * Sets a URLSpan to link on every whole-word occurrence of word in text (ignoring case), first
	 * removing the link spans already there. Returns true when at least one was found.
	 */
	private static boolean linkOccurrences(Spannable spannable, String text, String word,
			String link) {
		boolean found = false;
		int from = 0;
		// Stops when too little text is left for word. word must not be empty, since an empty
		// match would never move from forward; the callers check this.
		while (from <= text.length() - word.length()) {
			int start = indexOfIgnoreCase(text, word, from);
			if (start < 0) {
				break;
			}
			int end = start + word.length();
			// A match is rejected only when its last character and the character after it are both
			// word characters; the character before the match is not checked.
			if (end < text.length() && isWordCharacter(text.charAt(end))
					&& isWordCharacter(word.charAt(word.length() - 1))) {
				// "#food" inside "#foodie" is not this hashtag.
				from = start + 1;
				continue;
			}
			// Link spans over the range are removed first, so a later entity wins where two
			// overlap, for example a URL whose display text contains a hashtag.
			for (URLSpan old : spannable.getSpans(start, end, URLSpan.class)) {
				spannable.removeSpan(old);
			}
			spannable.setSpan(new URLSpan(link), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
			// The search resumes after the match, so occurrences never overlap.
			from = end;
		}
		return found;
	}

	private static int indexOfIgnoreCase(String text, String word, int from) {
		for (int i = from; i <= text.length() - word.length(); i++) {
			// regionMatches ignoring case, so "#Food" in the text matches the entity "#food".
			if (text.regionMatches(true, i, word, 0, word.length())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isWordCharacter(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
