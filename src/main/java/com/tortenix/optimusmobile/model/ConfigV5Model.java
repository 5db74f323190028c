/*
 * Maps the downloaded events document onto public fields that Gson fills by key name, with
 * sessions, documents and audio held as ArrayList and analysts as an array. Only Sessions has
 * logic: getDate turns its date text into a Date, and each AssociatedMedia forms its address from
 * baseUrl and name.
 */
package com.tortenix.optimusmobile.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The downloaded configuration of the events, analysts and library screens, parsed with Gson
 * from the document at GenericConstants.ConfigV5URL.
 */
public class ConfigV5Model {

	/**
	 * A downloadable file. Its address is baseUrl + name, so baseUrl ends with "/". The extension
	 * of name picks the icon (pdf, doc, ppt, xls, mp3 ...), and category groups the library rows.
	 */
	public static class AssociatedMedia {
		/**
		 * For example "report.pdf" gets the pdf icon and the address baseUrl + "report.pdf".
		 */
		public String name;
		public String displayname;
		public String baseUrl;
		public String category;
	}

	public static class Analysts {
		public String company;
		public String name;
		public String email;
	}

	/**
	 * One event. Times are text: starthour "9", startminute "30", startampm "AM", and the same for
	 * the end. date starts with the day as yyyy-MM-dd, e.g. "2030-06-03" or "2030-06-03T00:00:00".
	 * The image is at baseUrl + sessionimage.
	 */
	public static class Sessions {
		public String title;
		public String description;
		public String location;
		public String date;
		public String starthour;
		public String startminute;
		public String startampm;
		public String endhour;
		public String endminute;
		public String endampm;
		public String timezone;
		public String baseUrl;
		public String sessionimage;
		public AssociatedMedia[] associatedMedia;

		/**
		 * The day of the session, read from the yyyy-MM-dd at the start of date (any time after it
		 * is ignored), at midnight of the default time zone. Null when date does not start with
		 * such a day.
		 */
		public Date getDate() {
			try {
				// parse(String) reads only as much text as the pattern needs, so
				// "2030-06-03T00:00:00" gives the same day as "2030-06-03". A new formatter is
				// made on each call, so nothing is shared between threads.
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public Analysts[] analysts;
	public ArrayList<Sessions> sessions;
	public ArrayList<AssociatedMedia> documents;
	public ArrayList<AssociatedMedia> audio;
}
