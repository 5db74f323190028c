/*
 * Shares a link to LinkedIn as soon as it is constructed. init builds the OAuth service and API
 * client factory from the app's consumer key and secret. It then shares at once if an access token
 * pair is stored in MainPoster.prefs, and otherwise starts a login through
 * LinkedInOAuthRequestTokenTask. The OAuth service sits in a static field and is also handed to
 * that task, and retrieveRequestToken reruns the share after login. A refused share or a missing
 * token shows a failure toast and starts the login again.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientException;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.VisibilityType;
import com.tortenix.optimusmobile.model.LinkedInConstants;
import com.tortenix.optimusmobile.presenter.asynctask.LinkedInOAuthRequestTokenTask;
import com.tortenix.rammp.mrmikes.R;

public class LinkedInPoster {
	
	public static LinkedInOAuthService oAuthService;
	public static LinkedInRequestToken liToken;
	
	private LinkedInApiClient client;
	private LinkedInApiClientFactory factory;
	
	private String commentText, title, desc, linkURL, imageURL;
	
	private Activity activity;
	
	public LinkedInPoster(Activity argActivity, String argCommentText, String argTitle, String argDescription, String argUrl, String argImageUrl) {
		
		commentText = argCommentText;
		title = argTitle;
		desc = argDescription;
		linkURL = argUrl;
		imageURL = argImageUrl;
		
		activity = argActivity;
		
		init();
	}
	
	@SuppressLint("NewApi")
	private void init() {
		
		// Permitting everything lets postShare below do its network I/O on the calling thread,
		// which StrictMode would otherwise reject on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		oAuthService = LinkedInOAuthServiceFactory.getInstance()
				.createLinkedInOAuthService(LinkedInConstants.CONSUMER_KEY, 
						LinkedInConstants.CONSUMER_SECRET);
		
		
		factory = LinkedInApiClientFactory.newInstance(LinkedInConstants.CONSUMER_KEY, 
				LinkedInConstants.CONSUMER_SECRET);
		
		boolean auth = checkLinkedInAuth();
		if (auth) {
			sharePost();
		}
		else {
			login();
		}
	}
	
	private void login() {
		
		Toast.makeText(activity, activity.getString(R.string.string_please_login), Toast.LENGTH_SHORT).show();
		new LinkedInOAuthRequestTokenTask(activity, oAuthService).execute();
	}
	
	private void sharePost() {
		
		// The access token and secret are stored in prefs under the consumer key and consumer
		// secret strings, which serve as the pref keys.
		String token = MainPoster.prefs.getData(LinkedInConstants.CONSUMER_KEY, "");
		String secret = MainPoster.prefs.getData(LinkedInConstants.CONSUMER_SECRET, "");
		
		// Same test as checkLinkedInAuth: both values must be longer than one character, which the
		// missing-value default fails.
		if (token.length() > 1 && secret.length() > 1) {
			
			LinkedInAccessToken accessToken = new LinkedInAccessToken(token, secret);
			client = factory.createLinkedInApiClient(accessToken);
			// Shares to connections only; the success toast follows as soon as postShare returns.
			// A refused share (an expired token, no network) falls back to a fresh login.
			try {
				client.postShare(commentText, title, desc, linkURL, imageURL, VisibilityType.CONNECTIONS_ONLY);
				Toast.makeText(activity, activity.getString(R.string.string_post_successful), Toast.LENGTH_SHORT).show();
			} catch (LinkedInApiClientException e) {
				e.printStackTrace();
				Toast.makeText(activity, activity.getString(R.string.string_login_failed), Toast.LENGTH_SHORT).show();
				login();
			}
		}
		else {
			Toast.makeText(activity, activity.getString(R.string.string_login_failed), Toast.LENGTH_SHORT).show();
			login();
		}
	}
	
	/**
	 * The intent is not read; this only retries sharePost with whatever tokens the login flow has
	 * stored by then.
	 */
	public void retrieveRequestToken(Intent intent) {
		sharePost();
	}
	
	/**
	 * Treats the user as signed in when both stored strings are longer than one character, without
	 * checking them with LinkedIn.
	 */
	private boolean checkLinkedInAuth() {
		
		String token = MainPoster.prefs.getData(LinkedInConstants.CONSUMER_KEY, "");
		String secret = MainPoster.prefs.getData(LinkedInConstants.CONSUMER_SECRET, "");
		
		boolean authorised = false;
		
		if (token.length() > 1 && secret.length() > 1) {
			authorised = true;
		}
		
		return authorised;
	}
}
