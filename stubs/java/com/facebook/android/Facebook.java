/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.Facebook, which cannot be had
 * here (its sign-in needs the Facebook app or Facebook's servers). Written from the app's calls
 * only: authorize opens a local session at once, and the "feed" dialog keeps the post in memory
 * and answers with a generated post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One Facebook application's session: an access token and when it expires. Listeners are called
 * on the main thread, after the call that started the sign-in or dialog has returned, as they
 * would be after a real dialog.
 */
public class Facebook {

	/** Told how a sign-in or a dialog ended. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** How long a session opened by authorize lasts: 60 days. */
	private static final long SESSION_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	/**
	 * Every post made through the "feed" dialog, in order: the dialog's parameters plus the
	 * "post_id" it was answered with.
	 */
	public static final List<Bundle> feedPosts = Collections.synchronizedList(new ArrayList<Bundle>());

	private static int sPostCount;

	private final String mAppId;

	private String mAccessToken;
	private long mAccessExpires;

	private int mAuthActivityCode;
	private DialogListener mAuthDialogListener;

	/**
	 * A null app id is accepted here; the SDK's constructor throws IllegalArgumentException for
	 * it.
	 */
	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in with the given permissions. No sign-in screen can be shown here, so the sign-in is
	 * granted: the session is opened and the listener's onComplete called, unless
	 * authorizeCallback ends the sign-in first.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		mAuthActivityCode = activityCode;
		mAuthDialogListener = listener;
		onMainThread(new Runnable() {
			@Override
			public void run() {
				finishAuthorization(Activity.RESULT_OK);
			}
		});
	}

	/**
	 * Passes an activity result to a sign-in still under way with the same request code: OK opens
	 * the session, anything else cancels the sign-in.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode == mAuthActivityCode) {
			finishAuthorization(resultCode);
		}
	}

	private void finishAuthorization(int resultCode) {
		DialogListener listener = mAuthDialogListener;
		if (listener == null) {
			return;
		}
		mAuthDialogListener = null;

		if (resultCode == Activity.RESULT_OK) {
			// Only letters and digits, since callers put the token into URLs as it is.
			setAccessToken(UUID.randomUUID().toString().replace("-", ""));
			setAccessExpires(System.currentTimeMillis() + SESSION_LIFETIME_MS);
			// The app's sign-in listeners read nothing from the values.
			listener.onComplete(new Bundle());
		} else {
			listener.onCancel();
		}
	}

	/**
	 * Shows the named dialog with the given parameters; the app only opens the "feed" dialog,
	 * which publishes the post: it is added to feedPosts and the listener gets a Bundle with its
	 * "post_id". Offline, the listener gets onError.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		// The dialog is a web page: without a connection it fails, as the real one reports a
		// page load error.
		NetworkInfo network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			final DialogError error = new DialogError("net::ERR_INTERNET_DISCONNECTED");
			onMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onError(error);
				}
			});
			return;
		}

		String postId;
		synchronized (Facebook.class) {
			sPostCount++;
			// Ids are made up as the app id, an underscore and a count shared by all instances,
			// e.g. app id 42 and the third post give 42_3; real ids come from Facebook's servers.
			postId = mAppId + "_" + sPostCount;
		}
		Bundle post = new Bundle(parameters);
		post.putString("post_id", postId);
		feedPosts.add(post);

		final Bundle values = new Bundle();
		values.putString("post_id", postId);
		onMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Runs the given callback on the main thread, after the current call returns.
	 */
	private static void onMainThread(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/**
	 * True while there is a token that has not expired (an expiry of 0 never expires).
	 */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	/**
	 * Expiry time of the session in milliseconds since the epoch; 0 means it does not expire.
	 */
	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
