/*
 * Gson target for one tweet: id, text, source and creation time, the author, a retweet author and
 * entity arrays for hashtags, mentions and URLs. Entities can arrive under a nested "entities"
 * object or as top-level ...Entities arrays, so readers may need to check both places. Two
 * formatted-time fields are kept alongside the parsed data.
 */
package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class TweetModel {

	public class TwitterEntityHashTag {
		@SerializedName("text")
		public String name;
		/**
		 * Unannotated, so Gson fills it only from a "url" key; otherwise it stays null.
		 */
		public String url;
	}
	public class TwitterEntityUserMentions {
		@SerializedName("screenName")
		public String name;
		public String url;
	}
	public class TwitterEntityUrls {
		@SerializedName("url")
		public String url;
		@SerializedName("displayURL")
		public String name;
	}
	public class TwitterUser {
		@SerializedName("name")
		public String name;
		@SerializedName("screenName")
		public String name_screen;
		@SerializedName("location")
		public String location;
		@SerializedName("profileImageUrlHttps")
		public String imageUrl;
	}
	public class TwitterEntity {
		@SerializedName("hashtags")
		public TwitterEntityHashTag[] hashtags;
		@SerializedName("user_mentions")
		public TwitterEntityUserMentions[] user_mentions;
		@SerializedName("urls")
		public TwitterEntityUrls[] urls;
	}
	
	@SerializedName("id")
	public String id;
	@SerializedName("id_long")
	public Long id_long;
	@SerializedName("createdAt")
	public String created_at;
	@SerializedName("text")
	public String message;
	@SerializedName("source")
	public String source;
	/**
	 * Pre-created objects: when the key is absent, the field keeps an empty object with null
	 * members instead of null.
	 */
	@SerializedName("user")
	public TwitterUser user = new TwitterUser();
	@SerializedName("retweeted_status")
	public TwitterUser user_retweet = new TwitterUser();
	@SerializedName("entities")
	public TwitterEntity entity = new TwitterEntity();
	@SerializedName("userMentionEntities")
	public TwitterEntityUserMentions[] user_mentions;
	@SerializedName("hashtagEntities")
	public TwitterEntityHashTag[] hashtags;
	@SerializedName("urlEntities")
	public TwitterEntityUrls[] urls;
	
	
	
	//not json
	public String created_at_formatted;
	public String created_at_difference;
}
