/*
 * Maps the app's configuration JSON onto plain public fields that Gson fills by matching each
 * field name to a JSON key. Renaming a field here makes that key go unread, with no error. Each
 * nested class stands for one JSON object: Label pairs the English and French form of a shown
 * text, Link covers each section that holds only an address, and the other classes carry one
 * feature's addresses, counts and colours. Nothing is checked or defaulted while parsing: a
 * missing number stays 0 and a missing string or array stays null, so every reader has to test
 * before use.
 */
package com.tortenix.optimusmobile.model;

/**
 * The app configuration, parsed with Gson from the "mrmikesconfig" asset. Each section names the
 * content of one feature: its web service addresses, counts and texts. A section missing from the
 * JSON stays null, and the feature reading it then reports an invalid config.
 */
public class ConfigModel {

	/**
	 * A text in English and French. Screens show fr when the device language is French, else en.
	 */
	public static class Label {
		/**
		 * Either language is null when its key is absent; nothing in this class falls back to the
		 * other.
		 */
		public String en;
		public String fr;
	}

	/**
	 * One entry of the side menu. The id selects the screen (1 home, 2 news, 3 blog, 4 photos,
	 * 5 videos, 6 careers, 7 contact, 8 presentations, 9 stocks, 10 RSS, ... 31 gift cards).
	 */
	public static class Feature {
		/**
		 * Dashboard.feature uses the same numbering, so the menu and the home tiles must agree on
		 * what each id opens.
		 */
		public int id;
		public Label label;
	}

	/**
	 * One home tile: the feature id it opens and its place among the tiles.
	 */
	public static class Dashboard {
		/**
		 * A feature id as in Feature.id, e.g. 9 for the stocks tile.
		 */
		public int feature;
		public int position;
	}

	public static class GeneralConfig {
		public String companyName;
		/**
		 * Colour of the title bars, in a form Color.parseColor accepts, e.g. "#B22222".
		 */
		public String primaryColor;
		/**
		 * Address of the logo image shared along with posts.
		 */
		public String companyLogo;
		/**
		 * Signature added to shared tweets.
		 */
		public Label shareSignature;
	}

	/**
	 * Twitter timelines. initCount tweets of each user are fetched first, and incrementCount more
	 * on each request for older ones.
	 */
	public static class News {
		/**
		 * Each name gives one timeline. With initCount 20 and incrementCount 10, the first load
		 * asks for 20 tweets of each user and each request for older ones asks for 10 more.
		 */
		public String[] twitterUserNames;
		/**
		 * Left at 0 when the key is missing, since Gson only sets keys that are present.
		 */
		public int initCount;
		public int incrementCount;
	}

	/**
	 * Blog API. A request is urls[0] followed by the number of posts wanted.
	 */
	public static class Blog {
		/**
		 * Only urls[0] takes part in the request. With initCount 10 the first request is urls[0]
		 * followed by "10", so urls[0] must end where the number belongs.
		 */
		public String[] urls;
		public int initCount;
		public int incrementCount;
	}

	/**
	 * Photo feeds: Flickr public feeds and Facebook album photo lists, each a full address.
	 */
	public static class Photos {
		public String[] flickrURLs;
		public String[] fbURLs;
	}

	/**
	 * Video feeds: YouTube users' uploads and Facebook users' videos, paged by initCount first and
	 * incrementCount afterwards.
	 */
	public static class Videos {
		public String[] youtubeNames;
		public String[] fbUserNames;
		public int initCount;
		public int incrementCount;
	}

	/**
	 * Addresses of the careers JSON documents.
	 */
	public static class Careers {
		public String[] urls;
	}

	/**
	 * The quoted stock. The symbol is ticker + market, e.g. "REX" + ".TO".
	 */
	public static class Stocks {
		/**
		 * Together with market this forms the quote symbol. StocksConstants.GRAPH_SYMBOL repeats
		 * that symbol for the chart, so changing only one of them makes the chart and the quote
		 * show different stocks.
		 */
		public String ticker;
		public String market;
		/**
		 * Put in front of every price, e.g. "$".
		 */
		public String currency;
		/**
		 * Shown in place of a figure that is not available.
		 */
		public String nullLabel;
		/**
		 * Background colour of the stocks screen and tile, e.g. "#333333".
		 */
		public String bgColor;
		/**
		 * Time between two quote refreshes, in milliseconds.
		 */
		public int timeout;
	}

	public static class Rss {
		/**
		 * The upper-case name is what makes Gson read the JSON key "URL".
		 */
		public String URL;
	}

	public static class Contact {

		/**
		 * One contact card. Every part is optional; a card shows only the rows whose data is set.
		 */
		public static class ContactDetails {
			public Label contactLabel;
			/**
			 * Coordinates in decimal degrees, as text, e.g. "49.2827".
			 */
			public String contactLatitude;
			/**
			 * Like contactLatitude, this is decimal degrees as text; a place can only be located
			 * when both are set.
			 */
			public String contactLongitude;
			public String contactEmail;
			/**
			 * The phone number as shown.
			 */
			public String contactPhone;
			/**
			 * The phone number as dialled.
			 */
			public String contactPhoneNumber;
			public String contactAddress;

			/**
			 * The getters return the parsed strings unchanged, null for a missing key, so callers
			 * decide from that whether a row is shown.
			 */
			public String getContactLatitude() {
				return contactLatitude;
			}

			public String getContactLongitude() {
				return contactLongitude;
			}

			public String getContactEmail() {
				return contactEmail;
			}

			public String getContactPhone() {
				return contactPhone;
			}

			public String getContactAddress() {
				return contactAddress;
			}
		}

		/**
		 * Page shared from the contact screen.
		 */
		public String url;
		/**
		 * Null when the key is missing, and possibly empty; each element becomes one card.
		 */
		public ContactDetails[] details;

		public ContactDetails[] getDetails() {
			return details;
		}
	}

	/**
	 * Address and subject prefix of the feedback e-mail.
	 */
	public static class Feedback {
		public String email;
		public String subject;
	}

	public static class AboutUsContent {
		public Label title;
		public Label desc1;
		public Label desc2;
	}

	public static class AboutUsView {
		/**
		 * Page with the video, shown in the about screen's web view.
		 */
		public String videoUrl;
		public String shareUrl;
		/**
		 * Read from the JSON key "mContent", prefix included, because Gson uses the field name as
		 * the key.
		 */
		public AboutUsContent mContent;
	}

	/**
	 * A section that only names an address: a web page, or a JSON document.
	 */
	public static class Link {
		/**
		 * Null when the section exists but has no url key.
		 */
		public String url;
	}

	/**
	 * Menu entries in the order the JSON lists them, since Gson keeps array order.
	 */
	public Feature[] features;
	/**
	 * The on-screen order of the tiles comes from each position, not from the order of this array.
	 */
	public Dashboard[] dashboard;
	/**
	 * Read by several screens (title bar colour, logo, share signature), so a null here affects
	 * more than one feature.
	 */
	public GeneralConfig generalConfig;
	public News news;
	public Blog blog;
	public Photos photos;
	public Videos videos;
	public Careers careers;
	public Stocks stocks;
	public Rss rss;
	public Contact contact;
	public Feedback feedback;
	public AboutUsView aboutUsView;

	/**
	 * Every Link section is read the same way, through its url alone, so a feature whose section
	 * is missing has no address to open.
	 */
	public Link presentations;
	public Link feedbackWebView;
	public Link joinTheChewCrewWebView;
	public Link merchandise;
	public Link exclusiveContent;
	public Link newsletter;
	public Link goodreads;
	public Link facebook;
	public Link instagramWebView;
	public Link eventsweb;
	public Link sendAGiftCardWebView;
	public Link checkABalanceGiftCardWebView;

	/**
	 * JSON list of the restaurant locations shown on the map.
	 */
	public Link locations;
	/**
	 * JSON list of the nutrition categories and their images.
	 */
	public Link nutrition;
	/**
	 * Web page of the nutrition information.
	 */
	public Link nutritionWebView;

	public Contact getContact() {
		return contact;
	}
}
