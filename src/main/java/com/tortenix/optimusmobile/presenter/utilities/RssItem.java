/*
 * Plain holder for one feed item's fields. The only logic is in setPubDate, which turns the text
 * date into a Date by trying several patterns in order and keeps null when none of them fits.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of an RSS 2.0 feed, as RssReader reads it.
 */
public class RssItem {

	/**
	 * RFC 822 dates as RSS 2.0 writes them, with and without the day name. The zone may be a
	 * name ("GMT") or an offset ("+0000").
	 */
	private static final String[] PUB_DATE_FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm Z" };

	private String title;
	private String link;
	private String description;
	private String content;
	private Date pubDate;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * The item's description (HTML text).
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The full HTML of the item from content:encoded, or null when the feed has none.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The item's pubDate, or null when it has none or it cannot be read.
	 */
	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * Reads an RFC 822 pubDate such as "Tue, 12 Mar 2013 15:45:10 +0000".
	 */
	public void setPubDate(String pubDate) {
		// Cleared first, so a null or unreadable value never leaves an older date behind.
		this.pubDate = null;
		if (pubDate == null) {
			return;
		}
		String value = pubDate.trim();
		for (String format : PUB_DATE_FORMATS) {
			try {
				// Locale.ENGLISH lets names like "Tue" and "Mar" parse on devices set to any
				// language. The first pattern that parses wins; e.g. "12 Mar 2013 15:45 GMT" fails
				// the first three patterns and matches the last.
				this.pubDate = new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
				return;
			} catch (ParseException e) {
				// try the next form
			}
		}
	}

	/**
	 * URL of the item's picture, or null when it has none.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
