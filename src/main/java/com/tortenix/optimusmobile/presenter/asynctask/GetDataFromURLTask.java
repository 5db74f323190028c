/*
 * Downloads the text at a URL on a background thread through JSONUtil and reports it to a
 * GetDataURLAsyncTaskListener. Only the first execute argument is used as the URL.
 */
package com.tortenix.optimusmobile.presenter.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.tortenix.optimusmobile.presenter.interfaces.GetDataURLAsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.JSONUtil;
import com.tortenix.optimusmobile.presenter.utilities.Utils;

public class GetDataFromURLTask extends AsyncTask<String, Void, String> {
    JSONUtil jParser;
    GetDataURLAsyncTaskListener listenerDownload;
    Activity activity;

    public GetDataFromURLTask(GetDataURLAsyncTaskListener listener, Activity currActivity) {
        this.listenerDownload = listener;
        jParser = new JSONUtil();
        this.activity = currActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        // A null or empty URL, or no network, skips the request and yields null, which
        // onPostExecute reports as a failed download.
        if (url != null && url.length() != 0 && Utils.isNetworkAvailable(activity)) {
            return jParser.getJSONFromUrl(url);
        } else {
            return null;
        }
    }

    // Passes the downloaded result, or the failure, to the listener.
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty string counts as a failure just like null, so onDownloadComplete only ever
        // receives non-empty text.
        if (result == null || result.length() == 0) {
            listenerDownload.onDownloadFailed();
        } else {
            listenerDownload.onDownloadComplete(result);
        }
    }
}
