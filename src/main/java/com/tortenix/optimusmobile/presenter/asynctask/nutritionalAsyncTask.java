/*
 * Fetches the nutrition document in the background behind a loading dialog that cannot be
 * cancelled and is shown in onPreExecute. doInBackground checks the network, downloads from the
 * config address, turns an empty body into null, and always calls the listener before returning.
 * onPostExecute acts only on a null result.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.interfaces.nutritonalTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.JSONUtil;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

/**
 * Downloads the nutrition categories JSON from GenericConstants.config.nutrition.url and hands
 * the body, or null, to the listener from the background thread; NutritionalInformationFragment
 * parses it there and fills its spinner on the UI thread. The loading dialog is public: the
 * fragment dismisses it once the spinner is filled. When nothing came back the task dismisses it
 * itself and tells the user.
 */
public class nutritionalAsyncTask extends AsyncTask<Void, Void, String> {

	private Activity activity;
	private nutritonalTaskListener listener;
	private JSONUtil jParser;
	private boolean networkAvailable;
	public ProgressDialog progressDialog;

	public nutritionalAsyncTask(Activity argActivity, nutritonalTaskListener argListener) {
		this.activity = argActivity;
		this.listener = argListener;
		this.jParser = new JSONUtil();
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
				// A null config or a missing nutrition section throws NullPointerException, which
				// is caught below and leaves data null.
				data = jParser.getJSONFromUrl(GenericConstants.config.nutrition.url);
			}
		} catch (NullPointerException e) {
			// No nutrition section in the config.
			e.printStackTrace();
		}
		// After this step the listener and onPostExecute see either a body that is not empty or
		// null.
		if (data != null && data.length() == 0) {
			data = null;
		}
		// Unlike locationAsyncTask, the listener is also called on failure, with null, so the
		// fragment has to handle null.
		listener.onTaskComplete(data);
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only the failure path dismisses the dialog here; on success it stays open for the
		// fragment to close.
		if (result == null) {
			progressDialog.dismiss();
			Toast.makeText(activity, activity.getString(networkAvailable ? R.string.data_not_available
					: R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
		}
	}
}
