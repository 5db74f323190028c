/*
 * Keeps navigation within one site inside the WebView and sends every other link to the system as
 * an ACTION_VIEW intent. The host is read once in the constructor, and shouldOverrideUrlLoading
 * compares each link's host with it, ignoring case. onPageStarted opens the one dialog held in
 * progressDialog. onPageFinished, or the screen's onPause, closes it through dismissDialog, which
 * also clears the field so the next page start builds a new dialog.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 * WebViewClient for the pages of one site. Links to the same host as the page the
 * WebView was opened with stay in the WebView; links to any other host, and
 * links that are not web addresses (mailto:, tel:, ...), are handed to the
 * system, which opens them in the browser or the matching app.
 * A loading dialog is shown while a page loads. The hosting screen calls
 * onPause so that the dialog does not outlive it.
 * </pre>
 */
public class AppWebViewClient extends WebViewClient {

	private Activity activity;

	/**
	 * Host name of the site, for example "www.restaurant.example".
	 */
	private String host;

	private ProgressDialog progressDialog;

	/**
	 * @param argActivity the screen holding the WebView; it shows the loading dialog and starts
	 *                    the outside links
	 * @param argHost     the address of the site's first page; only its host part is kept
	 */
	public AppWebViewClient(Activity argActivity, String argHost) {
		activity = argActivity;
		// Uri.getHost gives null for an address without a host part. host is then null, no link's
		// host can equal it, and every link goes to the system.
		host = Uri.parse(argHost).getHost();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Addresses such as mailto: and tel: have no host, so urlHost is null and they fall
		// through to the intent.
		String urlHost = Uri.parse(url).getHost();
		// Same site: returning false lets the WebView load the page itself.
		if (urlHost != null && urlHost.equalsIgnoreCase(host)) {
			return false;
		}
		// When no app can open the link, the failure is only logged. True is still returned, so
		// the WebView stays on the current page.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Redirects start several pages in a row; one dialog covers them all.
		if (!activity.isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.string_loading));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		dismissDialog();
	}

	/**
	 * Called by the hosting screen when it pauses: the loading dialog is closed, since the page
	 * may never report that it finished.
	 */
	public void onPause() {
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared on every call, so no closed dialog stays referenced and the next onPageStarted
		// always builds a fresh one.
		progressDialog = null;
	}
}
