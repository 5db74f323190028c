/*
 * Plain holder for one feed item's title, content, description, link, date and image, each set
 * once by the constructor.
 */
package com.tortenix.optimusmobile.model;

public class RssModel {
	public String title;
	public String content;
	public String description;
	public String link;
	public String date;
	public String image;

	public RssModel(String argTitle, String argContent, String argDescription, String argLink, String argDate, String argImage) {
		title = argTitle;
		content = argContent;
		description = argDescription;
		link = argLink;
		date = argDate;
		image = argImage;
	}
}
