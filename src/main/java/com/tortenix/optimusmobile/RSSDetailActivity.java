/*
 * Shows one RSS item and shares it. onCreate copies the extras into static fields, then fills the
 * title, date, image, HTML body and link views from those fields, so a relaunch without extras
 * repeats the last item. It also styles the action bar from the config and creates the poster. The
 * menu's share items hand title, link and image to MainPoster, and Twitter and LinkedIn also set
 * MainActivity.redirect_current first. onActivityResult passes the Facebook login result back to
 * the SDK.
 */
package com.tortenix.optimusmobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.LocaleListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 * Detail of one RSS item, opened from RSSFragment with the RSS_* extras: title, publication date,
 * image, the item's HTML content (or its description) and its link, with a share menu for
 * Facebook, Twitter, email and LinkedIn.
 * </pre>
 */
public class RSSDetailActivity extends SherlockActivity {

	/**
	 * Static and never cleared: after a Twitter or LinkedIn sign-in MainActivity starts this
	 * activity again without extras (redirect_current 5), and the same item is shown.
	 */
	public static String content, link, title, image, pubDate;
	/**
	 * Registered in onCreate for the app's locale intent action and unregistered in onDestroy.
	 */
	LocaleListener receiver;
	public MainPoster mainPoster;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			content = extras.getString(RSSFragment.RSS_EXTRA_DATA_DESC);
			link = extras.getString(RSSFragment.RSS_EXTRA_DATA_LINK);
			title = extras.getString(RSSFragment.RSS_EXTRA_DATA_TITLE);
			image = extras.getString(RSSFragment.RSS_EXTRA_DATA_IMAGE);
			pubDate = extras.getString(RSSFragment.RSS_EXTRA_DATA_PUBDATE);

			// Tracked only when extras arrive, so the relaunch after a sign-in isn't counted
			// again.
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().trackView("RSS_Detail_page");
			EasyTracker.getTracker().trackEvent("Content_Viewed", "RSS", title, null);
		}

		receiver = new LocaleListener();
		IntentFilter intentFilter = new IntentFilter(getResources().getString(
				R.string.string_intent_locale_listener));
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);

		setContentView(R.layout.rss_detail_activity);

		TextView titleView = (TextView) findViewById(R.id.rssDetailTextViewTitle);
		TextView dateView = (TextView) findViewById(R.id.rssDetailTextViewDate);
		ImageView imageView = (ImageView) findViewById(R.id.rssDetailImageView);
		WebView contentView = (WebView) findViewById(R.id.rssDetailWebView);
		TextView linkView = (TextView) findViewById(R.id.rssDetailTextViewLink);

		// On a first launch without extras these fields are null and the views stay empty.
		titleView.setText(title);
		dateView.setText(pubDate);

		// An item without an image shows none.
		if (image != null && image.length() != 0) {
			new ImageLoader(this).displayImage(image, imageView, ImageView.ScaleType.CENTER_CROP);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		if (content != null) {
			// The link serves as the base URL, so relative links and images in the HTML resolve
			// against the item's page; null content leaves the WebView blank.
			contentView.loadDataWithBaseURL(link, content, "text/html", "UTF-8", null);
		}

		// The layout makes the link clickable; it opens in the browser.
		linkView.setText(link);

		getSupportActionBar().setCustomView(R.layout.custom_title_blog_detail);

		try {
			// A null config or generalConfig throws NullPointerException, which skips the rest of
			// the styling and the poster.
			TextView appTitle = (TextView) getSupportActionBar().getCustomView()
					.findViewById(R.id.blogDetailTextViewCustomTitle);
			appTitle.setText(GenericConstants.config.generalConfig.companyName);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			GradientDrawable titleBg = (GradientDrawable) getResources().getDrawable(
					R.drawable.title_red_strip);
			// The config's primaryColor is a string such as #CC0000 that tints the title strip;
			// parseColor reads #RRGGBB or #AARRGGBB.
			titleBg.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));
			getSupportActionBar().setBackgroundDrawable(titleBg);
			// Created last, so an earlier NullPointerException leaves mainPoster null and the
			// share items end in the catch of onOptionsItemSelected.
			mainPoster = new MainPoster(this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share submenu is the only top-level item, so getItem(0) refers to it.
		SubMenu sub = menu.addSubMenu("");
		sub.setIcon(R.drawable.share_blog_detail);
		getSupportMenuInflater().inflate(R.menu.share_menu, sub);
		// ALWAYS keeps the share icon in the action bar instead of the overflow menu.
		menu.getItem(0).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.facebookShareButton:
				// Title, link and image go out, and the two middle arguments are left null.
				mainPoster.shareViaFacebook(title, null, null, link, image);
				break;
			case R.id.twitterShareButton:
				// After the Twitter sign-in MainActivity reopens this item.
				MainActivity.redirect_current = 5;
				// Title and link together form the tweet, for example "Menu update - " followed by
				// the link.
				mainPoster.shareViaTwitter(title + " - " + link, null, null, null);
				break;
			case R.id.emailShareButton:
				// Only title and link are passed, with no image.
				mainPoster.shareViaEmail(title, link, null);
				break;
			case R.id.linkedInShareButton:
				// Set for the same reason as for Twitter: after the LinkedIn sign-in, MainActivity
				// reopens this item.
				MainActivity.redirect_current = 5;
				mainPoster.shareViaLinkedIn(null, title, null, link, image);
				break;
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		// Share items also return false; only home returns true.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the receiver registered in onCreate would outlive the activity.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored.
		switch (requestCode) {
		case 0:
			// Request code 0 completes the Facebook sign-in.
			FacebookData.facebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}
}
