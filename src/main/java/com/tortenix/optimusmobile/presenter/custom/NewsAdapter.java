/*
 * Shows an array of tweets as list rows. The constructor first rewrites the tweets in place
 * through addEntities, giving hashtags and mentions a link url and a # or @ prefix and filling in
 * a relative and a formatted date, so those fields are ready before any row is drawn. getView then
 * fills each row's collapsed part with message, links, time and a rounded avatar from ImageLoader,
 * and binds NewsExpandListener and NewsCollapseListener with the row's ViewHolder. MainPoster is
 * only handed on to NewsExpandListener.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.model.TweetModel;
import com.tortenix.optimusmobile.presenter.interfaces.NewsCollapseListener;
import com.tortenix.optimusmobile.presenter.interfaces.NewsExpandListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

public class NewsAdapter extends BaseAdapter {
	Activity activity;
	TweetModel[] tweets;
	LayoutInflater inflater;
	private ImageLoader imageLoader;
	private MainPoster poster;

	/*
	 * Constructor to create the News Adapter
	 */
	public NewsAdapter(Activity argActivity, TweetModel[] argTweets, MainPoster argPoster) {
		activity = argActivity;
		tweets = argTweets;
		// Runs after activity and tweets are assigned because it reads both; the rest of the setup
		// does not depend on it.
		addEntities();
		imageLoader = new ImageLoader(activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		poster = argPoster;
	}

	//Builds the hashtag and mention links and formats the dates of each tweet
	private void addEntities() {
		// Changes the caller's TweetModel objects, not copies, and is not idempotent: a hashtag
		// named food gets its url built from the bare name first, then becomes #food, and a second
		// pass would make it ##food.
		for (TweetModel tweetModel : tweets) {
			try {
				for (int i = 0; tweetModel.hashtags != null && i < tweetModel.hashtags.length; i++) {
					tweetModel.hashtags[i].url =  "http://twitter.com/#!/search/%23" + tweetModel.hashtags[i].name;
					tweetModel.hashtags[i].name = "#" + tweetModel.hashtags[i].name;
				}

				// Unlike hashtags, a null user_mentions array is not checked; its
				// NullPointerException is caught below and printed, and the dates after the try
				// are still set.
				for (int i = 0; i < tweetModel.user_mentions.length; i++) {
					tweetModel.user_mentions[i].url = "http://twitter.com/#!/" + tweetModel.user_mentions[i].name;
					tweetModel.user_mentions[i].name = "@" + tweetModel.user_mentions[i].name;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			 // These two calls sit outside the try, so a failure in them is not caught here.
			 tweetModel.created_at_difference = Utils.getDateDiff(activity, tweetModel.created_at);
			 tweetModel.created_at_formatted = Utils.convertDateToString(tweetModel.created_at);
		}
	}

	public int getCount() {
		return tweets.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The analytics event is sent only when a row view is inflated, not when a recycled
			// one is rebound.
			EasyTracker.getInstance().setContext(activity);
			EasyTracker.getTracker().trackEvent("Content_Viewed", "News", tweets[position].message, null);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_list_item, null);
			holder.collapsed_layout = (LinearLayout) convertView.findViewById(R.id.newsLinearLayoutCollapsed);
			holder.collapsed_message = (CustomTextView) convertView.findViewById(R.id.newsTextViewCollapsedDesc);
			holder.collapsed_datetime = (TextView) convertView.findViewById(R.id.newsTextViewCollapsedTime);
			holder.collapsed_image = (ImageView) convertView.findViewById(R.id.newsImageViewCollapsed);
			holder.expanded_layout = (LinearLayout) convertView.findViewById(R.id.newsLinearLayoutExpanded);
			holder.expanded_layout_buttons = (LinearLayout) convertView.findViewById(R.id.newsLinearLayoutExpandedButtonBar);
			holder.main_layout=(LinearLayout)convertView.findViewById(R.id.newsLinearLayoutMain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the row as inflated or recycled.
		TweetModel tweet = tweets[position];


		if (tweet!=null) {
			try {
				holder.collapsed_message.setText(tweet.message + "  ");
				// The movement method makes link spans clickable; Linkify adds web URLs, then
				// Utils.addUrlsToText gets the tweet whose hashtag and mention urls addEntities
				// prepared.
				holder.collapsed_message.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(holder.collapsed_message, Linkify.WEB_URLS);
				Utils.addUrlsToText(holder.collapsed_message, tweet);
				holder.collapsed_datetime.setText(tweet.created_at_difference);
				holder.collapsed_image.setTag(tweet.user.imageUrl);
				imageLoader.displayRoundedCornersImage(tweet.user.imageUrl,holder.collapsed_image, true);


				// Listeners are replaced on each bind so they capture this position's tweet and
				// holder.
				holder.collapsed_layout.setOnClickListener(new NewsExpandListener(holder, tweet, activity, poster, position));
				holder.expanded_layout.setOnClickListener(new NewsCollapseListener(holder,activity));
			}catch (NullPointerException e){
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/* This override method is needed when handling more than 1 type of Rows in a listview
	 * We need to override 2 methods, getViewTypeCount() and getItemViewType(position)
	 */
	public int getViewTypeCount(){
		// Every position is its own view type, so a row view is only reused for the same tweet.
		// Its expanded or collapsed state therefore stays with that tweet. A list view needs at
		// least one type, even with no tweets.
		return Math.max(tweets.length, 1);
	}

	/**
	 * Each value must stay below getViewTypeCount, which counts one type per tweet.
	 */
	public int getItemViewType(int position){
		//Separate the each item in each row using position number.
		return position;
	}

	public class ViewHolder {
		public LinearLayout main_layout;
		public LinearLayout collapsed_layout;
		public TextView collapsed_datetime;
		public ImageView collapsed_image;
		public CustomTextView collapsed_message;
		public LinearLayout expanded_layout;
		public LinearLayout expanded_layout_buttons;
	}
}
