/*
 * Hosts the app's main screen: a sliding side menu sits behind a content frame that shows one page
 * fragment at a time, under a custom title bar colored from the loaded configuration.
 * switchContent and switchContentFromHomeTile swap the page and record its tag in currentTag and
 * fragmentTagHolderForMenu. onPrepareOptionsMenu reads the menu tag to show no menu, a share
 * submenu or a location menu, and those items act on the fragment found under currentTag. While
 * the activity is started, a handler loop refreshes stock data, and StocksUpdateListener hands
 * each finished fetch to the home or stocks page. onNewIntent handles OAuth callbacks and the
 * redirect_current code.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.LinkedInConstants;
import com.tortenix.optimusmobile.model.TwitterConstants;
import com.tortenix.optimusmobile.presenter.asynctask.RetrieveAccessTokenTask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.CustomMapFragment;
import com.tortenix.optimusmobile.presenter.custom.LocaleListener;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.rammp.mrmikes.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.reflect.Method;

public class MainActivity extends SlidingFragmentActivity {
	
	/**
	 * Registered in onCreate for the locale intent action and unregistered in onDestroy, so the
	 * same instance must reach both calls.
	 */
	LocaleListener mReceiver;
	/**
	 * Assigned in onStart from EasyTracker.getInstance() and public static, so other code can
	 * reach the tracker without the activity.
	 */
	public static EasyTracker googleTracker;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; the two must stay
	 * identical or the restored page is lost.
	 */
	private final String PAGE_STATE = "currentPage";
	private final String FRAG_STATE = "currentFragment";
	
	/**
	 * The fragment last put in the content frame, or the one restored from the bundle.
	 * StocksUpdateListener and onNewIntent cast it to the page type that currentTag implies, and a
	 * mismatch ends up as a caught ClassCastException.
	 */
	private Fragment mContent;
	/**
	 * Tag that only the options menu uses; it is set before invalidateOptionsMenu so the rebuilt
	 * menu matches the page being shown.
	 */
	public static String fragmentTagHolderForMenu;
	/**
	 * Tag of the fragment in the content frame, used with findFragmentByTag for sharing, back
	 * handling and state saving, and compared case-insensitively in most checks.
	 */
	public static String currentTag;
	private ImageButton backButton;
	/**
	 * Created again in each onStart only to drive the timed stock refresh; it is never added to
	 * the content frame here, and its task is cancelled in onPause.
	 */
	private StocksFragment stocksFragment;

	public static Button homeRefreshButton;

	public static FragmentManager fragmentManager;
	/**
	 * Set true in onPause and onDestroy, and false in onStart, onNewIntent and onActivityResult.
	 */
	public static boolean isPaused;
	/**
	 * Read in onNewIntent: 1 to 5 open a detail activity, 6 reloads the news page, and any other
	 * value does nothing.
	 */
	public static int redirect_current;
	/**
	 * Created with the activity on the main thread, so the stock refresh runs there; onStop
	 * removes everything posted to it.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Published statically before any fragment in this method is created or committed.
		fragmentManager = getSupportFragmentManager();

		// Locked to portrait while the screen is built; onStart switches to sensor orientation
		// once the activity is visible.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.responsive_content_frame);

		getSupportActionBar().setCustomView(R.layout.custom_title);
		View view = getSupportActionBar().getCustomView();
		// The title text, refresh button and back button all come from the custom title layout,
		// not from the activity's content view.
		TextView appTitle = (TextView) view.findViewById(R.id.titleFragments);
		
		homeRefreshButton = (Button)view.findViewById(R.id.homeButtonRefresh);

		// GenericConstants.config must already be loaded; if it is null, this line throws before
		// the screen is built.
		appTitle.setText(GenericConstants.config.generalConfig.companyName);

		backButton = (ImageButton) view.findViewById(R.id.titleBackButton);
		

		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setIcon(R.drawable.home);
		view.invalidate();
		
		// The title strip drawable is recolored with the configured primary color.
		// Color.parseColor throws IllegalArgumentException if that string is not a color it can
		// parse.
		GradientDrawable titleBg = (GradientDrawable) getResources()
				.getDrawable(R.drawable.title_red_strip);
		titleBg.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));
		getSupportActionBar().setBackgroundDrawable(titleBg);

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The side menu list goes into the behind view under the menu tag and is committed
		// separately from the content page.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menuLinearLayoutframe, new ListMenuFragment(),
						getString(R.string.fragment_tag_menu)).commit();

		// set the Above View
		mContent = new HomeFragment(MainActivity.this);

		mReceiver = new LocaleListener();

		IntentFilter intentFilter = new IntentFilter(getResources().getString(
				R.string.string_intent_locale_listener));

		// The receiver stays registered for the whole life of the activity, until onDestroy.
		registerReceiver(mReceiver, intentFilter);

		// On restore, the fragment manager has already put the fragment saved in
		// onSaveInstanceState back in content_frame under its saved tag, instead of a new home
		// page (replacing it with itself would drop it).
		if (savedInstanceState != null) {

			currentTag = savedInstanceState.getString(PAGE_STATE);
			// Returns the fragment that onSaveInstanceState stored under FRAG_STATE, which the
			// fragment manager has already re-attached.
			Fragment restoredFrag = getSupportFragmentManager().getFragment(savedInstanceState, FRAG_STATE);

			mContent = restoredFrag;
		} else {

			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out)
					.replace(R.id.content_frame, mContent,
							getString(R.string.fragment_tag_home)).commit();
			// The home tag must match the tag used in the replace above, or back handling and the
			// menu will treat home as another page.
			currentTag = getString(R.string.fragment_tag_home);
		}

		// set the slidingMenu options
		SlidingMenu sm = getSlidingMenu();
		// The offset sets how much of the page stays visible when the menu is open;
		// onConfigurationChanged later replaces it with half the screen width.
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// A scale of 0.25 moves the behind menu at a quarter of the speed of the page above it
		// while sliding.
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		sm.setSlidingEnabled(true);
		// Fullscreen touch lets a swipe anywhere on the page open the menu; switchContent turns
		// this off for the map and nutrition pages.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// The menu is built for the page shown: home at start, the saved page on restore.
		fragmentTagHolderForMenu = currentTag;
		forceTabs();
	}

	/**
	 * Calls the framework action bar's hidden setHasEmbeddedTabs(false) through reflection, so
	 * tabs sit in their own row and not inside the bar. Any failure, such as a missing method or a
	 * null action bar, is swallowed and leaves the bar as it was. It runs again after each
	 * configuration change.
	 */
	private void forceTabs() {
		try 
		{
			ActionBar actionBar = getActionBar();
			Method setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			setHasEmbeddedTabsMethod.setAccessible(true);
			setHasEmbeddedTabsMethod.invoke(actionBar, false);
		} 
		catch(Exception e) {}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// From here on the screen may rotate; only creation is held in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		googleTracker = EasyTracker.getInstance();
		googleTracker.activityStart(this);
		
		stocksFragment = new StocksFragment(MainActivity.this);

		// Routes the result of each stock fetch to whichever page is shown when it completes.
		stocksFragment.asyncTaskListener = new StocksUpdateListener();

		// Clears the pause flag that onPause or onDestroy left set.
		if (isPaused) {
			isPaused = false;
		}

		// The runnable re-posts itself, so stocks refresh every stocks.timeout ms until onStop.
		// The first fetch comes one timeout after onStart, not right away. If startTask throws,
		// the re-post is skipped and the loop stops.
		final Runnable refreshStocks = new Runnable() {
			@Override
			public void run() {
				try {
					stocksFragment.startTask(true, false);
					handler.postDelayed(this, GenericConstants.config.stocks.timeout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Only the first run is posted here; later runs are posted by the runnable itself.
		handler.postDelayed(refreshStocks, GenericConstants.config.stocks.timeout);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A null token removes every pending runnable and message on this handler, which ends the
		// stock loop; the delayed showAbove runnables use their own handlers and are not affected.
		handler.removeCallbacksAndMessages(null);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onBackPressed() {
		// Only the presentations page is looked up, because it is the one page whose web history
		// is walked back before the page is left.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_presentations));

		if (fragment != null) {

			// Steps back through web history first; the page is left only once there is no
			// history.
			if (((WebViewFragment) fragment).canGoBack()) {
				((WebViewFragment) fragment).onBackPressed();
			} else {

				// Back leaves the activity only from home. From any other page it opens a fresh
				// home page, so news, then back, shows home, and a second back exits.
				if (currentTag.equalsIgnoreCase(getString(R.string.fragment_tag_home))) {
					super.onBackPressed();
				} else {
					Fragment newContent = new HomeFragment(MainActivity.this);
					switchContent(newContent,getString(R.string.fragment_tag_home));
				}
			}
		} else {

			// Same rule as above when no presentations page exists.
			if (currentTag.equalsIgnoreCase(getString(R.string.fragment_tag_home))) {
				super.onBackPressed();
			} else {
				Fragment newContent = new HomeFragment(MainActivity.this);
				switchContent(newContent,getString(R.string.fragment_tag_home));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		if(fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_home)))
			homeRefreshButton.setVisibility(View.INVISIBLE);
		else
			homeRefreshButton.setVisibility(View.INVISIBLE);

		// Listed pages show no action bar menu at all, so the menu is just cleared.
		if (fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_blog)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_news)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_photos)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_careers)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_videos)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_home)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_rss)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_executives_info)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_profile)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_feedback)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_events)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_company_info)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_library))    || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_books)) 	  ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_exclusive_content)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_facebook)) 	  || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_merchandise)) || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_good_reads))  || 
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_newsletter)) ||
			fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_eventsweb))) {
			menu.clear();

		} else {
			// Every other page gets a share submenu, except the feedback web view, whose menu is
			// left as it is.
			if (!fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_feedback_WebView))) {
				menu.clear();
				SubMenu sub = menu.addSubMenu("");
				sub.setIcon(R.drawable.share);
				getSupportMenuInflater().inflate(R.menu.share_menu, sub);
				// Index 0 is the share submenu just added, since the menu was cleared right before
				// it, and it is pinned to the bar with its text.
				menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			
			// The map page drops the share submenu and shows only the location menu.
			if(fragmentTagHolderForMenu.equals(getString(R.string.fragment_tag_Contact_MapView))) {
				menu.clear();
				getSupportMenuInflater().inflate(R.menu.location_menu, menu);
			}
		}
		
		homeRefreshButton.setVisibility(View.INVISIBLE);

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
	    	// The home icon opens or closes the sliding menu.
	    	case android.R.id.home:
	    		toggle();
		      	return true;
		      	
			case R.id.facebookShareButton:
				// The page under currentTag must be a CustomFragment for this cast to succeed; a
				// null result skips sharing.
				CustomFragment currentFragment = (CustomFragment) getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
				
				if(currentFragment != null)
					currentFragment.shareViaFacebook();
				break;
			case R.id.twitterShareButton:
				currentFragment = (CustomFragment) getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
				
				if(currentFragment != null)
					currentFragment.shareViaTwitter();
				break;
			case R.id.emailShareButton:
				currentFragment = (CustomFragment) getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
				
				if(currentFragment != null)
					currentFragment.shareViaEmail();
				break;
			case R.id.linkedInShareButton:
				currentFragment = (CustomFragment) getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
				
				if(currentFragment != null)
					currentFragment.shareViaLinkedIn();
				break;
			case R.id.location_filter:
				// Location filtering needs the current page to be a CustomMapFragment.
				CustomMapFragment mapCurrentFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
				
				if(mapCurrentFragment != null)
					mapCurrentFragment.getLocationFilter();
				break;
		}
		// Share and filter items still return false after acting; only the home item returns true.
		return false;
	}
	
	/**
	 * Shows the given fragment under fragmentTag and closes the menu. If the tag equals
	 * currentTag, ignoring case, nothing is replaced and the menu just slides shut, so picking the
	 * current page again keeps its state. Only the nutrition and map pages turn off swipe-to-open,
	 * because their content needs the touch.
	 */
	public void switchContent(Fragment fragment, String fragmentTag) {
		
		backButton.setVisibility(View.GONE);
		if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_nutritionalInformnations)) || 
			fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_Contact_MapView))) {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		
		
		 if (fragmentTag.equalsIgnoreCase(MainActivity.currentTag)) {
			 
			 
			
			 // The menu is closed 50 ms after the call, on a new main-thread handler.
			 final Handler h = new Handler();
		        h.postDelayed(new Runnable() {
					@Override
					public void run() {
						 getSlidingMenu().showAbove();
					}
				}, 50);
	        
		 } else {
			 // The menu tag is updated and the menu invalidated before the fragment changes, so
			 // the next menu build sees the new page.
			 fragmentTagHolderForMenu = fragmentTag;
			 invalidateOptionsMenu();
			 
			 mContent = fragment;
			 getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
			.replace(R.id.content_frame, fragment, fragmentTag).commit();
			 // currentTag is set only after the replace is committed, so lookups by the new tag
			 // find the new fragment.
			 currentTag = fragmentTag;
			
			 final Handler h = new Handler();
		        h.postDelayed(new Runnable() {
					@Override
					public void run() {
						 getSlidingMenu().showAbove();
					}
				}, 50);
	        
		 }
	}

	/**
	 * Builds the page for a home tile from its tag and shows it without closing the menu. The menu
	 * tag and touch mode change first for any tag. If no branch creates a fragment, as with the
	 * company info, profile or books tags, fragment stays null, and the content, mContent and
	 * currentTag are left as they were.
	 */
	public void switchContentFromHomeTile(String fragmentTag) {
		fragmentTagHolderForMenu = fragmentTag;
		 
		invalidateOptionsMenu();
		Fragment fragment = null;
		homeRefreshButton.setVisibility(View.INVISIBLE);

		if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_nutritionalInformnations)) || 
			fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_Contact_MapView))) {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		
		if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_blog))) {

			fragment = new BlogFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_careers))) {
			fragment = new CareersFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_dailyneed))) {
			fragment = new ExecutiveInformationFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_contact))) {
			fragment = new ContactMain(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_nutritionalInformnations))) {
			// A CustomWebViewFragment for the nutrition page; the tag is also one of the two that
			// disable swipe-to-open above.
			fragment = new CustomWebViewFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_company_info))) {
			

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_news))) {
			fragment = new NewsFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_photos))) {
			fragment = new PhotosFragment(MainActivity.this);

		}  else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_Contact_MapView))) {
			try {
				// If the map page can't be built, the exception is printed and fragment stays
				// null, so the current page stays.
				fragment = new MapViewFragment(MainActivity.this);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_presentations))) {
			// Web view pages get their URL through the activity's own intent extra, which is
			// written before the fragment is created. A config read that throws shows a toast and
			// calls finish().
			String presentationsURL = null;

			try {
				presentationsURL = GenericConstants.config.presentations.url;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.string_invalid_config),	Toast.LENGTH_SHORT).show();
				finish();
			}

			// The extra under bundle_tag_webview_url is overwritten by each web view tile, so it
			// holds the URL of the last one opened.
			getIntent().putExtra(getString(R.string.bundle_tag_webview_url),presentationsURL);
			fragment = new WebViewFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_feedback_WebView))) {
			String feedbackURL = null;

			try {
				feedbackURL = GenericConstants.config.feedbackWebView.url;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.string_invalid_config),	Toast.LENGTH_SHORT).show();
				finish();
			}

			getIntent()	.putExtra(getString(R.string.bundle_tag_webview_url),feedbackURL);
			fragment = new WebViewFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_jointhechewcrew))) {
			String jointheChewCrewURL = null;

			try {
				jointheChewCrewURL = GenericConstants.config.joinTheChewCrewWebView.url;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.string_invalid_config),	Toast.LENGTH_SHORT).show();
				finish();
			}

			getIntent().putExtra(getString(R.string.bundle_tag_webview_url),jointheChewCrewURL);
			fragment = new WebViewFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_videos))) {

			fragment = new VideosFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_stocks))) {

			fragment = new StocksFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_rss))) {

			fragment = new RSSFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_executives_info))) {

			fragment = new ExecutiveInformationFragment(MainActivity.this);

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_profile))) {
			

		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_books))) {

		}else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_merchandise))) {
			
			String merchandiseURL = null;

			try {
				merchandiseURL = GenericConstants.config.merchandise.url;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.string_invalid_config),	Toast.LENGTH_SHORT).show();
				finish();
			}

			getIntent().putExtra(getString(R.string.bundle_tag_webview_url),merchandiseURL);
			fragment = new WebViewFragment(MainActivity.this);
			
			// The tracker is given this activity as its context before the view is tracked.
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().trackView("Merchandise_Page");
		} else if (fragmentTag.equalsIgnoreCase(getString(R.string.fragment_tag_exclusive_content))) {
			
			String exclusiveContentURL = null;

			try {
				exclusiveContentURL = GenericConstants.config.exclusiveContent.url;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.string_invalid_config),	Toast.LENGTH_SHORT).show();
				finish();
			}

			getIntent().putExtra(getString(R.string.bundle_tag_webview_url),exclusiveContentURL);
			fragment = new WebViewFragment(MainActivity.this);
			
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().trackView("Exclusive_Content_Page");
		}

		// Only a built fragment replaces the content frame and updates mContent and currentTag.
		if (fragment != null) {
			mContent = fragment;
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out)
					.replace(R.id.content_frame, fragment, fragmentTag)
					.commit();
			currentTag = fragmentTag;
			backButton.setVisibility(View.GONE);
		}
	}


	/**
	 * Called when an intent reaches the running activity, such as the OAuth browser callback.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isPaused = false;

		/*
		 * Create an AsyncTask to execute the OAuth message processing off
		 * the UI thread.
		 */
		final Uri uri = intent.getData();
		// Only LinkedIn or Twitter callback schemes start the token exchange, which runs in
		// RetrieveAccessTokenTask on the callback URI.
		if (uri != null && (uri.getScheme().equals(LinkedInConstants.OAUTH_CALLBACK_SCHEME) ||
				uri.getScheme().equals(TwitterConstants.OAUTH_CALLBACK_SCHEME))) {

			RetrieveAccessTokenTask retrieveTask = new RetrieveAccessTokenTask(MainActivity.this);
			retrieveTask.execute(uri);

		}

		// The redirect code is read but not cleared here, so every later new intent repeats it
		// until other code changes it.
		switch (redirect_current) {
		case 1:
			startActivity(new Intent(this, BlogDetail.class));
			break;
		case 2:
			startActivity(new Intent(this, VideoDetailActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, PhotoEnlargedActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, CareersDetailActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, RSSDetailActivity.class));
			break;
		case 6:
			try {
				// Reloads news only when the current page is a NewsFragment; any other page type
				// throws ClassCastException, which is caught and printed.
				NewsFragment fragment = (NewsFragment) mContent;
				fragment.startTask(false, GenericConstants.config.news.initCount);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		// The flag is set before the superclass teardown runs.
		isPaused = true;

		super.onDestroy();

		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves the tag and the page fragment, which onCreate reads back with these keys.
		outState.putString(PAGE_STATE, currentTag);
		if(currentTag.equals(getString(R.string.fragment_tag_presentations)))
		{
			
			CustomFragment currentPage = (CustomFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
			getSupportFragmentManager().putFragment(outState, FRAG_STATE, currentPage);
		}
		else
			getSupportFragmentManager().putFragment(outState, FRAG_STATE, getSupportFragmentManager().findFragmentByTag(currentTag));
		
		// The superclass is called last, after the entries are added.
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Reads the current screen width to size the menu after the change.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width;
		// getSize is used from this API level on, and getWidth on older ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}

		// Half the width stays visible when the menu is open; on a 1080-pixel-wide screen the
		// offset is 540.
		getSlidingMenu().setBehindOffset(width / 2);
		
		forceTabs();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isPaused = false;
		// Request code 0 goes to the Facebook login callback; any other code is ignored.
		switch (requestCode) {
			case 0:
				/* Facebook Handler */
				FacebookData.facebook.authorizeCallback(requestCode, resultCode, data);
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Runs each time a stock fetch completes. On the home page it restarts the home task, and on
	 * the stocks page it reloads stock data with flags false, false. On any other page it does
	 * nothing. A cast failure is caught and printed.
	 */
	public class StocksUpdateListener implements AsyncTaskListener {

		@Override
		public void onTaskComplete(Object[] dataModelArray) {
			try {
				// Home Fragment
				if (currentTag.equalsIgnoreCase(getString(R.string.fragment_tag_home))) {

					// mContent is expected to be the page that currentTag names.
					HomeFragment fragment = (HomeFragment) mContent;
					fragment.startTask();
				}
				// Stocks Fragment
				else if (currentTag.equalsIgnoreCase(getString(R.string.fragment_tag_stocks))) {

					StocksFragment fragment = (StocksFragment) mContent;

					fragment.startTask(false, false);
				}

			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The flag is set before the stock task is cancelled and the superclass is called.
		isPaused = true;
		try {
			if (stocksFragment != null) {
				if (stocksFragment.task != null) {
					// cancel(true) may interrupt the task if it is running.
					stocksFragment.task.cancel(true);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before dispatching, so the keyboard check only runs when an EditText held
		// focus as the touch arrived. focusedAfter is read after dispatch because the touch itself may
		// move focus.
		View focused = this.getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		
		// hide the soft keyboard when touching outside the focused EditText
		if(focused instanceof EditText){
			View focusedAfter = this.getCurrentFocus();
			int[] location = new int[2];
			focusedAfter.getLocationOnScreen(location);
	       
	        // Converts the raw screen coordinate into the coordinate space of focusedAfter's parent, so it
	        // can be compared with getLeft/getRight. Example: focusedAfter is drawn at screen x 100 with
	        // getLeft 20, and a touch lands at raw x 150; then x1 = 150 + 20 - 100 = 70, which is
	        // inside if getRight is above 70.
	        float x1 = event.getRawX() + focusedAfter.getLeft() - location[0];
	        float y1 = event.getRawY() + focusedAfter.getTop() - location[1];
	       
	        // Only a finger lift outside the focused view's bounds hides the keyboard, so taps
	        // inside the field keep it open.
	        if (event.getAction() == MotionEvent.ACTION_UP && (x1 < focusedAfter.getLeft() || x1 >= focusedAfter.getRight() || y1 < focusedAfter.getTop() || y1 > focusedAfter.getBottom()) ){
	           
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Flag 0 hides the keyboard with no extra conditions, using the token of the
	            // window that holds focus.
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	        }
	    }
		return ret;
    }
	
}
