/*
 * Shows a single web page in a WebView with JavaScript and zoom on, taking its URL from the
 * constructor or, by default, from the config. onCreateView builds the view and then either loads
 * the URL or restores the saved WebView state; onSaveInstanceState saves that state and onPause
 * stops loading. The retained instance keeps url and the inherited poster, and the share methods
 * use them to send the URL out. Without a URL the page stays blank.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.AppWebViewClient;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 * Shows one web page, given to the constructor rather than through the activity's intent
 * (unlike WebViewFragment), so that several can live side by side, as the gift card pages do.
 * Made without a URL it shows the nutrition page of the config.
 * Sharing passes on the page's URL.
 * </pre>
 */
@SuppressLint({ "SetJavaScriptEnabled", "ValidFragment" })
public class CustomWebViewFragment extends CustomFragment {

	private WebView webView;
	// Created only when there is a URL, so onPause checks it for null.
	private AppWebViewClient webClient;
	/**
	 * The URL the page was opened with. The instance is retained across configuration changes, so
	 * it stays set.
	 */
	private String url;

	// Default Constructor
	public CustomWebViewFragment() {

	}

	/**
	 * Shows the nutrition web page of the config.
	 */
	public CustomWebViewFragment(Activity mainActivity) {
		super(mainActivity);
		try {
			// Any null link in the config chain throws here; url then stays null and the page
			// shows nothing.
			url = GenericConstants.config.nutritionWebView.url;
		} catch (NullPointerException e) {
			Toast.makeText(mainActivity, mainActivity.getString(R.string.string_invalid_config),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the page at argUrl.
	 */
	public CustomWebViewFragment(Activity mainActivity, String argUrl) {
		super(mainActivity);
		url = argUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Retaining keeps this object, with its url and poster, across configuration changes
		// instead of re-creating it.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.web_view_fragment, container, false);

		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		if (url != null) {
			webClient = new AppWebViewClient(getActivity(), url);
			webView.setWebViewClient(webClient);
		}

		// On a fresh start the URL is loaded. On recreation the saved history is restored and
		// the current page reloaded.
		if (savedInstanceState == null) {
			if (url != null)
				webView.loadUrl(url);
		} else {
			webView.restoreState(savedInstanceState);
			webView.reload();
		}

		return view;
	}

	@Override
	public void onPause() {
		if (webClient != null) {
			webClient.onPause();
		}
		webView.stopLoading();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// webView is null when no view was ever created.
		if (webView != null)
			webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	// A page re-created by the system has no poster; its share calls end in the catch.

	@Override
	public void shareViaTwitter() {
		try {
			// Set before the Twitter sign-in; MainActivity reads it after the sign-in, as it does
			// with the 5 that RSSDetailActivity sets.
			MainActivity.redirect_current = 0;
			// The URL alone becomes the tweet text.
			poster.shareViaTwitter(url, null, null, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaFacebook() {
		try {
			// Only the fourth argument is given, the one RSSDetailActivity fills with its link.
			poster.shareViaFacebook(null, null, null, url, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaEmail() {
		try {
			// The app's mobility title string is passed as the title and the URL as the link.
			poster.shareViaEmail(getString(R.string.string_title_mobility), url, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaLinkedIn() {
		try {
			MainActivity.redirect_current = 0;
			poster.shareViaLinkedIn(null, null, null, url, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
