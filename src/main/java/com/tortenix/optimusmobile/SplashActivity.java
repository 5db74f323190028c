/*
 * Shows a full-screen splash, fills GenericConstants.config from a bundled JSON asset if it is not
 * yet set, and starts a background download of the ConfigV5URL JSON into
 * GenericConstants.configV5. A second asset is read only when the first left config null. After
 * SPLASH_DISPLAY_LENGTH milliseconds MainActivity opens unless back was pressed, and this timer
 * does not wait for the download.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tortenix.optimusmobile.model.ConfigModel;
import com.tortenix.optimusmobile.model.ConfigV5Model;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.asynctask.GetDataFromURLTask;
import com.tortenix.optimusmobile.presenter.interfaces.GetDataURLAsyncTaskListener;
import com.tortenix.rammp.mrmikes.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * A splash screen is
 * used here to load and set configuration to the singleton objects
 */
public class SplashActivity extends Activity {

	/**
	 * Waiting time of the application
	 */

	private final int SPLASH_DISPLAY_LENGTH = 3000;

	/**
	 * Boolean value true is application active
	 */

	private boolean isActive = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);
		InputStream input = null;
		String jsonStringConfig = null;
		// Skipped when config is already set in this process, so an earlier load is kept.
		if (GenericConstants.config == null) {
			try {
				input = getAssets().open("mrmikesconfig");
				// The buffer is sized from available() and filled by one read call.
				int size = input.available();
				byte[] buffer = new byte[size];
				input.read(buffer);
				input.close();
				jsonStringConfig = new String(buffer);

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				GenericConstants.config = new Gson().fromJson(jsonStringConfig,
						ConfigModel.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.string_invalid_config),
						Toast.LENGTH_SHORT).show();
				// finish() does not leave onCreate, so the download and the timer below are still
				// set up.
				finish();
			}
		}
		
		// A failed download does nothing, leaving configV5 as it was, while a parse error closes
		// the splash.
		GetDataFromURLTask taskGetData = new GetDataFromURLTask(new GetDataURLAsyncTaskListener() {

			@Override
			public void onDownloadComplete(String data) {
				
				try {
					GenericConstants.configV5 = new Gson().fromJson(data,
							ConfigV5Model.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onDownloadFailed() {
				
				
			}
		}, this);
		// From Honeycomb on, the default executor runs tasks one at a time, so the thread pool
		// lets this download run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			taskGetData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GenericConstants.ConfigV5URL);
		} else {
			taskGetData.execute(GenericConstants.ConfigV5URL);
		}

		
		input = null;
		jsonStringConfig = null;
		// Config is still null here only when the first asset was missing, unreadable, failed to
		// parse or parsed to null.
		if (GenericConstants.config == null) {
			try {
				input = getAssets().open("absoluteconfig");
				int size = input.available();
				byte[] buffer = new byte[size];
				input.read(buffer);
				input.close();
				jsonStringConfig = new String(buffer);

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				GenericConstants.config = new Gson().fromJson(jsonStringConfig,
						ConfigModel.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.string_invalid_config),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		

		/**
		 * To call the splash screen
		 */

		new Handler().postDelayed(new Runnable() {
			// Runs on the main thread after 3000 ms.
			@Override
			public void run() {
				/* Display the splash screen for the specified time */

				if (isActive) {
					/* Creating an intent */
					Intent mainIntent = new Intent(SplashActivity.this,
							MainActivity.class);
					/* Start the next activity */
					SplashActivity.this.startActivity(mainIntent);
					// Finishing removes the splash so that back from MainActivity does not return
					// to it.
					SplashActivity.this.finish();
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	/**
	 * Overrided method to perform action when back button is pressed
	 */

	@Override
	public void onBackPressed() {
		
		// Cleared before leaving, so the pending runnable does not open MainActivity.
		isActive = false;
		super.onBackPressed();
	}

}
