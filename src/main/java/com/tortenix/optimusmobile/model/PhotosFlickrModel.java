/*
 * Gson target for a photo feed: items with title, link, publish time and a media object holding
 * the thumbnail.
 */
package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class PhotosFlickrModel {

	public class PhotoMedia {
		@SerializedName("m")
		public String thumbnail;
	}

	public class PhotoItems {
		/**
		 * Pre-created, so an item without a media key still has a non-null media whose thumbnail
		 * is null.
		 */
		@SerializedName("media")
		public PhotoMedia media = new PhotoMedia();
		@SerializedName("link")
		public String link;
		@SerializedName("title")
		public String title;
		@SerializedName("published")
		public String published;
	}
	
	@SerializedName("items")
	public PhotoItems[] photos;
}
