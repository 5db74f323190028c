package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class PhotosFlickrModel {

	public class PhotoMedia {
		/**
		 * The "m" key carries the thumbnail URL.
		 */
		@SerializedName("m")
		public String thumbnail;
	}

	public class PhotoItems {
		@SerializedName("media")
		public PhotoMedia media = new PhotoMedia();
		@SerializedName("link")
		public String link;
		@SerializedName("title")
		public String title;
		/**
		 * Filled from the "published" key despite the field name.
		 */
		@SerializedName("published")
		public String date_taken;
	}
	
	@SerializedName("items")
	public PhotoItems[] photos;
}
