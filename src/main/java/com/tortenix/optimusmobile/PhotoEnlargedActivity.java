/*
 * Shows one photo from the shared PhotosAdapter.photoData list at full size and offers Facebook,
 * Twitter, email and LinkedIn sharing through MainPoster. onCreate reads the index from the
 * "photoPosition" extra into the static position field. It then picks the image URL: the photo's
 * source if it has one, otherwise a value built from the thumbnail URL. That URL is loaded into
 * the image view and kept in the URL field for the share handlers. A LocaleListener receiver
 * registered during setup is unregistered in onDestroy. Request code 0 results go to
 * FacebookData's authorization callback.
 */
package com.tortenix.optimusmobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.tortenix.optimusmobile.presenter.custom.PhotosAdapter;
import com.tortenix.optimusmobile.presenter.utilities.FileCache;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

public class PhotoEnlargedActivity extends SherlockActivity
{
	/**
	 * The field is static, so every instance shares it. If the intent has no extras, it keeps
	 * whatever index an earlier launch left there.
	 */
	public static int position;
	private ImageLoader imageLoader;
	public FileCache cache;
	LocaleListener mReceiver;
	private MainPoster mainPoster;
	/**
	 * Set in onCreate after the photo is chosen; the Twitter, email and LinkedIn shares all send
	 * this value.
	 */
	public String URL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras() != null)
		{
			position = getIntent().getExtras().getInt("photoPosition");
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().trackView("Photo_Detail_page");
			EasyTracker.getTracker().trackEvent("Content_Viewed", "Photo", URL, null);
		}
		// A NullPointerException anywhere in this block skips the remaining steps. The receiver,
		// action bar setup or mainPoster may then stay unset. The share handlers catch the same
		// exception type.
		try
		{
			setContentView(R.layout.enlarged_photo);
			cache = new FileCache(this);
			ImageView imageViewBig = (ImageView) findViewById(R.id.photosImageViewEnlargedPhoto);
			imageLoader = new ImageLoader(PhotoEnlargedActivity.this);
			String thumbnailURL = PhotosAdapter.photoData.get(position).thumbnail;
			if(PhotosAdapter.photoData.get(position).source == null)
			{
				// Without a source, only the thumbnail name's suffix is swapped, e.g. "abc_m.jpg"
				// becomes "abc_z.jpg". String.replace changes every occurrence of "_m.jpg".
				URL = thumbnailURL.replace("_m.jpg", "_z.jpg");
			}
			else
			{
				URL = PhotosAdapter.photoData.get(position).source;
			}
			
			// CENTER_INSIDE scales the image down to fit the view without cropping.
			imageLoader.displayRoundedCornersImage(URL, imageViewBig, ImageView.ScaleType.CENTER_INSIDE, false,true,false);

			mReceiver = new LocaleListener();
			
			// The receiver only gets broadcasts whose action equals this string resource.
			IntentFilter filter = new IntentFilter(getResources().getString(R.string.string_intent_locale_listener));
			registerReceiver(mReceiver, filter);
			
			getSupportActionBar().setCustomView(R.layout.custom_title_blog_detail);
			View customView = getSupportActionBar().getCustomView();
			TextView customTextView = (TextView)customView.findViewById(R.id.blogDetailTextViewCustomTitle);
			customTextView.setText(GenericConstants.config.generalConfig.companyName);
			
			Button buttonBack = (Button)customView.findViewById(R.id.titleBackButton);
			// INVISIBLE rather than GONE keeps the button's space in the custom title layout.
			buttonBack.setVisibility(View.INVISIBLE);
			
			ImageView imageViewCaret = (ImageView)customView.findViewById(R.id.caretImageView);
			imageViewCaret.setVisibility(View.INVISIBLE);
			
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The second call overrides the first, so the up arrow ends disabled, and the home
			// area is hidden as well.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			
			GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.title_red_strip);
			gradientDrawable.setColor(Color.parseColor(GenericConstants.config.generalConfig.primaryColor));

			getSupportActionBar().setBackgroundDrawable(gradientDrawable);
			
			mainPoster = new MainPoster(this);
		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The empty-titled submenu appears as a single share icon that holds the share_menu items.
		// It is the first item added, which is why getItem(0) picks it to be shown always in the
		// action bar.
		SubMenu subMenuCustomIcon = menu.addSubMenu("");
		subMenuCustomIcon.setIcon(R.drawable.share_blog_detail);
		getSupportMenuInflater().inflate(R.menu.share_menu, subMenuCustomIcon);
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
			case android.R.id.home:
				finish();
				return true;
			case R.id.facebookShareButton:
				// If the photo has no title, the company name is used instead. Both branches of
				// the fbURLs length check send the same arguments, with the photo link as the
				// second and fourth values.
				if(PhotosAdapter.photoData.get(position).title != null)
				{
					if(GenericConstants.config.photos.fbURLs.length == 0)
					{
						mainPoster.shareViaFacebook(PhotosAdapter.photoData.get(position).title, PhotosAdapter.photoData.get(position).link, null, PhotosAdapter.photoData.get(position).link, null);
					}
					else
					{
						mainPoster.shareViaFacebook(PhotosAdapter.photoData.get(position).title, PhotosAdapter.photoData.get(position).link, null, PhotosAdapter.photoData.get(position).link, null);
					}
				}
				else
				{
					if(GenericConstants.config.photos.fbURLs.length == 0)
					{
						mainPoster.shareViaFacebook(GenericConstants.config.generalConfig.companyName, PhotosAdapter.photoData.get(position).link, null, PhotosAdapter.photoData.get(position).link, null);
					}
					else
					{
						mainPoster.shareViaFacebook(GenericConstants.config.generalConfig.companyName, PhotosAdapter.photoData.get(position).link, null, PhotosAdapter.photoData.get(position).link, null);
					}
				}
				break;
			case R.id.twitterShareButton:
				// Only the Twitter and LinkedIn shares set MainActivity.redirect_current to 3
				// before posting.
				MainActivity.redirect_current = 3;
				if(PhotosAdapter.photoData.get(position).title != null)
				{
					// With a title "Party", the text sent is "Party - " followed by URL; without a
					// title, only URL is sent.
					mainPoster.shareViaTwitter(PhotosAdapter.photoData.get(position).title + " - "+ URL, null, null, null);
				}
				else
				{
					mainPoster.shareViaTwitter(URL, null, null, null);
				}
				break;
			case R.id.emailShareButton:
				if (PhotosAdapter.photoData.get(position).title != null) {
					mainPoster.shareViaEmail(PhotosAdapter.photoData.get(position).title, URL, null);
				} else {
					mainPoster.shareViaEmail(GenericConstants.config.generalConfig.companyName, URL, null);
				}
				break;
			case R.id.linkedInShareButton:
				MainActivity.redirect_current = 3;
				// LinkedIn gets only the photo link and the image URL; the other arguments are
				// null.
				mainPoster.shareViaLinkedIn(null, null, null, PhotosAdapter.photoData.get(position).link, URL);
				break;
			default:
				break;
			}

		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();
		}
		// Every path except home ends here with false, including share items that were handled.
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Not registered when setup ended early.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 0 is handled, by passing it to the Facebook authorization callback;
		// other codes are ignored and the superclass is not called.
		case 0:
			FacebookData.facebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}
}
