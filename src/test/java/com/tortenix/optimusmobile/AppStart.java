/*
 * Runs the app once in Robolectric and saves a picture of its window, then prints the texts that
 * show. A network position is faked before AppRunner.start, so it is already in place when the app
 * launches. Each stage gets a fixed wait before show() runs. show() ends leftover animations,
 * draws the decor view into a bitmap, writes it as a PNG and walks the view tree for visible
 * texts. When the start.page property is set, the same capture follows for that menu feature. Any
 * browser started along the way is first played through AppRunner.followSignIn.
 */
package com.tortenix.optimusmobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): launches the app in Robolectric against the stub servers,
 * screenshots the home screen into target/screens/home.png and prints the texts that show. With
 * -Dstart.page=ID it then opens that menu feature and screenshots it too. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		// the phone's last known position, in downtown Vancouver
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(49.2827);
		here.setLongitude(-123.1207);
		here.setTime(System.currentTimeMillis());
		// The provider must be enabled as well as given a fix, or the shadow location manager will
		// not report it as last known.
		ShadowLocationManager locations = Shadows.shadowOf((LocationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		MainActivity activity = AppRunner.start();
		// The condition never holds, so this is a plain wait of the whole 3000 ms for the page to
		// settle.
		AppRunner.waitFor(() -> false, 3000);
		show(activity, "home");
		String page = System.getProperty("start.page");
		if (page != null && !page.isEmpty()) {
			// The property is parsed as an int, so a value that is not a number throws
			// NumberFormatException here.
			AppRunner.openMenuFeature(activity, Integer.parseInt(page));
			AppRunner.waitFor(() -> false, 3000);
			// a page that needs a sign-in opens the browser: the host plays it
			Intent browser = Shadows.shadowOf(activity).peekNextStartedActivity();
			// peekNextStartedActivity leaves the intent queued, and only an ACTION_VIEW intent is
			// taken for a sign-in.
			if (browser != null && Intent.ACTION_VIEW.equals(browser.getAction())) {
				System.out.println("signed in: " + AppRunner.followSignIn(activity));
				AppRunner.waitFor(() -> false, 3000);
			}
			show(activity, "page-" + page);
		}
	}

	private static void show(MainActivity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Animations are ended before drawing so that views still fading out do not show in the
		// picture.
		endAnimations(root);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens, relative to the working directory, if it is not there yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + file + ")");
		printTexts(root);
	}

	/** Pages fade out in frames that this host never draws: their ends are drawn at once. */
	private static void endAnimations(View view) {
		// Only view groups hold disappearing children; the recursion clears them at every depth.
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped with its whole subtree, since nothing in it shows.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts print depth-first, one line each, and empty TextViews are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
