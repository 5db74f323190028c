/*
 * Publishes a wall post by handing the given fields and listener straight to the Facebook SDK's
 * feed dialog, so the outcome reaches only the listener.
 */
package com.optimus.mobile.oauth.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;

/**
 * Facebook helpers shared by the share screens.
 */
public class Utility {

	/**
	 * Opens the "feed" dialog to publish a post on the user's wall.
	 *
	 * @param params the post's fields (name, caption, description, link, picture)
	 * @param listener told the outcome; on success its Bundle holds the "post_id"
	 */
	public static void postToWall(Context context, Facebook facebook, Bundle params,
			DialogListener listener) {
		// "feed" names the SDK's wall-post dialog, and params are passed on unchanged.
		facebook.dialog(context, "feed", params, listener);
	}
}
