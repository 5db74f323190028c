/*
 * Fetches the locations document in the background behind a loading dialog that cannot be
 * cancelled. doInBackground checks the network, downloads from the config address and, when the
 * body is not empty, passes it to the listener before returning. onPostExecute closes the dialog
 * and, on a null result, shows a toast chosen by whether the network was up.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.interfaces.locationTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.JSONUtil;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

/**
 * Downloads the restaurant locations JSON from GenericConstants.config.locations.url. The body is
 * handed to the listener from the background thread, so MapViewFragment parses it off the main
 * thread and posts the marker work itself. A failed download does not call the listener, so the
 * locations parsed last stay in place; a toast tells the user instead.
 */
public class locationAsyncTask extends AsyncTask<Void, Void, String> {

	private Activity activity;
	private locationTaskListener listener;
	private JSONUtil jParser;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask runs those two in that
	 * order.
	 */
	private boolean networkAvailable;
	private ProgressDialog progressDialog;

	public locationAsyncTask(Activity argActivity, locationTaskListener argListener) {
		this.activity = argActivity;
		this.listener = argListener;
		this.jParser = new JSONUtil();
		// Built in the constructor, so the task has to be created on the UI thread, where a Dialog
		// can be made.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.string_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		String data = null;
		try {
			networkAvailable = Utils.isNetworkAvailable(activity);
			if (networkAvailable) {
				// A null GenericConstants.config throws here too, and is caught below like a
				// missing section, leaving data null.
				data = jParser.getJSONFromUrl(GenericConstants.config.locations.url);
			}
		} catch (NullPointerException e) {
			// No locations section in the config.
			e.printStackTrace();
		}
		if (data != null && data.length() != 0) {
			// Runs before doInBackground returns, so the listener's parsing is done before
			// onPostExecute closes the dialog.
			listener.onTaskComplete(data);
			return data;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (result == null) {
			// networkAvailable tells the two failures apart: false gives the no-network text, and
			// true means the download or the config gave nothing.
			Toast.makeText(activity, activity.getString(networkAvailable ? R.string.data_not_available
					: R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
		}
	}
}
