/*
 * Gson target for a photo list response: each item has a name, link, creation time, source, a
 * thumbnail and several sized images.
 */
package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class PhotosFacebookModel {

	public class Data {
		@SerializedName("images")
		public FbImages[] images;
		@SerializedName("created_time")
		public String created_time;
		@SerializedName("link")
		public String link;
		@SerializedName("source")
         public String source;
		@SerializedName("name")
		public String name;
		@SerializedName("picture")
		public String thumbnail;
	}
	/**
	 * One size of a photo; width and height are ints, so missing keys read as 0.
	 */
	public class FbImages
	{
		@SerializedName("width")
		public int width;
		@SerializedName("height")
		public int height;
		@SerializedName("source")
		public String source;
		
	}
	
	@SerializedName("data")
	public Data[] data;
}
