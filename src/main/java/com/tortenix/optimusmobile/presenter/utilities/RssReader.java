/*
 * Pulls the items out of an RSS feed with a namespace-aware pull parser, in one pass from start to
 * end. The public read opens the connection through Utils.openConnection and hands the stream to
 * the private read. That method keeps one item under construction between its item start and end
 * tags, fills it from child elements, and uses readText for their text. The picture is chosen when
 * the item ends, from what was collected on the way. The stream and then the connection are
 * released whatever the outcome.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the items of an RSS 2.0 feed: title, link, description, content:encoded, pubDate and a
 * picture. The picture is the item's image enclosure, else its media:content or media:thumbnail,
 * else the first &lt;img&gt; in its content or description.
 */
public class RssReader {

	private static final String CONTENT_NAMESPACE = "http://purl.org/rss/1.0/modules/content/";
	private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * Downloads and parses the feed at url, returning its items in feed order. Must not run on
	 * the main thread.
	 */
	public static ArrayList<RssItem> read(URL url) throws SAXException, IOException,
			XmlPullParserException {
		// Opened before the try, so a failure here leaves nothing to release; a failure in
		// getInputStream still reaches disconnect.
		HttpURLConnection connection = Utils.openConnection(url);
		InputStream in = null;
		try {
			in = connection.getInputStream();
			return read(in);
		} finally {
			// in stays null when getInputStream throws, so only the connection is released.
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}

	private static ArrayList<RssItem> read(InputStream in) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces on, a prefixed name such as content:encoded arrives as a namespace and a
		// local name, so the checks below compare namespace URIs and do not depend on the prefix a
		// feed chooses.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// A null encoding lets the parser take it from the XML declaration.
		parser.setInput(in, null);

		ArrayList<RssItem> items = new ArrayList<RssItem>();
		// Null outside an item, so channel-level title, link and description elements are ignored.
		RssItem item = null;
		// The picture found in media elements, used when the item has no image enclosure.
		String mediaImage = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				// Item fields are taken only from elements with no namespace, so media:title, for
				// example, is not taken for the title.
				boolean plain = namespace == null || namespace.length() == 0;
				if (plain && "item".equals(name)) {
					item = new RssItem();
					mediaImage = null;
				} else if (item != null) {
					// readText leaves the parser on the element's end tag, so parser.next below
					// steps past it, and any elements nested inside are consumed without this loop
					// seeing them.
					if (plain && "title".equals(name)) {
						item.setTitle(readText(parser));
					} else if (plain && "link".equals(name)) {
						item.setLink(readText(parser));
					} else if (plain && "description".equals(name)) {
						item.setDescription(readText(parser));
					} else if (plain && "pubDate".equals(name)) {
						item.setPubDate(readText(parser));
					} else if (plain && "enclosure".equals(name)) {
						String type = parser.getAttributeValue(null, "type");
						String url = parser.getAttributeValue(null, "url");
						// Only the first image enclosure counts; a later one, or one without a
						// type, is ignored.
						if (item.getImage() == null && url != null && type != null
								&& type.startsWith("image/")) {
							item.setImage(url);
						}
					} else if (CONTENT_NAMESPACE.equals(namespace) && "encoded".equals(name)) {
						item.setContent(readText(parser));
					} else if (MEDIA_NAMESPACE.equals(namespace)
							&& ("content".equals(name) || "thumbnail".equals(name))) {
						String url = parser.getAttributeValue(null, "url");
						String medium = parser.getAttributeValue(null, "medium");
						String type = parser.getAttributeValue(null, "type");
						// A thumbnail always counts as an image; content counts only when its
						// medium or its type says image.
						boolean isImage = "thumbnail".equals(name) || "image".equals(medium)
								|| (type != null && type.startsWith("image/"));
						if (mediaImage == null && url != null && isImage) {
							mediaImage = url;
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && item != null
					&& "item".equals(parser.getName())
					&& (parser.getNamespace() == null || parser.getNamespace().length() == 0)) {
				// Each fallback runs only while the image is still null, so the first source that
				// gives a URL wins; all of them may give null, leaving the item without a picture.
				if (item.getImage() == null) {
					item.setImage(mediaImage);
				}
				if (item.getImage() == null) {
					item.setImage(firstImage(item.getContent()));
				}
				if (item.getImage() == null) {
					item.setImage(firstImage(item.getDescription()));
				}
				items.add(item);
				// Resetting item stops elements that sit between this item and the next from being
				// written into it.
				item = null;
			}
			eventType = parser.next();
		}
		return items;
	}

	/**
	 * The text of the current element, including the text of any elements inside it, trimmed.
	 * Leaves the parser on the element's end tag.
	 */
	private static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		StringBuilder text = new StringBuilder();
		// The parser starts on the element's start tag, so depth is 1; nested start tags raise it
		// and the element's own end tag brings it to 0. For <description>a <b>b</b>
		// c</description> the pieces "a ", "b" and " c" give "a b c".
		int depth = 1;
		while (depth > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				depth++;
			} else if (eventType == XmlPullParser.END_TAG) {
				depth--;
			} else if (eventType == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				// A truncated document ends the loop early, and the text read so far is returned.
				break;
			}
		}
		return text.toString().trim();
	}

	/**
	 * The src of the first &lt;img&gt; in html, or null.
	 */
	private static String firstImage(String html) {
		if (html == null) {
			return null;
		}
		Matcher matcher = IMG_SRC.matcher(html);
		// Group 1 is the value between the quotes: for <IMG class="x" src='a.jpg'> it is a.jpg,
		// since the match ignores case and takes either kind of quote.
		return matcher.find() ? matcher.group(1) : null;
	}
}
