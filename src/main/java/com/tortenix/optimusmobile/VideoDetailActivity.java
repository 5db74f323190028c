/*
 * Shows one video's title, description and thumbnail, and plays the video when the thumbnail is
 * tapped. newInstance packs the values as extras; onCreate styles the action bar from
 * GenericConstants.config, registers a LocaleListener, copies the extras into static fields and
 * fills the views. A tap opens FacebookVideoPlayer for Facebook items or OpenYouTubePlayerActivity
 * otherwise, and the share menu passes the static fields to MainPoster. onDestroy unregisters the
 * receiver, and onActivityResult hands request code 0 to the Facebook callback.
 */
package com.tortenix.optimusmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.tortenix.optimusmobile.model.FacebookData;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.LocaleListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

/**
 * @ClassName: VideoDetailActivity
 * @Description: View/play the youtube/facebook video
 */
public class VideoDetailActivity extends SherlockActivity {

	/**
	 * Static, so the values are shared by every instance and outlive it; each onCreate with extras
	 * overwrites them, and the share actions read them.
	 */
	public static String videoUrl;
	public static String videoTitle;
	public static String videoDescription;
	public static String thumbnailUrl;

	ImageView imageViewVideoThumbnail;
	TextView textViewVideoTitle;
	TextView textViewVideoDescription;

	public ImageLoader imageLoader;
	LocaleListener mReceiver;

	MainPoster mainPoster;

	/**
	 * The extra keys written here are the ones read in onCreate and in the thumbnail click
	 * listener; isFacebookData picks the player.
	 */
	public static Intent newInstance(Activity act, String videoId,
			String videoTitle, String videoDescription,
			String videoThumbnailUrl, boolean isFacebookData) {

		Intent intent = new Intent(act, VideoDetailActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("videoTitle", videoTitle);
		intent.putExtra("videoDescription", videoDescription);
		intent.putExtra("videoThumbnailUrl", videoThumbnailUrl);
		intent.putExtra("isFacebookData", isFacebookData);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail_layout);
		imageLoader = new ImageLoader(getApplicationContext());
		mainPoster = new MainPoster(this);
		getSupportActionBar().setCustomView(
				R.layout.custom_title_blog_detail);
		View view = getSupportActionBar().getCustomView();
		TextView appTitle = (TextView) view
				.findViewById(R.id.blogDetailTextViewCustomTitle);
		// A NullPointerException anywhere in this setup, such as from a null config or a missing
		// view, is only logged, and the steps after it are skipped.
		try {
			appTitle.setText(GenericConstants.config.generalConfig.companyName);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The later call wins, so no up indicator shows; titleBackButton closes the screen
			// instead.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			GradientDrawable titleBg = (GradientDrawable) getResources()
					.getDrawable(R.drawable.title_red_strip);
			// primaryColor must be in a form Color.parseColor accepts, such as "#RRGGBB".
			titleBg.setColor(Color
					.parseColor(GenericConstants.config.generalConfig.primaryColor));
			getSupportActionBar().setBackgroundDrawable(titleBg);
			Button backButton = (Button) view
					.findViewById(R.id.titleBackButton);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			// Registered only when setup reaches this point, which is why onDestroy checks for
			// null.
			mReceiver = new LocaleListener();
			IntentFilter intentFilter = new IntentFilter(getResources()
					.getString(R.string.string_intent_locale_listener));
			registerReceiver(mReceiver, intentFilter);
			imageViewVideoThumbnail = (ImageView) findViewById(R.id.videosDetailImageViewThumbnail);
			imageViewVideoThumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Connectivity is checked on each tap; when offline a toast is shown and
					// nothing starts.
					if (Utils
							.isNetworkAvailable(VideoDetailActivity.this)) {
						// The Facebook path needs both the flag and a non-null id, which is passed
						// unchanged as videoSource.
						if (getIntent().getExtras().getBoolean("isFacebookData") && (getIntent().getExtras().getString("videoId") != null ) ) {
							Intent lVideoIntent = new Intent(VideoDetailActivity.this,
									FacebookVideoPlayer.class);
							lVideoIntent.putExtra(
									"videoSource",
									getIntent().getExtras().getString("videoId"));
							startActivity(lVideoIntent);
						} else {
							if (getIntent().getExtras().getString("videoId") != null) {
								Intent lVideoIntent = new Intent(null, Uri
										.parse("ytv://"
												+ Utils.getVideoFromUrl(getIntent().getExtras().getString("videoId"), "v")),
										VideoDetailActivity.this,
										OpenYouTubePlayerActivity.class);

								startActivity(lVideoIntent);
							}
						}
					}

					else {

						Toast.makeText(
								VideoDetailActivity.this,
								getResources().getString(
										R.string.NetworkNotAvaliable),
								Toast.LENGTH_LONG).show();

					}

				}
			});
			// Without extras the static fields keep the previous instance's values, and no
			// analytics are sent.
			if (getIntent().getExtras() != null) {
				
				videoUrl = getIntent().getExtras().getString("videoId");
				thumbnailUrl = getIntent().getExtras().getString(
						"videoThumbnailUrl");
				videoTitle = getIntent().getExtras().getString("videoTitle");
				videoDescription = getIntent().getExtras().getString(
						"videoDescription");
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView("Video_Detail_page");

				EasyTracker.getInstance().setContext(this);
				// Logs a Content_Viewed event in the Video category, labelled with the title.
				EasyTracker.getTracker()
						.trackEvent(
								"Content_Viewed",
								"Video",
								getIntent()
										.getExtras()
										.getString(
												"videoTitle"),
								null);
			}

			textViewVideoTitle = (TextView) findViewById(R.id.videosDetailTextViewTitle);
			textViewVideoDescription = (TextView) findViewById(R.id.videosDetailTextViewDescription);
			textViewVideoDescription.setText(videoDescription);
			textViewVideoTitle.setText(videoTitle);

			// The thumbnail is fetched only when online; offline it falls back to the bundled
			// placeholder image.
			if (Utils.isNetworkAvailable(VideoDetailActivity.this)) {

				imageLoader.displayRoundedCornersImage(thumbnailUrl,
						imageViewVideoThumbnail, ImageView.ScaleType.FIT_CENTER, false);

			} else {
				imageViewVideoThumbnail.setImageDrawable(getResources()
						.getDrawable(R.drawable.image_not_available));
				imageViewVideoThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All share items sit in one untitled submenu with the share icon, and the first menu
		// item, this submenu, is pinned to the action bar.
		SubMenu sub = menu.addSubMenu("");
		sub.setIcon(R.drawable.share_blog_detail);
		getSupportMenuInflater().inflate(R.menu.share_menu, sub);
		menu.getItem(0).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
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
				// Facebook items share the company logo as their image, others the thumbnail.
				if (getIntent().getExtras().getBoolean("isFacebookData")) {
					mainPoster
							.shareViaFacebook(
									null,
									videoTitle,
									null,
									videoUrl,
									GenericConstants.config.generalConfig.companyLogo);
				} else {
					mainPoster.shareViaFacebook(null, null, null, videoUrl,
							thumbnailUrl);
				}

				break;

			case R.id.twitterShareButton:

				// Set to 2 before the Twitter and LinkedIn shares only.
				MainActivity.redirect_current = 2;
				mainPoster.shareViaTwitter(videoTitle + " - " + videoUrl, null,
						null, null);

				break;

			case R.id.emailShareButton:
				// The email body is the description, a newline and the URL.
				mainPoster.shareViaEmail(videoTitle, videoDescription + "\n "
						+ videoUrl, null);

				break;

			case R.id.linkedInShareButton:
				MainActivity.redirect_current = 2;

				mainPoster.shareViaLinkedIn(null, videoTitle, null, videoUrl,
						thumbnailUrl);

				break;

			}
		} catch (NullPointerException ex){
			ex.printStackTrace();
		}

		// Only home returns true; share items fall through to false.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling

		switch (requestCode) {
		case 0:
			// Only request code 0 is handled, going to the Facebook authorize callback; other
			// codes are ignored.
			FacebookData.facebook.authorizeCallback(requestCode, resultCode,
					data);

			break;

		default:
			break;
		}

	}

}
