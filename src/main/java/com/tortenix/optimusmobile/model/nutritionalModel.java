/*
 * Gson target for a list of categories, each with a name and an image string.
 */
package com.tortenix.optimusmobile.model;

import com.google.gson.annotations.SerializedName;

public class nutritionalModel {
	public class Category
	{
		@SerializedName("categoryName")
		public String categoryName;
		@SerializedName("categoryImage")
		public String categoryImage;
	}
	@SerializedName("categories")
 public Category[]		listCategories;	
}
