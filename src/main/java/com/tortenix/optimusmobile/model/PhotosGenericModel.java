/*
 * Plain holder giving photos from different sources one shape.
 */
package com.tortenix.optimusmobile.model;

public class PhotosGenericModel {
	public String title;
	public String link;
	public String thumbnail;
	public String date;
	public String source;

	/**
	 * Arguments come in title, link, thumbnail, source, date order; date and source are swapped
	 * relative to the field order.
	 */
	public PhotosGenericModel(String argTitle, String argLink, String argThumbnail, String argSource, String argDate){
		title = argTitle;
		link = argLink;
		thumbnail = argThumbnail;	
		date = argDate;
		source = argSource;
	}
}
