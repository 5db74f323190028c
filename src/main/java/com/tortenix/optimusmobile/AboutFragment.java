package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 * This class handles the functionality of reading  the About Us page  data
 * from the configuration and populate into its views.Initiates sharing of content through
 * available sharing options on the device.Extends CustomFragment which has
 * necessary logic to share contents through email, facebook, twitter,
 * linkedin.
 *Fetch and populate all contents of About Us for further display
 * Initiate sharing of contents through available options
 * </pre>
 */
@SuppressLint("ValidFragment")
public class AboutFragment extends CustomFragment {

	private TextView mAboutUsTitle, mDesc1, mDesc2;
	private WebView mVimeoWebView;
	private View mParentView;
	private final static int CLICK_ON_WEBVIEW = 1;
	private final static int CLICK_ON_URL = 2;

	/**
	 *  Constructor to be used while creating a AboutFragment instance. </br>
	 */
	public AboutFragment(){}
	
	/**
	 * @param mainActivity This is the hosting activity
	 * Constructor to be used while creating a AboutFragment instance.
	 */
	public AboutFragment(Activity mainActivity) {
		super(mainActivity);
	}

	/**
	 * <pre>
	 * This function is used for initialize contents of view
	 * implemented methods.
	 * Initialize the contents of the Fragment.
	 * Param: LayoutInflater inflater 
	 *        ViewGroup container
	 * Return:  Inflated view
	 * </pre>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the container attaches the returned view
		// itself.
		mParentView = inflater.inflate(R.layout.about_fragment, container,	false);
		// initViews must run before bindContents, which uses the views it sets.
		initViews();
		bindContents();
		return mParentView;
	}
	
	/**
	 * <pre>
	 * This function is used for initialize all the view
	 * of AboutFragment .
	 * Initialize the contents of the layout resources.
	 * Return: void
	 * </pre>
	 */
	public void initViews() {
		mVimeoWebView = (WebView) mParentView.findViewById(R.id.wvAboutUsVideo);
		// Together with the wide viewport, overview mode zooms the page out to fit the WebView
		// width.
		mVimeoWebView.getSettings().setLoadWithOverviewMode(true);
		mVimeoWebView.getSettings().setUseWideViewPort(true);
		mVimeoWebView.getSettings().setJavaScriptEnabled(true);
		
		mAboutUsTitle = (TextView) mParentView.findViewById(R.id.tvAboutsUsTitle);
		mDesc1 = (TextView) mParentView.findViewById(R.id.tvAboutsUsDesc1);
		mDesc2 = (TextView) mParentView.findViewById(R.id.tvAboutsUsDesc2);
	}

	/**
	 * <pre>
	 * This function is used for populate the views with
	 * contents from the configuration.
	 * Return: void
	 * </pre>
	 */
	public void bindContents() {
		
		// The config is read here without a guard, so it must be loaded before this fragment
		// creates its view.
		mVimeoWebView.loadUrl(GenericConstants.config.aboutUsView.videoUrl);
		// Touching the video opens it in an external browser
		mVimeoWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacting only to ACTION_DOWN opens the browser once per touch, not again on each
				// move or up event.
				if(v.getId()==R.id.wvAboutUsVideo && event.getAction()==MotionEvent.ACTION_DOWN){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GenericConstants.config.aboutUsView.videoUrl));
					startActivity(browserIntent);
				}
				// Returning false leaves the touch unconsumed, so the WebView still receives it.
				return false;
			}
		});
		
		// Only the en text of each entry is shown.
		mAboutUsTitle.setText(GenericConstants.config.aboutUsView.mContent.title.en);
		mDesc1.setText(GenericConstants.config.aboutUsView.mContent.desc1.en);
		mDesc2.setText(GenericConstants.config.aboutUsView.mContent.desc2.en);
	}

	/**
	 * <pre>
	 * This function is used to share the About Us link
	 * through twitter.
	 * Return: void
	 * </pre>
	 */
	@Override
	public void shareViaTwitter() {
		// A NullPointerException from a missing config or poster only prints a trace, so the share
		// does nothing.
		try{
			// This is set to 0 here and to 1 in BlogDetail before the same Twitter and LinkedIn
			// shares. The Facebook and email shares leave it unchanged.
			MainActivity.redirect_current=0;
			poster.shareViaTwitter(GenericConstants.config.aboutUsView.shareUrl,null, null,null);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * This function is used to share the About Us link
	 * through facebook.
	 * Return: void
	 * </pre>
	 */
	@Override
	public void shareViaFacebook() {
		try{
			poster.shareViaFacebook(null,null,null,
					GenericConstants.config.aboutUsView.shareUrl,null);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * This function is used to share the About Us link
	 * through email.
	 * Return: void
	 * </pre>
	 */
	@Override
	public void shareViaEmail() {
		try{
			// The subject comes from a string resource and the body is the share URL.
			poster.shareViaEmail(getString(R.string.contact_email_subject),
					GenericConstants.config.aboutUsView.shareUrl,null);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaLinkedIn() {
		try{
			MainActivity.redirect_current=0;
			poster.shareViaLinkedIn(null,null,null,
				GenericConstants.config.aboutUsView.shareUrl,null);
		}
			catch(NullPointerException e){
				e.printStackTrace();
			}		
	}
}
