/*
 * Static settings for Twitter: OAuth consumer values, callback, the three OAuth 1.0a endpoints, a
 * timeline request URL built from parts, link prefixes for mentions and hashtags, tweet counts and
 * status messages.
 */
package com.tortenix.optimusmobile.model;

public class TwitterConstants {
    
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    
    public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
    
    public final static String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public final static String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public final static String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
    
    /**
     * A request is BASE + screen name + OPTION + count, e.g. with NUM_TWEETS_FETCHED it ends in
     * count=5.
     */
    public static final String TWEET_JSON_REQUEST_URL_BASE = "http://api.twitter.com/1/statuses/user_timeline.json?screen_name=";
    public static final String TWEET_JSON_REQUEST_URL_OPTION = "&include_rts=1&include_entities=true&count=";
    
    public static final String USER_MENTIONS_LINK = "http://twitter.com/#!/";
    /**
     * Ends in %23, the encoded '#', so appending the tag text searches for the hashtag.
     */
    public static final String HASH_TAG_LINK = "http://twitter.com/#!/search/%23";

    /**
     * Not final, so any code can change these counts at run time.
     */
    public static int NUM_TWEETS_FETCHED = 5;
    public static int NUM_TWEETS_SAVE = 20;
    
	public static String TWEET_SENT_SUCCESSFULLY = "Tweet sent successfully";
    public static String TWEET_SENDING_FAILED = "Tweet sending failed";
}
