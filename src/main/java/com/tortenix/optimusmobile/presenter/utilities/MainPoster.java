/*
 * Offers one entry point for each sharing channel: Twitter, Facebook, email and LinkedIn. A static
 * helper also opens a local file in an outside viewer. Each network channel first checks
 * connectivity and shows a toast when offline. The Twitter path then lets TweetPoster confirm the
 * stored credentials and, once that succeeds, picks a retweet, reply, favourite or plain tweet
 * from whichever data argument is non-null. Most paths log share events to the analytics tracker
 * before acting. The constructor sets the static prefs and toast helper, so a MainPoster must
 * exist before the static showToast, openDocument or TweetPoster.isLoggedIn are used, and each new
 * instance replaces those shared values.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.presenter.interfaces.TwitterAuthenticationListener;
import com.tortenix.optimusmobile.presenter.interfaces.TwitterListener;
import com.tortenix.rammp.mrmikes.R;

import java.io.File;

public class MainPoster {

	/**
	 * Static so TweetPoster can read stored Twitter tokens without an instance; every constructor
	 * call reassigns it.
	 */
	public static PreferenceStorage prefs;
	/**
	 * Holds the poster made by the latest shareViaLinkedIn call and stays null until then.
	 */
	public LinkedInPoster linkedInPoster;
	/**
	 * Shared by the static showToast, which therefore shows toasts on the activity of the most
	 * recently constructed MainPoster.
	 */
	private static DisplayToast displayToast;
	/**
	 * One dialog per instance, reused by every plain tweet; tweet() refills its text and re-binds
	 * its buttons each time.
	 */
	final Dialog dialog;

	Activity activity;

	public MainPoster(Activity argActivity) {
		activity = argActivity;
		prefs = new PreferenceStorage(activity);
		displayToast = new DisplayToast(argActivity);
		// Android requires the no-title feature to be requested before setContentView, so this
		// order must be kept.
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_twitter);
	}

	public static void showToast(String argMessage) {
		displayToast.showToast(argMessage);
	}

	/**
	 * Exactly one action runs, chosen in this order: retweet data, then reply data, then favourite
	 * data, and a plain tweet of argMessage only when all three are null. Nothing happens until
	 * TweetPoster reports successful authentication. If the stored credentials fail, TweetPoster
	 * starts the login flow instead and never calls this listener, so this share does not resume
	 * afterwards.
	 */
	public void shareViaTwitter(final String argMessage,
			final RetweetData argRetweetData,
			final TweetReplyData argTweetReplyData,
			final FavTweetData argFavTweetData) {
		if (Utils.isNetworkAvailable(activity)) {
			new TweetPoster(activity, prefs,
					new TwitterAuthenticationListener() {

						@Override
						public void onSuccessfulAuthentication() {
							if (argRetweetData != null) {
								EasyTracker.getInstance().setContext(activity);
								EasyTracker
										.getTracker()
										.trackEvent(
												"Total_no_of_shares",
												"Twitter",
												"Retweet",
												null);
								// The id text only decides whether the content event is sent; a
								// null tweetId logs the share total but no content event, and
								// retweet then does nothing.
								String contentString = null;
								if (argRetweetData.tweetId != null) {
									contentString = Long
											.toString(argRetweetData.tweetId);
								}
								if (contentString != null) {
									EasyTracker.getTracker()
											.trackEvent(
													"Share_content",
													"Retweet",
													argMessage,
													null);
								}
								retweet(argRetweetData);
							} else if (argTweetReplyData != null) {
								EasyTracker.getInstance().setContext(activity);
								EasyTracker.getTracker()
										.trackEvent("Total_no_of_shares",
												"Twitter", "Reply", null);
								String contentString = null;
								if (argTweetReplyData.tweetId != null) {
									contentString = Long
											.toString(argTweetReplyData.tweetId);
								}
								if (contentString != null) {
									EasyTracker.getTracker()
											.trackEvent("Share_content",
													"Twitter_Reply",
													argMessage, null);
								}

								replyTweet(argTweetReplyData);
							} else if (argFavTweetData != null) {
								EasyTracker.getInstance().setContext(activity);
								EasyTracker
										.getTracker()
										.trackEvent("Total_no_of_shares",
												"Twitter", "Favourite", null);
								String contentString = null;
								if (argFavTweetData.tweetId != null) {
									contentString = Long
											.toString(argFavTweetData.tweetId);
								}
								if (contentString != null) {
									EasyTracker
											.getTracker()
											.trackEvent("Share_content",
													"Twitter_Favourite",
													argMessage, null);
								}
								favTweet(argFavTweetData);
							} else {
								String truncMsg = argMessage;
								EasyTracker.getInstance().setContext(activity);
								EasyTracker
										.getTracker()
										.trackEvent("Total_no_of_shares",
												"Twitter",
												"Share",
												null);
								EasyTracker
										.getTracker()
										.trackEvent("Share_content",
												"Twitter_Share",
												argMessage,
												null);
								// Keep the tweet within the 140 character limit
								if (argMessage.length() > 140) {
									// A 200-character message becomes its first 137 characters
									// plus two dots, 139 characters in all; a message of exactly
									// 140 characters is left as is.
									truncMsg = argMessage.substring(0, 137);
									truncMsg = truncMsg + "..";
								}
								// Opens the editable dialog instead of posting at once, so the
								// user can change the text before it is sent.
								tweet(truncMsg);
							}
						}

					});
		} else {
			displayToast.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		}
	}

	/**
	 * Runs the same credential check without sharing anything; argListener.onTwitterSuccess fires
	 * only when the stored token works, and onTwitterFailed is never called from here because a
	 * failed check starts login instead.
	 */
	public void checkTwitterAuth(final TwitterListener argListener) {
		new TweetPoster(activity, prefs, new TwitterAuthenticationListener() {

			@Override
			public void onSuccessfulAuthentication() {
				argListener.onTwitterSuccess();
			}
		});
	}

	/**
	 * A null tweetId does nothing, and any exception thrown while starting the request is
	 * swallowed, so only the listener callbacks produce toasts.
	 */
	private void favTweet(FavTweetData argFavTweetData) {
		if (argFavTweetData.tweetId != null)
			try {
				TwitterUtilities.favouriteTweet(prefs, argFavTweetData.tweetId,
						new TwitterListener() {
							@Override
							public void onTwitterSuccess() {
								showToast(activity
										.getResources()
										.getString(
												R.string.string_favourite_success));
							}

							@Override
							public void onTwitterFailed() {
								showToast(activity
										.getResources()
										.getString(
												R.string.string_favourite_failed));
							}

						});
			} catch (Exception e) {

			}

	}

	/**
	 * The dialog is shared, so the click listeners set here replace those from earlier calls and a
	 * press always acts on the latest message. The text is read from the edit field at click time,
	 * so the user's edits are what gets sent.
	 */
	private void tweet(String argMessage) {
		final EditText text = (EditText) dialog
				.findViewById(R.id.customDialogTwitterEditText);
		// Concatenating with "" turns a null message into the text "null" instead of throwing.
		text.setText("" + argMessage);
		final Button dialogButton = (Button) dialog
				.findViewById(R.id.customDialogTwitterButtonShare);
		// if button is clicked, send the tweet and close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TwitterUtilities.sendTweet(prefs, text.getText().toString(),
							new TwitterListener() {
								@Override
								public void onTwitterSuccess() {
									showToast(activity
											.getString(R.string.string_tweet_sent));
								}

								@Override
								public void onTwitterFailed() {
									showToast(activity
											.getString(R.string.string_tweet_failed));
								}
							});
					// The dialog closes whether sendTweet returns or throws; success or failure is
					// reported later through the listener toasts.
					dialog.dismiss();
				} catch (Exception e) {
					dialog.dismiss();
				}
			}
		});
		Button cancelButton = (Button) dialog
				.findViewById(R.id.customDialogTwitterButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	/**
	 * Follows the same shape as favTweet: a null id is skipped and exceptions are swallowed.
	 */
	private void retweet(RetweetData argRetweetData) {
		if (argRetweetData.tweetId != null)
			try {
				TwitterUtilities.reTweet(prefs, argRetweetData.tweetId,
						new TwitterListener() {
							@Override
							public void onTwitterSuccess() {
								showToast(activity
										.getResources()
										.getString(
												R.string.string_retweet_success));
							}

							@Override
							public void onTwitterFailed() {
								showToast(activity.getResources().getString(
										R.string.string_retweet_failed));
							}

						});
			} catch (Exception e) {

			}
	}

	/**
	 * A null tweetId skips the reply. Unlike retweet and favTweet, exceptions from replyTweet are
	 * not caught here.
	 */
	private void replyTweet(TweetReplyData argTweetReplyData) {
		if (argTweetReplyData.tweetId != null)
			TwitterUtilities.replyTweet(prefs, argTweetReplyData.tweetId,
					argTweetReplyData.accountName, argTweetReplyData.text,
					new TwitterListener() {
						@Override
						public void onTwitterSuccess() {
							showToast(activity
									.getString(R.string.string_reply_tweet_success));
						}

						@Override
						public void onTwitterFailed() {
							showToast(activity
									.getString(R.string.string_reply_tweet_failed));
						}
					});
	}

	/**
	 * Logs the share, then passes all five feed fields to a new FacebookFeedPoster, which is not
	 * kept. The content event records the link if present, else the picture URL, else the fixed
	 * label "Custom_Share".
	 */
	public void shareViaFacebook(String argFeedName, String argFeedCaption,
			String argFeedDescription, String argFeedLink,
			String argFeedPictureHttp) {
		if (Utils.isNetworkAvailable(activity)) {
			EasyTracker.getInstance().setContext(activity);
			EasyTracker.getTracker().trackEvent("Total_no_of_shares",
					"Facebook", "Share", null);
			String contentString = null;
			if (argFeedLink != null) {
				contentString = argFeedLink;
			} else if (argFeedPictureHttp != null) {
				contentString = argFeedPictureHttp;
			}
			if (contentString != null) {
				EasyTracker.getTracker().trackEvent("Share_content",
						"Facebook_Share", contentString, null);
			} else {
				EasyTracker.getTracker().trackEvent("Share_content",
						"Facebook_Share", "Custom_Share", null);
			}
			new FacebookFeedPoster(activity, argFeedName, argFeedCaption,
					argFeedDescription, argFeedLink, argFeedPictureHttp);
		} else {
			displayToast.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		}
	}

	public void shareViaEmail(String argMailSubject, String argMailBody,
			Uri argImageFileUri) {
		EasyTracker.getInstance().setContext(activity);
		EasyTracker.getTracker().trackEvent("Total_no_of_shares", "Email",
				"Share", null);
		String contentString = null;
		if (argMailBody != null) {
			contentString = argMailBody;
		} else if (argMailSubject != null) {
			contentString = argMailSubject;
		}
		if (contentString != null) {
			EasyTracker.getTracker().trackEvent("Share_content",
					"Email_Share", contentString, null);
		} else {
			EasyTracker.getTracker().trackEvent("Share_content",
					"Email_Share", "Custom_Share", null);
		}

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (argMailSubject != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					argMailSubject);
		}
		if (argMailBody != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, argMailBody);
		}
		emailIntent.setType("image/*");
		if (argImageFileUri != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, argImageFileUri);
		}
		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	/**
	 * Builds the same intent as the three-argument version plus a single recipient, but logs no
	 * analytics events.
	 */
	public void shareViaEmail(String argMailSubject, String argMailBody,
			Uri argImageFileUri, String argMailTo) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (argMailSubject != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					argMailSubject);
		}
		if (argMailTo != null) {
			// EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { argMailTo });
		}
		if (argMailBody != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, argMailBody);
		}
		emailIntent.setType("image/*");
		if (argImageFileUri != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, argImageFileUri);
		}
		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * No analytics are logged here, and the new poster replaces any earlier one in linkedInPoster.
	 */
	public void shareViaLinkedIn(String commentText, String title,
			String description, String url, String imageUrl) {
		if (Utils.isNetworkAvailable(activity)) {
			linkedInPoster = new LinkedInPoster(activity, commentText, title,
					description, url, imageUrl);
		} else {
			displayToast.showToast(activity
					.getString(R.string.NetworkNotAvaliable));
		}
	}

	public class DisplayToast {

		Activity activity;

		public DisplayToast(Activity argActivity) {
			activity = argActivity;
		}

		public void showToast(final String argMessage) {
			// runOnUiThread runs the toast at once when already on the UI thread and posts it
			// otherwise, so showToast can be called from worker threads.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, argMessage, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * These holders are non-static inner classes, so callers create them through an instance, for
	 * example poster.new RetweetData(), and fill the public fields before passing them to
	 * shareViaTwitter.
	 */
	public class RetweetData {
		public Long tweetId;
	}

	public class TweetReplyData {
		public Long tweetId;
		public String accountName;
		public String text;
	}

	public class FavTweetData {
		public Long tweetId;
	}

	public static void openDocument(Activity argActivity, String fileName,
			String filePath) {
		if (fileName != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = "";
			String[] arrayStringSplittedTokens = null;
			if (fileName != null) {
				arrayStringSplittedTokens = fileName.split("\\.");
			}
			if (arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
					.equalsIgnoreCase("pdf")) {
				type = "application/pdf";
			} else if (arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
					.equalsIgnoreCase("doc")
					|| arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
							.equalsIgnoreCase("docx")) {
				type = "application/msword";
			} else if (arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
					.equalsIgnoreCase("ppt")
					|| arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
							.equalsIgnoreCase("pptx")) {
				type = "application/vnd.ms-powerpoint";
			} else if (arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
					.equalsIgnoreCase("xls")
					|| arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
							.equalsIgnoreCase("xlsx")) {
				type = "application/vnd.ms-excel";
			}else if(arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
					.equalsIgnoreCase("mp3")|| arrayStringSplittedTokens[arrayStringSplittedTokens.length - 1]
					.equalsIgnoreCase("wma")){
				type = "audio/*";
			}
			// The file is looked up by filePath, not fileName, and a missing file only shows a
			// toast.
			File file = new File(filePath);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, type);
				try {
					argActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					showToast("Please install OfficeSuite Viewer 7 Free to open documents");
				}
			} else {
				showToast("File does not exist");
			}
		}
	}

}
