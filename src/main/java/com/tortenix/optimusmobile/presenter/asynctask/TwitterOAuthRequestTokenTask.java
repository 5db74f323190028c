/*
 * Runs the first half of the Twitter OAuth login. doInBackground asks the provider for a request
 * token and gets back the authorization address. onPostExecute opens that address in a browser, or
 * shows a toast when none came back. The consumer passed in keeps the request token after this
 * task ends, so it must be the same object that RetrieveAccessTokenTask later reads from
 * TweetPoster.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.TwitterConstants;
import com.tortenix.rammp.mrmikes.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthException;

/**
 * Requests a Twitter OAuth request token with the consumer and provider that TweetPoster keeps in
 * its static fields, then opens the authorization page with ACTION_VIEW. Twitter sends the user
 * back to TwitterConstants.OAUTH_CALLBACK_URL, which MainActivity.onNewIntent hands to
 * RetrieveAccessTokenTask. The request token stays in the consumer for that step.
 */
public class TwitterOAuthRequestTokenTask extends AsyncTask<Void, Void, String> {

	final String TAG = getClass().getName();

	private Activity activity;
	/**
	 * Shared with TweetPoster, so the request token stored here is the one RetrieveAccessTokenTask
	 * compares and exchanges.
	 */
	private OAuthConsumer consumer;
	private OAuthProvider provider;

	public TwitterOAuthRequestTokenTask(Activity argActivity, OAuthConsumer argConsumer,
			OAuthProvider argProvider) {
		this.activity = argActivity;
		this.consumer = argConsumer;
		this.provider = argProvider;
	}

	/**
	 * Returns the authorization URL, or null when the request token could not be had.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			// Passing the callback URL makes Twitter send the user back to the address whose
			// scheme RetrieveAccessTokenTask matches against
			// TwitterConstants.OAUTH_CALLBACK_SCHEME.
			return provider.retrieveRequestToken(consumer, TwitterConstants.OAUTH_CALLBACK_URL);
		} catch (OAuthException e) {
			Log.e(TAG, "Error during OAuth retrieve request token", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String authUrl) {
		super.onPostExecute(authUrl);
		if (authUrl == null) {
			Toast.makeText(activity, activity.getString(R.string.string_login_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// No history, so the browser page is gone once the callback brings the user back.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)).setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_FROM_BACKGROUND);
		try {
			// When no activity can open the address, the exception is only logged, so the login
			// simply does not continue.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
