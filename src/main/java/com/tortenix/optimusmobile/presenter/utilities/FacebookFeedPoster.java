/*
 * Posts a link story to the user's Facebook wall as soon as it is constructed. With no network the
 * constructor does nothing. With a valid session it posts at once; otherwise it authorizes, and
 * the login dialog's onComplete then posts. The post parameters come from the five strings passed
 * in, and fbDialogListener turns the dialog result into a success or failure toast.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.optimus.mobile.oauth.facebook.FacebookDialogListener;
import com.optimus.mobile.oauth.facebook.Utility;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.rammp.mrmikes.R;

public class FacebookFeedPoster {
	String feedName, feedCaption, feedDescription, feedLink, feedPictureHttp;
	AsyncFacebookRunner facebookAsyncRunner = new AsyncFacebookRunner(FacebookData.facebook);
	Activity activity;

	public FacebookFeedPoster(Activity activity, String argFeedName, String argFeedCaption, String argFeedDescription, String argFeedLink, String argFeedPictureHttp) {

		feedName = argFeedName;
		feedCaption = argFeedCaption;
		feedDescription = argFeedDescription;
		feedLink = argFeedLink;
		feedPictureHttp = argFeedPictureHttp;
		this.activity = activity;

		if (Utils.isNetworkAvailable(activity)) {
			if (FacebookData.facebook.isSessionValid()) {
				postFeedToWall(activity); // send the feed
			} else {
				login(activity);
			}
		}
	}

	private void login(Context context) {
		// Authorization uses request code 0, and a successful login continues in
		// loginDialogListener.onComplete, which sends the feed.
		if (Utils.isNetworkAvailable(activity)) {
			FacebookData.facebook.authorize((Activity) context,
					FacebookData.user_permissions, 0,
					new loginDialogListener());
		}
	}

	private void postFeedToWall(Context context) {

		Bundle params = new Bundle();

		// Only non-null fields become parameters, so a null argument leaves that key out of the
		// post.
		if (feedName != null) {
			params.putString("name", feedName);
		}

		if (feedCaption != null) {
			params.putString("caption", feedCaption);
		}

		if (feedDescription != null) {
			params.putString("description", feedDescription);
		}

		if (feedLink != null) {
			params.putString("link", feedLink);
		}

		// final image
		if (feedPictureHttp != null) {
			params.putString("picture", feedPictureHttp);
		}

		Utility.postToWall(context, FacebookData.facebook, params, new fbDialogListener());
	}


	/*
	 * Dialog Listener after logging into Facebook
	 * */
	class loginDialogListener extends FacebookDialogListener {

		/**
		 * Cancel and both error callbacks do nothing, so a failed or cancelled login ends silently
		 * without posting.
		 */
		@Override
		public void onCancel() {}

		@Override
		public void onComplete(Bundle values) {
			postFeedToWall(activity); // send the feed
		}

		@Override
		public void onError(DialogError error) {}

		@Override
		public void onFacebookError(FacebookError error) {}
	}


	/*
	 * publish to wall dialog listener
	 */
	class fbDialogListener extends FacebookDialogListener {

		@Override
		public void onCancel() {}

		@Override
		public void onComplete(Bundle values) {

			// Success is shown only when the result carries a non-empty post_id, through
			// runOnUiThread; a result without one shows no message.
			if (values != null) {
				final String postId = values.getString("post_id");
				if (!TextUtils.isEmpty(postId)) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, activity.getString(R.string.fb_feed_successful), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}

		@Override
		public void onError(DialogError e) {
			// The error paths show the failure toast directly, without runOnUiThread.
			Toast.makeText(activity, activity.getString(R.string.fb_feed_unsuccessful), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Toast.makeText(activity, activity.getString(R.string.fb_feed_unsuccessful), Toast.LENGTH_SHORT).show();
		}
	}
}
