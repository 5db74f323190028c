/*
 * Runs the second half of the OAuth login off the UI thread. doInBackground reads the verifier and
 * token from the callback Uri, picks the service by scheme, exchanges the verifier for an access
 * pair and saves it, and returns true only when every step worked. onPostExecute shows a toast for
 * any false result, so a refused login, an unknown scheme and a network error all look the same to
 * the user. The task depends on static state left by the request-token step and can do nothing
 * without it.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceException;
import com.tortenix.optimusmobile.model.LinkedInConstants;
import com.tortenix.optimusmobile.model.TwitterConstants;
import com.tortenix.optimusmobile.presenter.utilities.LinkedInPoster;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.TweetPoster;
import com.tortenix.rammp.mrmikes.R;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthException;

/**
 * Finishes an OAuth login from the callback Uri that MainActivity.onNewIntent receives, for either
 * scheme: x-oauthflow-twitter or x-oauthflow-linkedin. The oauth_verifier is exchanged for an
 * access token with the same consumer/provider (Twitter, statics of TweetPoster) or service and
 * request token (LinkedIn, statics of LinkedInPoster) that the request-token task used.
 * 
 * The token and secret are stored in preferences under the keys the posters read: Twitter under
 * OAuth.OAUTH_TOKEN and OAuth.OAUTH_TOKEN_SECRET, LinkedIn under the consumer key and consumer
 * secret strings. They are stored in doInBackground, so a task the activity executes after this
 * one (the news reload of redirect 6) already finds them; MainActivity's redirect then brings the
 * user back to what was being shared.
 */
public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Boolean> {

	final String TAG = getClass().getName();

	private Activity activity;
	private PreferenceStorage prefs;

	public RetrieveAccessTokenTask(Activity argActivity) {
		this.activity = argActivity;
		this.prefs = new PreferenceStorage(activity);
	}

	@Override
	protected Boolean doInBackground(Uri... params) {
		// Only the first Uri is used; executing the task with no argument throws
		// ArrayIndexOutOfBoundsException here.
		Uri uri = params[0];
		// A refused authorization comes back without a verifier.
		String verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
		// The token may be absent from the callback. It is then not compared below, and the
		// exchange uses the stored request token as it is.
		String token = uri.getQueryParameter(OAuth.OAUTH_TOKEN);
		if (verifier == null) {
			return false;
		}

		// The scheme alone decides which service the callback belongs to; any other scheme ends as
		// a failed login.
		if (TwitterConstants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
			return retrieveTwitterAccessToken(token, verifier);
		} else if (LinkedInConstants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
			return retrieveLinkedInAccessToken(token, verifier);
		}
		return false;
	}

	private boolean retrieveTwitterAccessToken(String token, String verifier) {
		// When either static is null, e.g. no request token was asked for in this process, the
		// login fails with the toast instead of throwing.
		if (TweetPoster.consumer == null || TweetPoster.provider == null) {
			return false;
		}
		// The callback must belong to the request token this app asked for.
		if (token != null && !token.equals(TweetPoster.consumer.getToken())) {
			return false;
		}
		try {
			// This is a network request, which is why it runs in doInBackground. OAuthException
			// covers a refused verifier as well as a communication error.
			TweetPoster.provider.retrieveAccessToken(TweetPoster.consumer, verifier);
		} catch (OAuthException e) {
			Log.e(TAG, "Error during OAuth retrieve access token", e);
			return false;
		}
		// After the exchange the consumer holds the access token and its secret.
		prefs.saveData(OAuth.OAUTH_TOKEN, TweetPoster.consumer.getToken());
		prefs.saveData(OAuth.OAUTH_TOKEN_SECRET, TweetPoster.consumer.getTokenSecret());
		return true;
	}

	private boolean retrieveLinkedInAccessToken(String token, String verifier) {
		if (LinkedInPoster.oAuthService == null || LinkedInPoster.liToken == null) {
			return false;
		}
		// Same check as for Twitter, against the request token that LinkedInPoster kept.
		if (token != null && !token.equals(LinkedInPoster.liToken.getToken())) {
			return false;
		}
		try {
			// Network exchange of the verifier; nothing is saved unless it returns an access
			// token.
			LinkedInAccessToken accessToken = LinkedInPoster.oAuthService.getOAuthAccessToken(
					LinkedInPoster.liToken, verifier);
			// LinkedInPoster reads the token under the consumer key string and the secret under
			// the consumer secret string.
			prefs.saveData(LinkedInConstants.CONSUMER_KEY, accessToken.getToken());
			prefs.saveData(LinkedInConstants.CONSUMER_SECRET, accessToken.getTokenSecret());
		} catch (LinkedInOAuthServiceException e) {
			Log.e(TAG, "Error during OAuth retrieve access token", e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is never null, since every path of doInBackground returns true or false, so the
		// unboxing cannot throw. Only failures are reported here.
		if (!result) {
			Toast.makeText(activity, activity.getString(R.string.string_login_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
