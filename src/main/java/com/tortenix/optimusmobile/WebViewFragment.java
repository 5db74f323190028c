package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.presenter.custom.AppWebViewClient;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.rammp.mrmikes.R;

/**
* 	class is responsible for loading the web view from respective URLs.
* 	Also Sharing support is provided for Email, Facebook, LinkedIn & 
* 	Twitter.
 */

@SuppressLint({ "SetJavaScriptEnabled", "ValidFragment" })
public class WebViewFragment extends CustomFragment {

	private WebView webView;
	private String webViewHost;
	private AppWebViewClient webClient;

	// Default Constructor
	public WebViewFragment() {
		// Constructor left blank Internally
	}

	@SuppressLint("ValidFragment")
	public WebViewFragment(Activity mainActivity) {
		super(mainActivity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment instance is kept across configuration changes, and the WebView state is
		// also saved in onSaveInstanceState.
		setRetainInstance(true);
		// Enable Google analytics
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Presentations_page");
		View view = inflater.inflate(R.layout.web_view_fragment, container,
				false);

		webView = (WebView) view.findViewById(R.id.webView);

		// Below will enable the JavaScript support and Zoom
		// controls to the respective web Page.

		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			Bundle extras = getActivity().getIntent().getExtras();

			// If the bundle contains the URL, a web view client for
			// that URL is set on the Web View
			if (extras != null && extras.getString(getString(R.string.bundle_tag_webview_url)) != null) {

				// The client is set only when a URL extra exists, so webClient can be null and
				// onPause checks it.
				webViewHost = extras.getString(getString(R.string.bundle_tag_webview_url));
				webClient = new AppWebViewClient(getActivity(), webViewHost);
				webView.setWebViewClient(webClient);
			}

			// The URL is loaded only on a fresh start. On recreation, the saved history is
			// restored instead of loading the start page again.
			if (savedInstanceState == null) {
				if (extras != null && extras.getString(getString(R.string.bundle_tag_webview_url)) != null) {

					webView.loadUrl(extras.getString(getString(R.string.bundle_tag_webview_url)));

				}
			} else {
				webView.restoreState(savedInstanceState);
				// After restoring, the current page is reloaded so that its content is rendered
				// again.
				webView.reload();
				webView.refreshDrawableState();

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restoring is repeated at later lifecycle stages from the same saved bundle.
			webView.restoreState(savedInstanceState);

		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);

		}
		super.onActivityCreated(savedInstanceState);
	}

	// Method will be responsible to detect if there is an option to navigate
	// back and return the output accordingly.
	public boolean canGoBack() {
		return webView.canGoBack();

	}

	// When the back page navigation is possible
	// Using this method it will navigate back to the previous page.

	public void onBackPressed() {
		// Any pending load is stopped first, so going back is not overridden by a page still
		// arriving.
		webView.stopLoading();
		if (webView.canGoBack()) {

			webView.goBack();
		}
	}

	@Override
	public void onPause() {
		if (webClient != null) {
			webClient.onPause();
		}
		webView.stopLoading();
		super.onPause();
	}

	// Method will be responsible to obtain the current URL & share it via the
	// respective option.

	@Override
	public void shareViaTwitter() {
		try {
			MainActivity.redirect_current = 0;
			Bundle extras = getActivity().getIntent().getExtras();

			String currentPageURL;
			// The shared address is always the URL the page was opened with, not the page the user
			// has since navigated to.
			currentPageURL = extras
					.getString(getString(R.string.bundle_tag_webview_url));

			// "#menu" is five characters long. Example: ".../page#menu" becomes ".../page". The
			// last five characters are cut only when the URL ends in "#menu".
			if (currentPageURL.endsWith("#menu")) {

				currentPageURL = currentPageURL.substring(0,
						currentPageURL.length() - 5);
			}

			poster.shareViaTwitter(currentPageURL, null, null, null);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	// Method will be responsible to obtain the current URL & share it via the
	// respective option.
	@Override
	public void shareViaFacebook() {

		try {
			Bundle extras = getActivity().getIntent().getExtras();

			String currentPageURL;
			currentPageURL = extras
					.getString(getString(R.string.bundle_tag_webview_url));

			if (currentPageURL.endsWith("#menu")) {

				currentPageURL = currentPageURL.substring(0,
						currentPageURL.length() - 5);
			}

			poster.shareViaFacebook(null, null, null, currentPageURL, null);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Method will be responsible to obtain the current URL & share it via the
	// respective option.
	@Override
	public void shareViaEmail() {
		try {
			Bundle extras = getActivity().getIntent().getExtras();
			String currentPageURL;
			currentPageURL = extras
					.getString(getString(R.string.bundle_tag_webview_url));

			if (currentPageURL.endsWith("#menu")) {

				currentPageURL = currentPageURL.substring(0,
						currentPageURL.length() - 5);
			}

			poster.shareViaEmail(getString(R.string.string_title_mobility),
					currentPageURL, null);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Method will be responsible to store the web view state in the Bundle
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The WebView history is written into the bundle that the restoreState calls read back.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	// Method will be responsible to obtain the current URL & share it via the
	// respective option.
	@Override
	public void shareViaLinkedIn() {
		try {
			MainActivity.redirect_current = 0;
			Bundle extras = getActivity().getIntent().getExtras();

			String currentPageURL;
			currentPageURL = extras
					.getString(getString(R.string.bundle_tag_webview_url));

			if (currentPageURL.endsWith("#menu")) {

				currentPageURL = currentPageURL.substring(0,
						currentPageURL.length() - 5);
			}

			poster.shareViaLinkedIn(null, null, null, currentPageURL, null);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
}
