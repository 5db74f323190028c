/*
 * Robolectric test support that drives the app from outside, as a user and the system would. start
 * brings up the stub servers and SplashActivity, waits for the config, runs the main looper past
 * the splash delay and builds MainActivity from the intent the splash started. It keeps
 * MainActivity's controller in main for later intents. The other helpers wait on the main looper
 * through waitFor, read the intents, dialogs and toasts Robolectric records, or simulate network
 * loss, menu taps and the browser side of sign-in. followSignIn needs start to have run first,
 * because it uses main.
 */
package com.tortenix.optimusmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Does the host's part for the tests and the start command: starts the stub servers, runs
 * SplashActivity past its delay and opens the MainActivity it starts.
 */
public final class AppRunner {

	private AppRunner() {
	}

	/**
	 * Set by start; followSignIn delivers new intents through it.
	 */
	static ActivityController<MainActivity> main;

	public static MainActivity start() {
		StubServer.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// config v5 downloads on a background thread while the splash shows
		waitFor(() -> GenericConstants.configV5 != null, 3000);
		// Moves the main looper clock on three seconds so the splash's delayed work runs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		AppRunner.main = Robolectric.buildActivity(MainActivity.class, next).setup();
		return AppRunner.main.get();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		if (!waitFor(condition, 10000)) {
			throw new AssertionError("timed out");
		}
	}

	/**
	 * Runs the main looper, its clock going on with real time, as background tasks post their
	 * results, until the condition holds.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Each turn moves the looper clock on 20 ms and then sleeps 20 ms of real time, so
			// posted delays and background threads advance together.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is tested before the deadline, so it is checked at least once even
			// when millis is 0.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a timeout.
				return false;
			}
		}
	}

	/** Has the system re-create MainActivity from its saved state, as after a process restore. */
	public static MainActivity recreate(MainActivity activity) {
		activity.recreate();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The old activity is not returned; the new one is found through the fragment now in
		// content_frame.
		return (MainActivity) MainActivity.fragmentManager.findFragmentById(R.id.content_frame).getActivity();
	}

	private static NetworkInfo wifi;

	/** Takes the phone's network away, or gives back the one it had. */
	public static void network(Activity activity, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Turning the network off remembers the active NetworkInfo, and turning it on restores
		// that same object; calling with true before any call with false leaves no active network.
		wifi = on ? wifi : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Taps the side menu row of the feature with this id, as a user does. */
	public static void openMenuFeature(MainActivity activity, int featureId) {
		String label = null;
		for (int i = 0; i < GenericConstants.config.features.length; i++) {
			if (GenericConstants.config.features[i].id == featureId) {
				// The English label is used; the last feature with the id wins, and an unknown id
				// leaves label null, so no row matches and the AssertionError follows.
				label = GenericConstants.config.features[i].label.en;
			}
		}
		ListView menu = (ListView) activity.findViewById(R.id.menuListViewSlideMenu);
		for (int position = 0; position < menu.getAdapter().getCount(); position++) {
			// Rows are built from the adapter instead of read from the list, so rows outside the
			// visible area are found too.
			View row = menu.getAdapter().getView(position, null, menu);
			TextView text = (TextView) row.findViewById(R.id.menuTextViewListItem);
			if (text.getText().toString().equals(label)) {
				menu.performItemClick(row, position, position);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				return;
			}
		}
		throw new AssertionError("no menu row for feature " + featureId);
	}

	/**
	 * Plays the browser for the sign-in page the app opens: loads the page of the app's
	 * ACTION_VIEW intent and, when it sends the browser on to an x-oauthflow callback, hands that
	 * on to MainActivity as the system does. Returns the callback.
	 */
	public static Uri followSignIn(Activity activity) throws IOException {
		Intent intent = next(activity);
		HttpURLConnection page = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
		// Redirects are not followed, so the first response's Location header gives the callback,
		// which is never loaded.
		page.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		main.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		return callback;
	}

	/** Signs in from the screen as followSignIn does and waits for the token under tokenKey. */
	public static void signIn(Activity activity, String tokenKey) throws IOException {
		followSignIn(activity);
		waitFor(() -> !new PreferenceStorage(activity).getData(tokenKey, "").isEmpty());
	}

	/** Waits for the activity to start another and returns its intent. */
	public static Intent next(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// peek waits without taking the intent; get then removes it, so the next call sees the one
		// after it.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the activity of this type that the given one starts next. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The mail the activity hands to the mail chooser next. */
	public static Intent mail(Activity activity) {
		Intent chooser = next(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	/** Waits for a dialog to show and returns it. */
	public static Dialog dialog() {
		// isShowing is checked too, since a dismissed dialog stays the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the latest toast shows this text. */
	public static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
