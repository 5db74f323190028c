/*
 * Shows one career posting in a WebView and lets the user share it. onCreate reads the posting's
 * URL and title from the launching intent into static fields and loads the URL. It also logs
 * analytics, styles the action bar from the global config and creates the MainPoster used for
 * sharing. Each choice in the share submenu goes through onOptionsItemSelected to MainPoster with
 * those static fields. A LocaleListener receiver is registered in onCreate and unregistered in
 * onDestroy, and Facebook login results come back through onActivityResult.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.AppWebViewClient;
import com.tortenix.optimusmobile.presenter.custom.LocaleListener;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

public class CareersDetailActivity extends SherlockActivity {

	//================================================================================
    // Properties
    //================================================================================

	private WebView careerWebView;
	/**
	 * Copied from careerURL and passed, with this activity, to the AppWebViewClient that handles
	 * this WebView's page loads.
	 */
	private String webViewHost;
	
	
	/**
	 * These are static, so the last posting's URL and title outlive this instance, and they are
	 * what the share actions read. onCreate overwrites them only when the intent carries extras.
	 */
	public static String careerURL;
	public static String careerTitle;
	
	/**
	 * Registered in onCreate for the action named by string_intent_locale_listener and
	 * unregistered in onDestroy, so the two calls must stay paired.
	 */
	LocaleListener mReceiver;

	/**
	 * Created at the end of the try block in onCreate. If an earlier step there throws
	 * NullPointerException it stays null, and a share choice then throws into the catch in
	 * onOptionsItemSelected.
	 */
	private MainPoster mainPoster;
	
	
	//================================================================================
    // Activity Lifecycle
    //================================================================================

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Loading custom view layout from xml 
		setContentView(R.layout.web_view_fragment);
		
        careerWebView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = careerWebView.getSettings();
		
		// JavaScript is on for every page this WebView loads, including pages reached from the
		// posting.
		webSettings.setJavaScriptEnabled(true);
		
		mReceiver = new LocaleListener();
        
        IntentFilter intentFilter=new IntentFilter(getResources().getString(R.string.string_intent_locale_listener));
        registerReceiver(mReceiver, intentFilter);
		
		// Read the career URL and title passed with the intent
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null) {
        	
        	// A missing key gives null here. A null title skips the Content_Viewed event below,
        	// and a null URL skips loading.
        	careerURL = bundle.getString(getString(R.string.bundle_tag_webview_url));
        	careerTitle = bundle.getString(getString(R.string.careers_title_key));
			EasyTracker.getInstance().setContext(this);
			Tracker tracker = EasyTracker.getTracker();

			 tracker.trackView("Career_Detail_page");
			if(careerTitle!=null)
			{
					tracker.trackEvent("Content_Viewed", "Career", careerTitle,
					     null);
			}
		}
		// This tests the static field, so with no extras a URL left by an earlier instance is
		// still loaded.
		if (careerURL != null) {
			webViewHost = careerURL;
			careerWebView.setWebViewClient(new AppWebViewClient(this, webViewHost));
			careerWebView.loadUrl(careerURL);
		}
        
        // A fresh start loads the URL from the extras. A recreated activity instead rebuilds the
        // WebView history from the saved bundle and reloads the current page.
        if (savedInstanceState == null) {
        	if (bundle != null) {
            	
            	careerURL = bundle.getString(getString(R.string.bundle_tag_webview_url));
            	careerTitle = bundle.getString(getString(R.string.careers_title_key));
    			
    			if (careerURL != null) {
    				careerWebView.loadUrl(careerURL);
    			}
    		}
		} else {
			careerWebView.restoreState(savedInstanceState);
			careerWebView.reload();
			careerWebView.refreshDrawableState();
		}
        
        /** Setup of custom layout for this activity */
        getSupportActionBar().setCustomView(R.layout.custom_title_blog_detail);
      
        // A NullPointerException from a missing custom view or unset config ends this block early,
        // leaving the title unset and mainPoster null.
        try {
            TextView appTitle = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.blogDetailTextViewCustomTitle);
            appTitle.setText(GenericConstants.config.generalConfig.companyName);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            
            GradientDrawable titleBg = (GradientDrawable)getResources().getDrawable(R.drawable.title_red_strip);
            // primaryColor must be a colour string that Color.parseColor accepts, such as a
            // #RRGGBB value.
            titleBg.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));
            getSupportActionBar().setBackgroundDrawable(titleBg);
            mainPoster= new MainPoster(this);
           
        } catch(NullPointerException e) { e.printStackTrace(); }
    }
	//================================================================================
    // Options Menu
    //================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create the share submenu
			SubMenu sub = menu.addSubMenu("");
		
			// The submenu is the first and only top-level item, so getItem(0) below refers to it.
			// Its empty title leaves this icon as its only label.
			sub.setIcon(R.drawable.share_blog_detail);
			/* Loading share_menu layout into the share submenu */
			getSupportMenuInflater().inflate(R.menu.share_menu, sub);
			/* Set the show as action of Share menu item */
			menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the home item. Share items and unknown ids fall through to false
		// after the share has been started.
		try {
            switch (item.getItemId()) {
	            case android.R.id.home:
	                finish(); 
	            	return true;
	            case R.id.facebookShareButton:
                
	            	mainPoster.shareViaFacebook(careerTitle, null, null, careerURL ,null);
	            
	            	break;
                case R.id.twitterShareButton:
                		// Twitter and LinkedIn set MainActivity.redirect_current to 4 before
                		// sharing; Facebook and email do not.
                		MainActivity.redirect_current = 4;
	                	// The tweet text joins the title and URL with " - ". For example, the
	                	// title "Cook" gives "Cook - " followed by the URL, and a null title
	                	// becomes the text "null".
	                	mainPoster.shareViaTwitter(careerTitle+" - "+careerURL,null ,null,null);
	            
	            	break;
                case R.id.emailShareButton:
                	
                	// Email gets the title and the URL as separate arguments rather than one
                	// joined string.
                	mainPoster.shareViaEmail(careerTitle, careerURL, null);
                	
	            	break;
                case R.id.linkedInShareButton:
                	MainActivity.redirect_current = 4;
                	mainPoster.shareViaLinkedIn(null, null, null, careerURL, null);
                	
	            	break;
	            
            }
	        } 
		catch(NullPointerException ex) { ex.printStackTrace(); }
		return false;		
	}
    @Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, which runs once per instance.
		unregisterReceiver(mReceiver);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled; results for any other code are ignored.
		switch(requestCode) {
			case 0:
				/* Pass the facebook login result back to the SDK */
				FacebookData.facebook.authorizeCallback(requestCode, resultCode, data);
				break;
		
		}
	}
}
