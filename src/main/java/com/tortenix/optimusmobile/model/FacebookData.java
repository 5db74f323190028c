/*
 * Creates the single Facebook instance from APP_ID when the class first loads, and keeps beside it
 * the permission list passed at login.
 */
package com.tortenix.optimusmobile.model;

import com.facebook.android.Facebook;

/**
 * The one Facebook session of the app, shared by the posters and the video feed.
 */
public class FacebookData {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static Facebook facebook = new Facebook(APP_ID);

	/**
	 * Permissions asked for at login: posting to the wall and reading the page's videos and photos.
	 */
	public static String[] user_permissions = { "publish_stream", "read_stream", "user_videos", "user_photos" };
}
