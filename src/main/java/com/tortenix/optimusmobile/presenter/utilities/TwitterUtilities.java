/*
 * Runs single Twitter write requests for the signed-in user through twitter4j. Each public method
 * builds a one-off subclass of TwitterTask whose call does the request, and execute starts it.
 * doInBackground builds a client from the stored token and runs call, turning a TwitterException
 * into false. onPostExecute passes that result to the listener.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.os.AsyncTask;

import com.tortenix.optimusmobile.model.TwitterConstants;
import com.tortenix.optimusmobile.presenter.interfaces.TwitterListener;

import oauth.signpost.OAuth;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Tweet, retweet, favourite and reply as the signed-in user, with the access token stored in
 * preferences (under the keys TweetPoster reads). Each call runs in the background and reports to
 * its listener on the main thread: onTwitterSuccess, or onTwitterFailed when Twitter refuses the
 * call or cannot be reached. Call them from the main thread.
 */
public class TwitterUtilities {

	/**
	 * Posts message as a new tweet.
	 */
	public static void sendTweet(PreferenceStorage prefs, final String message,
			TwitterListener listener) {
		// A fresh task for every request, as an AsyncTask can be executed only once.
		new TwitterTask(prefs, listener) {
			@Override
			protected void call(Twitter twitter) throws TwitterException {
				twitter.updateStatus(message);
			}
		}.execute();
	}

	/**
	 * Retweets the tweet with the given id.
	 */
	public static void reTweet(PreferenceStorage prefs, final long tweetId,
			TwitterListener listener) {
		new TwitterTask(prefs, listener) {
			@Override
			protected void call(Twitter twitter) throws TwitterException {
				twitter.retweetStatus(tweetId);
			}
		}.execute();
	}

	/**
	 * Marks the tweet with the given id as a favourite.
	 */
	public static void favouriteTweet(PreferenceStorage prefs, final long tweetId,
			TwitterListener listener) {
		new TwitterTask(prefs, listener) {
			@Override
			protected void call(Twitter twitter) throws TwitterException {
				twitter.createFavorite(tweetId);
			}
		}.execute();
	}

	/**
	 * Posts "@accountName text" as a reply to the tweet with the given id.
	 */
	public static void replyTweet(PreferenceStorage prefs, final long tweetId,
			final String accountName, final String text, TwitterListener listener) {
		new TwitterTask(prefs, listener) {
			@Override
			protected void call(Twitter twitter) throws TwitterException {
				// The mention is added here, so text should not already start with it: accountName
				// "bob" and text "hi" post "@bob hi".
				StatusUpdate reply = new StatusUpdate("@" + accountName + " " + text);
				reply.setInReplyToStatusId(tweetId);
				twitter.updateStatus(reply);
			}
		}.execute();
	}

	/**
	 * Builds a Twitter client from the app's consumer key and the stored access token, runs call
	 * on it in the background and reports the outcome on the main thread.
	 */
	private static abstract class TwitterTask extends AsyncTask<Void, Void, Boolean> {
		private final PreferenceStorage prefs;
		private final TwitterListener listener;

		TwitterTask(PreferenceStorage prefs, TwitterListener listener) {
			this.prefs = prefs;
			this.listener = listener;
		}

		/**
		 * Runs on the background thread; a TwitterException it throws is reported to the listener
		 * as a failure.
		 */
		protected abstract void call(Twitter twitter) throws TwitterException;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A missing token or secret reads as the empty default rather than null.
				String token = prefs.getData(OAuth.OAUTH_TOKEN, "");
				String secret = prefs.getData(OAuth.OAUTH_TOKEN_SECRET, "");
				// A new client for each task, so the token is read again from preferences for
				// every request.
				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY,
						TwitterConstants.CONSUMER_SECRET);
				twitter.setOAuthAccessToken(new AccessToken(token, secret));
				call(twitter);
				return true;
			} catch (TwitterException e) {
				// Only TwitterException is caught; it is printed and reported as false.
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the main thread, so the listener can update views directly.
			if (success) {
				listener.onTwitterSuccess();
			} else {
				listener.onTwitterFailed();
			}
		}
	}
}
