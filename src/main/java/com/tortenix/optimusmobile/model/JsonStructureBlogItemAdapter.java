/*
 * Maps the blog API answer onto private fields with getters only. Gson sets the fields directly,
 * without setters, so the parsed posts cannot be changed afterwards through this class, and the
 * same JSON is both parsed and cached.
 */
package com.tortenix.optimusmobile.model;

/**
 * Answer of the blog API (get_recent_posts): the most recent posts, newest first. Parsed with
 * Gson, and cached as JSON of this class.
 */
public class JsonStructureBlogItemAdapter {

	/**
	 * A file attached to a post, such as its picture.
	 */
	public static class Attachments {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	public static class Posts {
		/**
		 * Filled by Gson through reflection even though it is private; renaming it changes the
		 * JSON key it reads.
		 */
		private String title;
		/**
		 * Web page of the post.
		 */
		private String url;
		/**
		 * Full text of the post, as HTML.
		 */
		private String content;
		/**
		 * Short summary of the post, as HTML.
		 */
		private String excerpt;
		/**
		 * Publication time, e.g. "2013-05-01 10:20:30".
		 */
		private String date;
		/**
		 * Address of the post's thumbnail picture.
		 */
		private String thumbnail;
		/**
		 * Null when the post has no attachments key, empty when the key holds an empty list.
		 */
		private Attachments[] attachments;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getContent() {
			return content;
		}

		public String getExcerpt() {
			return excerpt;
		}

		public String getDate() {
			return date;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public Attachments[] getAttachments() {
			return attachments;
		}
	}

	public Posts[] posts;
}
