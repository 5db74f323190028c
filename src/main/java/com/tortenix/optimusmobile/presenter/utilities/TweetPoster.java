/*
 * Checks whether the Twitter token and secret stored in PreferenceStorage still work, and reacts
 * on the UI thread. The constructor starts the check at once: a worker thread calls
 * getAccountSettings, and a Handler carries an "AUTH" or "UNAUTH" message back. That message
 * either fires the listener or starts the OAuth login task. The static helpers repeat the check
 * for callers outside a share and read tokens from MainPoster.prefs, so a MainPoster must have
 * been constructed first. The consumer, provider and client built along the way sit in static
 * fields, which each call that sets them replaces.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.TwitterConstants;
import com.tortenix.optimusmobile.presenter.asynctask.TwitterOAuthRequestTokenTask;
import com.tortenix.optimusmobile.presenter.interfaces.TwitterAuthenticationHomePageListener;
import com.tortenix.optimusmobile.presenter.interfaces.TwitterAuthenticationListener;
import com.tortenix.rammp.mrmikes.R;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TweetPoster {

	public static OAuthProvider provider;
	public static OAuthConsumer consumer;
	public static Twitter twitter;

	private PreferenceStorage prefs;
	Activity activity;
	String message, imageUrl;
	TwitterAuthenticationListener listenerTwitterAuthentication;

	/**
	 * Construction launches the background check immediately. It must happen on a thread with a
	 * Looper, because init creates its Handler on the calling thread.
	 */
	public TweetPoster(Activity argActivity, PreferenceStorage argPrefs,
			TwitterAuthenticationListener listenerTwitterAuth) {

		activity = argActivity;
		listenerTwitterAuthentication = listenerTwitterAuth;
		prefs = argPrefs;

		init();
	}

	private void init() {
		// Missing keys give empty strings, so a client is still built when no login is stored; the
		// probe then fails and leads to login.
		String token = prefs.getData(OAuth.OAUTH_TOKEN, "");
		String secret = prefs.getData(OAuth.OAUTH_TOKEN_SECRET, "");

		AccessToken accessToken = new AccessToken(token, secret);
		// This client is local, so the static twitter field is left unchanged here.
		final Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY,
				TwitterConstants.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accessToken);

		// The Handler binds to the constructing thread's Looper, so handleMessage and the listener
		// run there, not on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String keyAuth = b.getString("AUTH");
				String keyUnauth = b.getString("UNAUTH");
				// These keys and values must match exactly what the worker thread puts in the
				// Bundle, which sets only one of the two keys per message.
				if (keyAuth != null
						&& keyAuth.compareTo("authorized user") == 0) {
					// Was Authorised!
					if (listenerTwitterAuthentication != null) {
						listenerTwitterAuthentication
								.onSuccessfulAuthentication();
					}
				} else if (keyUnauth != null
						&& keyUnauth.compareTo("Unauthorized user") == 0) {
					// Was not Authorised!
					login();
				}
			}
		};

		// Verify the stored credentials off the UI thread
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The call only probes the credentials and its result is discarded; any
					// TwitterException counts as unauthorized, including network errors.
					twitter.getAccountSettings();
					Message msg = new Message();

					Bundle b = new Bundle();
					b.putString("AUTH", "authorized user");
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (TwitterException e) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("UNAUTH", "Unauthorized user");
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		});

		backgroundThread.start();

	}

	/**
	 * Shows a prompt, creates a fresh signpost consumer and provider in the static fields, and
	 * starts the request-token task with them; the waiting listener is never called on this path.
	 */
	private void login() {
		Toast.makeText(activity,
				activity.getString(R.string.string_please_login),
				Toast.LENGTH_SHORT).show();

		consumer = new DefaultOAuthConsumer(TwitterConstants.CONSUMER_KEY,
				TwitterConstants.CONSUMER_SECRET);

		provider = new DefaultOAuthProvider(
				TwitterConstants.REQUEST_URL,
				TwitterConstants.ACCESS_URL,
				TwitterConstants.AUTHORIZE_URL);
		new TwitterOAuthRequestTokenTask(activity, consumer, provider)
				.execute();
	}

	/**
	 * Only checks that a token or secret is stored, with no network call: token "abc" with an
	 * empty secret returns true. As a side effect it rebuilds the static twitter client with those
	 * credentials.
	 */
	public static boolean isLoggedIn() throws TwitterException {
		String token = MainPoster.prefs.getData(OAuth.OAUTH_TOKEN, "");
		String secret = MainPoster.prefs.getData(OAuth.OAUTH_TOKEN_SECRET, "");

		AccessToken accessToken = new AccessToken(token, secret);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY,
				TwitterConstants.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accessToken);
		return !token.isEmpty() || !secret.isEmpty();
	}

	/**
	 * Runs the same probe as init, but a failure calls onAuthenticationFailed instead of starting
	 * login, and a null listener is ignored. It must be called on a thread with a Looper so the
	 * Handler can be created.
	 */
	public static void isLoggedInBackgroundThread(final TwitterAuthenticationHomePageListener listener) {
		String token = MainPoster.prefs.getData(OAuth.OAUTH_TOKEN, "");
		String secret = MainPoster.prefs.getData(OAuth.OAUTH_TOKEN_SECRET, "");

		AccessToken accessToken = new AccessToken(token, secret);
		final Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY,
				TwitterConstants.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accessToken);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String keyAuth = b.getString("AUTH");
				String keyUnauth = b.getString("UNAUTH");
				if (keyAuth != null
						&& keyAuth.compareTo("authorized user") == 0) {
					// Was Authorised!
					if(listener != null){
						listener.onSuccessfulAuthentication();
					}
				} else if (keyUnauth != null
						&& keyUnauth.compareTo("Unauthorized user") == 0) {
					// Was not Authorised!
					if (listener != null) {
						listener.onAuthenticationFailed();
					}
				}
			}
		};

		// Verify the stored credentials off the UI thread
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				try {
					twitter.getAccountSettings();
					Message msg = new Message();

					Bundle b = new Bundle();
					b.putString("AUTH", "authorized user");
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (TwitterException e) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("UNAUTH", "Unauthorized user");
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		});

		backgroundThread.start();

	}

}
