/*
 * Gson target for a video list that arrives either as a feed of entries, each with a media group
 * (title, description, thumbnails), links and a published time, or as a flat data array. Getters
 * return parsed fields unchanged; the two getUpdatedTime methods turn the raw time text into a
 * Timestamp.
 */
package com.tortenix.optimusmobile.model;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class VideosYoutubeModel {

	public class MediaThumbnail {
		
		String url;
		
		public String getUrl() {
			return url;
		}
	}
	
	public class MediaDescription {
		/**
		 * Text content sits under the "$t" key, as in the title and id objects.
		 */
		@SerializedName("$t")
		public String title;

		public String getTitle() {
			return title;
		}
	}
	
	public class MediaTitle {
		@SerializedName("$t")
		public String title;

		public String getTitle() {
			return title;
		}
	}
	
	public class Link {
		public String href;

		public String getHref() {
			return href;
		}
	}
	public class MediaGroup {

		@SerializedName("media$description")
		public MediaDescription mediaDescription;
		@SerializedName("media$title")
		public MediaTitle mediaTitle;
		@SerializedName("media$thumbnail")
		public MediaThumbnail[] mediaThumbnail;

		public MediaTitle getMediaTitle() {
			return mediaTitle;
		}

		public MediaDescription getMediaDescription() {
			return mediaDescription;
		}

		public MediaThumbnail[] getMediaThumbnail() {
			return mediaThumbnail;
		}
	}

	public class Id {
		@SerializedName("$t")
		public String title;
	}

	public class Entry {
		@SerializedName("media$group")
		MediaGroup mediaGroup;
		public Link[] link;
		@SerializedName("published")
		public Updated published;

		public Link[] getLink() {
			return link;
		}

		public MediaGroup getMediaGroup() {
			return mediaGroup;
		}
		
		public class Updated {
			@SerializedName("$t")
			public String updatedTime;
			
			/**
			 * Rewrites the field in place: 'T' becomes a space and the text is cut to 19
			 * characters, so yyyy-MM-ddTHH:mm:ss.000Z becomes yyyy-MM-dd HH:mm:ss, and repeat
			 * calls give the same text. Fewer than 19 characters makes substring throw; the
			 * dropped zone suffix means the time is read in the default zone. On a parse failure
			 * the trace is printed and the null date makes getTime throw.
			 */
			public Timestamp getUpdatedTime() {
				updatedTime = updatedTime.replace('T', ' ');
				updatedTime = updatedTime.substring(0, 19);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedDate = null;
				try {
					parsedDate = dateFormat.parse(updatedTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return new Timestamp(parsedDate.getTime());
			}
		}

	}

	public class Feed {

		public ArrayList<Entry> entry;
		
		public ArrayList<Entry> getEntry() {
			return entry;
		}
	}
	
	public class Data {
		public String name;
		public String description;
		public Format[] format;
		public String picture;
		public String source;
		public String updated_time;
		
		/**
		 * Same conversion as Entry.Updated, applied to updated_time.
		 */
		public Timestamp getUpdatedTime() {
			updated_time = updated_time.replace('T', ' ');
			updated_time = updated_time.substring(0, 19);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsedDate = null;
			try {
				parsedDate = dateFormat.parse(updated_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return new Timestamp(parsedDate.getTime());
		}


		public class Format {
			public String picture;
		}
}
	/**
	 * Each stays null when its key is absent, so callers check which was filled.
	 */
	public Feed feed;
	public Data[] data;

	public Feed getFeed() {
		return feed;
	}
}
