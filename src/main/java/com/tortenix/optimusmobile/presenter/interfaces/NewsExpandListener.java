/*
 * Click handler that expands one tweet row in the news list and wires up that row's actions. On
 * click it collapses the row expanded last, which is tracked in a static holder shared by every
 * instance. It then shows the expanded layout filled from the tweet and attaches reply, retweet,
 * favourite and share listeners to the row's buttons. Reply and Twitter share both check Twitter
 * authorisation first and then open initializeReplyDialog, which works in reply mode for a null
 * message and in new-tweet mode otherwise. The other actions go through the MainPoster passed in.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenix.optimusmobile.MainActivity;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.TweetModel;
import com.tortenix.optimusmobile.presenter.custom.CustomTextView;
import com.tortenix.optimusmobile.presenter.custom.NewsAdapter;
import com.tortenix.optimusmobile.presenter.custom.NewsShareDialogListAdapter;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.TwitterUtilities;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.Locale;

public class NewsExpandListener implements android.view.View.OnClickListener {
	NewsAdapter.ViewHolder holder;
	TweetModel tweet;
	Activity activity;
	private ImageLoader imageLoader;
	MainPoster poster;
	int groupPosition;
	/**
	 * Static, so it spans all instances: it holds the one row currently expanded, which the next
	 * expand click collapses.
	 */
	static NewsAdapter.ViewHolder prevHolder;
	static int previousExpandedCell;

	public NewsExpandListener(NewsAdapter.ViewHolder holder,
			TweetModel item, Activity argActivity, MainPoster argPoster,int argGroupPosition) {
		this.holder = holder;
		this.tweet = item;
		activity = argActivity;
		imageLoader = new ImageLoader(activity.getApplicationContext());
		poster = argPoster;
		groupPosition = argGroupPosition;
		previousExpandedCell = argGroupPosition;
	}

	@Override
	public void onClick(View v) {
		
		//Collapse the previously expanded cell, if any
		if(prevHolder == null)
		{
			// On the very first expand there is nothing to collapse, so this row is only recorded.
			prevHolder = holder;
		}
		else
		{
			// If the same row is clicked while it is open, it is collapsed here and reopened just
			// below, so it ends up expanded.
			prevHolder.main_layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
			prevHolder.expanded_layout.setVisibility(View.GONE);
			prevHolder.collapsed_layout.setVisibility(View.VISIBLE);
			
			prevHolder = holder;
		}
		
		// The gray background marks the open row; NewsCollapseListener and the next expand reset
		// it to white.
		holder.main_layout.setBackgroundColor(activity.getResources().getColor(R.color.newsgray));
		holder.collapsed_layout.setVisibility(View.GONE);
		holder.expanded_layout.setVisibility(View.VISIBLE);
		
		
		
		TextView expanded_username = (TextView)holder.expanded_layout.findViewById(R.id.newsTextViewUserName);
		CustomTextView expanded_message = (CustomTextView)holder.expanded_layout.findViewById(R.id.newsTextViewExpandedDesc);
		TextView expanded_datetime = (TextView)holder.expanded_layout.findViewById(R.id.newsTextViewExpandedTime);
		ImageView expanded_image = (ImageView)holder.expanded_layout.findViewById(R.id.newsImageViewExpanded);
		TextView expanded_screenname = (TextView)holder.expanded_layout.findViewById(R.id.newsTextViewScreenName);
		
		expanded_message.setText(tweet.message + "  ");
		Linkify.addLinks(expanded_message, Linkify.WEB_URLS); 
		
		expanded_message.setMovementMethod(null);
		Linkify.addLinks(expanded_message, Linkify.WEB_URLS);
		// Utils.addUrlsToText receives both the view and the tweet, after Linkify has marked plain
		// web URLs.
		Utils.addUrlsToText(expanded_message, tweet);
		expanded_username.setText(tweet.user.name);
		expanded_datetime.setText(tweet.created_at_formatted);
		expanded_screenname.setText("@"+tweet.user.name_screen);
		expanded_image.setTag(tweet.user.imageUrl);
		imageLoader.displayRoundedCornersImage(tweet.user.imageUrl, expanded_image, true);
		
		
		// The buttons are looked up in expanded_layout_buttons and get new listeners on every
		// expand, each closing over this instance's tweet.
		ImageButton newsReply = (ImageButton) holder.expanded_layout_buttons.findViewById(R.id.newsImageButtonShareReply);
		ImageButton newsRetweet = (ImageButton) holder.expanded_layout_buttons.findViewById(R.id.newsImageButtonShareRetweet);
		ImageButton newsFav = (ImageButton) holder.expanded_layout_buttons.findViewById(R.id.newsImageButtonShareFavorite);
		ImageButton newsShare = (ImageButton) holder.expanded_layout_buttons.findViewById(R.id.newsImageButtonShare);
		
		newsReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reply opens the dialog only after checkTwitterAuth reports success; on failure,
				// or with no network, only a toast is shown.
				MainActivity.redirect_current = 0;
				if (Utils.isNetworkAvailable(activity)) {
					poster.checkTwitterAuth(new TwitterListener() {

						@Override
						public void onTwitterSuccess() {
							initializeReplyDialog(null);
						}

						@Override
						public void onTwitterFailed() {
							MainPoster
									.showToast(activity
											.getString(R.string.string_reply_tweet_failed));
						}
					});
				} else {
					MainPoster
							.showToast(activity
									.getString(R.string.NetworkNotAvaliable));
				}
			}
		});
		
		newsRetweet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(activity)) {
					MainPoster.RetweetData reTweet = poster.new RetweetData();
					// Long.parseLong throws NumberFormatException unless tweet.id is a decimal
					// number.
					reTweet.tweetId = Long.parseLong(tweet.id);
					MainActivity.redirect_current = 0;
					// shareViaTwitter takes the message plus one filled action object: a retweet
					// goes in the second argument, a reply in the third and a favourite in the
					// fourth, with the others null.
					poster.shareViaTwitter(tweet.message, reTweet, null, null);
				} else {
					MainPoster
							.showToast(activity
									.getString(R.string.NetworkNotAvaliable));
				}
			}
		});
		
		newsFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(activity)) {
					MainPoster.FavTweetData favTweet = poster.new FavTweetData();
					favTweet.tweetId = Long.parseLong(tweet.id);
					MainActivity.redirect_current = 0;
					poster.shareViaTwitter(tweet.message, null, null, favTweet);
				} else {
					MainPoster
							.showToast(activity
									.getString(R.string.NetworkNotAvaliable));
				}
				
			}
		});
		
		newsShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A fresh share dialog is built on each tap and closes when touched outside.
				final Dialog newsShareDialog = new Dialog(activity);

				//Hide the default dialog title
				newsShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				newsShareDialog.setContentView(R.layout.news_share_dialog);
				
				newsShareDialog.setCanceledOnTouchOutside(true);

				ListView listView = (ListView) newsShareDialog.findViewById(R.id.newsListViewShareDialog);
				TextView shareToTextView = (TextView) newsShareDialog.findViewById(R.id.newsTextViewShareDialogShareTo);
				
				// Both display names are given in the device's own locale, so a French default
				// locale picks the French share signature and every other locale picks the English
				// one.
				if (Locale.getDefault().getDisplayLanguage()
						.equals(Locale.FRENCH.getDisplayLanguage())) {
					shareToTextView.setText(GenericConstants.config.generalConfig.shareSignature.fr);
				} else {
					shareToTextView.setText(GenericConstants.config.generalConfig.shareSignature.en);
				}
				listView.setAdapter(new NewsShareDialogListAdapter(activity));
				// Row positions 0 to 3 map to Facebook, Twitter, email and LinkedIn, so they must
				// match the row order of NewsShareDialogListAdapter; the dialog is dismissed after
				// any tap, including positions outside these cases.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch(position)
						{
							//Share on Facebook
							case 0:
								try{
									// The shared link is the tweet's first URL if it has any;
									// otherwise it is a twitter.com status link built from the
									// author's screen name and the tweet id.
									if(tweet.urls != null && tweet.urls.length > 0)
										poster.shareViaFacebook(tweet.message, tweet.created_at_formatted, null, tweet.urls[0].url, null);
									else
										poster.shareViaFacebook(tweet.message, tweet.created_at_formatted, null, "http://twitter.com/"+tweet.user.name_screen+"/status/"+tweet.id, null);
								}
								catch(NullPointerException e){
									// A null field in the tweet is only printed; the dialog still
									// closes.
									e.printStackTrace();
								}
								break;
								
							//Share on Twitter	
							case 1:
								if (Utils.isNetworkAvailable(activity)) {
									MainActivity.redirect_current = 0;
									poster.checkTwitterAuth(new TwitterListener() {

										@Override
										public void onTwitterSuccess() {
												// Twitter share opens the same dialog in new-tweet
												// mode, prefilled with the tweet text.
												initializeReplyDialog(tweet.message);
										}

										@Override
										public void onTwitterFailed() {
											MainPoster
													.showToast(activity
															.getString(R.string.string_tweet_failed));
										}
									});
								} else {
									MainPoster
											.showToast(activity
													.getString(R.string.NetworkNotAvaliable));
								}
								break;

							//Share via Email
							case 2:
								poster.shareViaEmail(activity.getResources().getString(R.string.EmailSubjectFromNewsPage), tweet.message, null);
								break;
							//Share on LinkedIn
							case 3:
								// Uses the same link choice as the Facebook case; only the link
								// argument is filled.
								if(tweet.urls != null && tweet.urls.length > 0)
									poster.shareViaLinkedIn(null, null, null, tweet.urls[0].url, null);
								else
									poster.shareViaLinkedIn(null, null, null, "http://twitter.com/"+tweet.user.name_screen+"/status/"+tweet.id, null);
								break;
						}
						newsShareDialog.dismiss();
					}
				});
				newsShareDialog.show();
			}		
		});
	}
	
	/**
	 * Builds and shows the compose dialog. A null messageText means reply mode: input is capped to
	 * leave room for the configured account name, the counter counts down from that cap, and Share
	 * sends a reply through MainPoster. A non-null messageText means new-tweet mode: the box is
	 * prefilled, the counter counts down from 140, and Share posts through
	 * TwitterUtilities.sendTweet.
	 */
	void initializeReplyDialog(final String messageText) {
		// custom dialog
		final Dialog newsReplyDialog = new Dialog(activity);

		// Hide the default dialog title
		newsReplyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newsReplyDialog.setContentView(R.layout.news_reply_dialog);

		newsReplyDialog.setCanceledOnTouchOutside(true);

		final EditText message = (EditText) newsReplyDialog
				.findViewById(R.id.newsEditTextReplyDialog);
		if (messageText == null) {
			InputFilter[] filterArray = new InputFilter[1];
			// The cap is 139 minus the length of the first configured Twitter user name, minus 1;
			// with an 8-character name that is 130 characters.
			filterArray[0] = new InputFilter.LengthFilter(
					139 - GenericConstants.config.news.twitterUserNames[0].length()
							- 1);
			message.setFilters(filterArray);
		}

		final TextView charCount = (TextView) newsReplyDialog
				.findViewById(R.id.newsTextViewReplyDialogWordCount);
		// Starts at the reply cap in both modes; in new-tweet mode the setText below triggers the
		// watcher, which replaces it with 140 minus the prefilled length.
		charCount
				.setText(Integer.toString(139
						- GenericConstants.config.news.twitterUserNames[0].length() - 1));

		TextView screenName = (TextView) newsReplyDialog
				.findViewById(R.id.newsTextViewReplyDialogScreenName);
		screenName.setText("@" + tweet.user.name_screen);

		ImageView imageView = (ImageView) newsReplyDialog
				.findViewById(R.id.newsImageViewReplyDialog);
		imageLoader.displayRoundedCornersImage(tweet.user.imageUrl, imageView,
				true);

		Button cancelButton = (Button) newsReplyDialog
				.findViewById(R.id.newsButtonReplyDialogCancel);

		final Button shareButton = (Button) newsReplyDialog
				.findViewById(R.id.newsButtonReplyDialogShare);

		message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Share is enabled only while the box holds text.
				if (editable.length() == 0) {
					shareButton.setEnabled(false);
				} else
					shareButton.setEnabled(true);

				// With an 8-character name and 20 typed characters, reply mode shows 130 - 20 =
				// 110, while new-tweet mode with 20 characters shows 120.
				if (messageText == null)
					charCount
							.setText(""
									+ (139
											- GenericConstants.config.news.twitterUserNames[0]
													.length() - 1 - editable
											.length()));
				else
					charCount.setText("" + (140 - editable.length()));
			}
		});

		// Set after the watcher is attached, so the counter and the Share button reflect the
		// prefilled text at once.
		if (messageText != null) {
			message.setText(messageText);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newsReplyDialog.dismiss();
			}
		});
		newsReplyDialog.show();

		// Share checks the network at tap time; without a network a toast is shown and the dialog
		// stays open.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(activity)) {
					if (messageText == null) {
						MainPoster.TweetReplyData tweetReply = poster.new TweetReplyData();
						// The reply is addressed to the original author's screen name and tied to
						// the tweet's id.
						tweetReply.accountName = tweet.user.name_screen;
						String tweetText = message.getText().toString();
						// Text above the cap is cut to its first 139 minus name length minus 2
						// characters; with an 8-character name, anything over 130 is cut to 129.
						if (tweetText.length() > 139
								- GenericConstants.config.news.twitterUserNames[0]
										.length() - 1) {
							tweetReply.text = tweetText
											.substring(
													0,
													139
															- GenericConstants.config.news.twitterUserNames[0]
																	.length()
															- 2);
						} else {
							tweetReply.text = tweetText;
						}
						tweetReply.tweetId = Long.parseLong(tweet.id);
						poster.shareViaTwitter(tweet.message, null, tweetReply,
								null);
					} else {
						// New-tweet mode sends the edited text directly with the shared
						// MainPoster.prefs and reports the outcome by toast.
						TwitterUtilities.sendTweet(MainPoster.prefs, message.getText().toString(),
								new TwitterListener() {

									@Override
									public void onTwitterSuccess() {
										MainPoster
												.showToast(activity
														.getString(R.string.string_tweet_sent));
									}

									@Override
									public void onTwitterFailed() {
										MainPoster
												.showToast(activity
														.getString(R.string.string_tweet_failed));
									}
								});
					}
					// The dialog is dismissed right after the send call in both modes.
					newsReplyDialog.dismiss();
				} else {
					MainPoster
							.showToast(activity
									.getString(R.string.NetworkNotAvaliable));
				}
			}
		});
	}
}
