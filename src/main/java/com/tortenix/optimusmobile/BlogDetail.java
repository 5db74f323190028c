/*
 * Shows one blog post: newInstance packs the post's HTML, link, title and excerpt into intent
 * extras, onCreate copies them into static fields and renders the HTML in a WebView, and the
 * action bar is styled from the loaded configuration. The share submenu built in
 * onCreateOptionsMenu sends the post through MainPoster, with Facebook login results returned via
 * onActivityResult. A LocaleListener receiver is registered in onCreate and must stay paired with
 * the unregister call in onDestroy.
 */
package com.tortenix.optimusmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.LocaleListener;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 *  This is Blog Detail Class which displays the HTML content of a blog post
 *  in a WebView and offers sharing of the post through the action bar menu.
 *  </pre>  
 */
public class BlogDetail extends SherlockActivity{
	
	public WebView blogWebView;
	/**
	 * Static, so these values outlive the activity; a launch without extras keeps showing and
	 * sharing whatever the previous launch stored.
	 */
	public static String content,URL,title,excerpt;
	LocaleListener receiver;
	public MainPoster mainPoster;
	/*This static method used to create an Intent for this activity with correct extras*/
	public static Intent newInstance(Activity activity,String data,String url,String title,String excerpt){
		Intent intent=new Intent(activity,BlogDetail.class);
		// These extra keys must match the keys read back in onCreate, or the fields stay at their
		// old values.
		intent.putExtra("dataHtml", data);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("excerpt", excerpt);		
		return intent;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras()!=null) {
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().trackView("Blog_Detail_page");
			// Tracking runs only when extras exist; a missing title extra is passed on as null.
			EasyTracker.getTracker().trackEvent("Content_Viewed", "Blog", getIntent().getExtras().getString("title"), null);
			
		}
		receiver=new LocaleListener();
		IntentFilter intentFilter=new IntentFilter(getResources().getString(R.string.string_intent_locale_listener));
		// Registered for every created instance, so onDestroy must unregister it to avoid leaking
		// the receiver.
		registerReceiver(receiver, intentFilter);
		if (getIntent().getExtras()!=null) {
			content=getIntent().getExtras().getString("dataHtml");
			URL=getIntent().getExtras().getString("url");
			excerpt=getIntent().getExtras().getString("excerpt");
			title=getIntent().getExtras().getString("title");
		}
		setContentView(R.layout.web_view_fragment);
		//intiailizing the web view
		blogWebView=(WebView)findViewById(R.id.webView);
		if (content!=null) {
			// A null base URL means relative links in the HTML do not resolve against the post's
			// URL.
			blogWebView.loadDataWithBaseURL(null, content, "text/html" , "UTF-8", null);	
			
		}
		getSupportActionBar().setCustomView(R.layout.custom_title_blog_detail);

		try{
			TextView appTitle =  (TextView)getSupportActionBar().getCustomView().findViewById(R.id.blogDetailTextViewCustomTitle);
			appTitle.setText(GenericConstants.config.generalConfig.companyName);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			//settings the custom background color for ActionBar Menu section
			GradientDrawable titleBg = (GradientDrawable) getResources().getDrawable(R.drawable.title_red_strip);
			// primaryColor must be a string Color.parseColor accepts, such as #RRGGBB; only
			// NullPointerException is caught here, so a bad format is not handled.
			titleBg.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));
			getSupportActionBar().setBackgroundDrawable(titleBg);
			// Created last, so if any earlier call in this block throws, mainPoster stays null and
			// each share action below ends in the NullPointerException catch and does nothing.
			mainPoster = new MainPoster(this);
	
		}catch(NullPointerException e){
			e.printStackTrace();
		}





	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {  
		SubMenu sub = menu.addSubMenu("");
		sub.setIcon(R.drawable.share_blog_detail);
		getSupportMenuInflater().inflate(R.menu.share_menu, sub);
        // The submenu is the only item added, so index 0 is its entry, shown always as the share
        // icon.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			switch(item.getItemId()){ 
			case android.R.id.home:
				finish();
				return true;
			case R.id.facebookShareButton:
				mainPoster.shareViaFacebook(null, null, null, URL, null);
				break;
			case R.id.twitterShareButton:
				// Twitter and LinkedIn set redirect_current to 1 before sharing; Facebook and
				// email leave it unchanged.
				MainActivity.redirect_current=1;
				// Example: title "Launch" and URL "u" give the tweet text "Launch - u"; a null
				// title yields "null - u".
				mainPoster.shareViaTwitter(title+" - "+URL, null, null, null);
				break;
			case R.id.emailShareButton:
				// Subject is the title and the body is the excerpt, a newline, then the URL.
				mainPoster.shareViaEmail(title,excerpt+"\n"+URL,null);
				break;
			case R.id.linkedInShareButton:
				MainActivity.redirect_current=1;
				mainPoster.shareViaLinkedIn(null,title,null,URL,null);
				break;
				
			}
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
		// Share items break out of the switch and also reach this return, so only the home item
		// reports the selection as handled.
		return false;
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 0:
			// Only request code 0 is passed to the Facebook session; results for other codes are
			// dropped.
			FacebookData.facebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
