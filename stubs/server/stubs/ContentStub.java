// Part of the stub server that stands in for the web services the app calls (see README).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The services that need no sign-in, each answering from its part of the data folder:
 * <ul>
 * <li>any host with a folder sites/HOST: its static files (index.html for a folder); on
 * www.restaurant.example also the blog API /api/get_recent_posts/?count=N from
 * blog/blog.json;</li>
 * <li>gdata.youtube.com: /feeds/users/NAME/uploads?alt=json&amp;start-index=&amp;max-results=
 * from youtube/NAME.json;</li>
 * <li>graph.facebook.com: /ID/videos and /ID/photos with offset and limit, from
 * facebook/ID.json;</li>
 * <li>api.flickr.com: /services/feeds/photos_public.gne?id=ID&amp;format=json&amp;nojsoncallback=1,
 * from flickr/ID.json;</li>
 * <li>query.yahooapis.com: YQL "select * from yahoo.finance.quotes where symbol in (...)", and
 * chart.finance.yahoo.com: /z?s=SYMBOL&amp;t=RANGE as a PNG line chart, both from
 * yahoo/quotes.json and the prices yahoo/history/SYMBOL.csv (daily over the last year, one
 * day a week before);</li>
 * <li>api.parse.com: /1/classes/CLASS?limit=N from parse/CLASS.json.</li>
 * </ul>
 */
class ContentStub {

	private static final Pattern YOUTUBE_UPLOADS = Pattern.compile("/feeds/users/([^/]+)/uploads");
	private static final Pattern GRAPH_EDGE = Pattern.compile("/([^/]+)/(videos|photos)");
	private static final Pattern PARSE_CLASS = Pattern.compile("/1/classes/([^/]+)");
	private static final Pattern YQL_QUOTES = Pattern.compile(
			"\\s*select\\s+\\*\\s+from\\s+yahoo\\.finance\\.quotes\\s+where\\s+symbol\\s*"
					+ "(?:=|in)\\s*\\(?(.*?)\\)?\\s*;?\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"|'([^']*)'");
	private static final Pattern CHART_RANGE = Pattern.compile("(\\d+)([dmy])");

	private final StubServer server;

	ContentStub(StubServer argServer) {
		server = argServer;
	}

	// ---------------------------------------------------------------- web sites

	/**
	 * The static site of the host, plus the blog API of www.restaurant.example.
	 */
	void site(StubServer.Call call) throws IOException {
		if (call.host.equals("www.restaurant.example")
				&& call.path.equals("/api/get_recent_posts/")) {
			recentPosts(call);
			return;
		}
		File root = server.dataFile("sites/" + call.host);
		if (call.host.length() == 0 || !root.isDirectory()) {
			call.text(404, "text/plain", "No site for host " + call.host);
			return;
		}
		String path = call.path;
		if (path.contains("..") || path.contains("\\")) {
			call.text(400, "text/plain", "Bad path");
			return;
		}
		File file = new File(root, path);
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		if (!file.isFile()) {
			call.text(404, "text/html; charset=utf-8", "<html><body><h1>Not Found</h1><p>"
					+ OAuthStub.xml(path) + " is not on this server.</p></body></html>");
			return;
		}
		call.bytes(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	private static String contentType(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		switch (extension) {
		case "html":
			return "text/html; charset=utf-8";
		case "json":
			return "application/json; charset=utf-8";
		case "xml":
			return "application/rss+xml; charset=utf-8";
		case "png":
			return "image/png";
		case "jpg":
			return "image/jpeg";
		case "pdf":
			return "application/pdf";
		case "doc":
			return "application/msword";
		case "mp3":
			return "audio/mpeg";
		case "mp4":
			return "video/mp4";
		default:
			return "application/octet-stream";
		}
	}

	/**
	 * The blog's posts, newest first.
	 */
	private List<JsonObject> blogPosts() throws IOException {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		JsonElement blog = server.readJson("blog/blog.json");
		if (blog != null) {
			for (JsonElement post : blog.getAsJsonObject().getAsJsonArray("posts")) {
				posts.add(post.getAsJsonObject());
			}
		}
		Collections.sort(posts, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject lhs, JsonObject rhs) {
				return rhs.get("date").getAsString().compareTo(lhs.get("date").getAsString());
			}
		});
		return posts;
	}

	/**
	 * get_recent_posts of the JSON API: the count newest posts.
	 */
	private void recentPosts(StubServer.Call call) throws IOException {
		List<JsonObject> posts = blogPosts();
		int count = call.intParam("count", 10);
		JsonArray answer = new JsonArray();
		for (int i = 0; i < posts.size() && i < count; i++) {
			answer.add(postJson(posts.get(i)));
		}
		JsonObject json = new JsonObject();
		json.addProperty("status", "ok");
		json.addProperty("count", answer.size());
		json.addProperty("count_total", posts.size());
		json.addProperty("pages", (posts.size() + count - 1) / count);
		json.add("posts", answer);
		call.json(200, json);
	}

	/**
	 * One post in the form of the JSON API.
	 */
	private static JsonObject postJson(JsonObject post) {
		// Has no author, categories, tags, comments or custom_fields, which the WordPress JSON API
		// plugin puts in each post it returns.
		JsonObject json = new JsonObject();
		json.add("id", post.get("id"));
		json.addProperty("type", "post");
		json.add("slug", post.get("slug"));
		json.addProperty("url", "http://www.restaurant.example/blog/" + post.get("slug")
				.getAsString() + "/");
		json.addProperty("status", "publish");
		json.add("title", post.get("title"));
		json.add("content", post.get("content"));
		json.add("excerpt", post.get("excerpt"));
		json.add("date", post.get("date"));
		json.add("modified", post.get("date"));
		JsonArray attachments = new JsonArray();
		int attachmentId = post.get("id").getAsInt() * 100;
		for (JsonElement url : post.getAsJsonArray("attachments")) {
			String address = url.getAsString();
			JsonObject attachment = new JsonObject();
			attachment.addProperty("id", ++attachmentId);
			attachment.addProperty("url", address);
			attachment.add("parent", post.get("id"));
			attachment.addProperty("mime_type", contentType(address).replaceAll(";.*", ""));
			attachments.add(attachment);
		}
		json.add("attachments", attachments);
		json.add("thumbnail", post.get("thumbnail"));
		return json;
	}

	// ---------------------------------------------------------------- YouTube

	/**
	 * The uploads feed (API v2, alt=json) of a user: max-results videos (25 by default) from
	 * start-index (1 based), newest first.
	 */
	void youtube(StubServer.Call call) throws IOException {
		Matcher matcher = YOUTUBE_UPLOADS.matcher(call.path);
		if (!matcher.matches()) {
			call.text(404, "text/plain", "Not Found");
			return;
		}
		String user = matcher.group(1);
		JsonElement data = server.readJson("youtube/" + user + ".json");
		if (data == null) {
			call.text(404, "text/plain", "User not found");
			return;
		}
		int startIndex = call.intParam("start-index", 1);
		int maxResults = call.intParam("max-results", 25);
		JsonObject channel = data.getAsJsonObject();
		List<JsonObject> videos = newestFirst(channel.getAsJsonArray("videos"), "published");
		String feedUrl = "http://gdata.youtube.com/feeds/users/" + user + "/uploads";

		JsonObject author = new JsonObject();
		author.add("name", text(user));
		author.add("uri", text("http://gdata.youtube.com/feeds/users/" + user));
		JsonArray authors = new JsonArray();
		authors.add(author);

		JsonArray entries = new JsonArray();
		for (int i = startIndex - 1; i < videos.size() && i < startIndex - 1 + maxResults; i++) {
			JsonObject video = videos.get(i);
			String id = video.get("id").getAsString();
			String watchUrl = "http://www.youtube.com/watch?v=" + id + "&feature=youtube_gdata";

			JsonObject thumbnail = new JsonObject();
			thumbnail.add("url", video.get("thumbnail"));
			thumbnail.addProperty("height", 360);
			thumbnail.addProperty("width", 480);
			JsonArray thumbnails = new JsonArray();
			thumbnails.add(thumbnail);
			JsonObject player = new JsonObject();
			player.addProperty("url", "http://www.youtube.com/watch?v=" + id
					+ "&feature=youtube_gdata_player");
			JsonArray players = new JsonArray();
			players.add(player);
			JsonObject duration = new JsonObject();
			duration.addProperty("seconds", video.get("duration").getAsString());

			JsonObject group = new JsonObject();
			group.add("media$title", text(video.get("title").getAsString(), "plain"));
			group.add("media$description", text(video.get("description").getAsString(), "plain"));
			group.add("media$thumbnail", thumbnails);
			group.add("media$player", players);
			group.add("yt$duration", duration);
			group.add("yt$videoid", text(id));

			JsonArray links = new JsonArray();
			links.add(link("alternate", "text/html", watchUrl));
			links.add(link("self", "application/atom+xml",
					"http://gdata.youtube.com/feeds/videos/" + id));

			JsonObject entry = new JsonObject();
			entry.add("id", text("http://gdata.youtube.com/feeds/videos/" + id));
			entry.add("published", text(video.get("published").getAsString()));
			entry.add("updated", text(video.get("published").getAsString()));
			entry.add("title", text(video.get("title").getAsString(), "text"));
			entry.add("content", text(video.get("description").getAsString(), "text"));
			entry.add("link", links);
			entry.add("author", authors);
			entry.add("media$group", group);
			entries.add(entry);
		}

		JsonArray feedLinks = new JsonArray();
		feedLinks.add(link("self", "application/atom+xml", feedUrl + "?alt=json&start-index="
				+ startIndex + "&max-results=" + maxResults));
		if (startIndex - 1 + maxResults < videos.size()) {
			feedLinks.add(link("next", "application/atom+xml", feedUrl + "?alt=json&start-index="
					+ (startIndex + maxResults) + "&max-results=" + maxResults));
		}
		JsonObject feed = new JsonObject();
		feed.addProperty("xmlns", "http://www.w3.org/2005/Atom");
		feed.addProperty("xmlns$openSearch", "http://a9.com/-/spec/opensearch/1.1/");
		feed.addProperty("xmlns$media", "http://search.yahoo.com/mrss/");
		feed.addProperty("xmlns$yt", "http://gdata.youtube.com/schemas/2007");
		feed.add("id", text(feedUrl));
		feed.add("updated", text(videos.isEmpty() ? isoNow() : videos.get(0).get("published")
				.getAsString()));
		feed.add("title", text("Uploads by " + user, "text"));
		feed.add("author", authors);
		feed.add("link", feedLinks);
		feed.add("openSearch$totalResults", number(videos.size()));
		feed.add("openSearch$startIndex", number(startIndex));
		feed.add("openSearch$itemsPerPage", number(maxResults));
		if (entries.size() > 0) {
			feed.add("entry", entries);
		}
		JsonObject json = new JsonObject();
		json.addProperty("version", "1.0");
		json.addProperty("encoding", "UTF-8");
		json.add("feed", feed);
		call.json(200, json);
	}

	/**
	 * {"$t": value}, the feed's form of a text node.
	 */
	private static JsonObject text(String value) {
		JsonObject text = new JsonObject();
		text.addProperty("$t", value);
		return text;
	}

	private static JsonObject text(String value, String type) {
		JsonObject text = text(value);
		text.addProperty("type", type);
		return text;
	}

	private static JsonObject number(int value) {
		JsonObject number = new JsonObject();
		number.addProperty("$t", value);
		return number;
	}

	private static JsonObject link(String rel, String type, String href) {
		JsonObject link = new JsonObject();
		link.addProperty("rel", rel);
		link.addProperty("type", type);
		link.addProperty("href", href);
		return link;
	}

	/**
	 * The objects of the array sorted by their ISO 8601 time field, newest first.
	 */
	private static List<JsonObject> newestFirst(JsonArray array, final String timeField) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (array != null) {
			for (JsonElement element : array) {
				list.add(element.getAsJsonObject());
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject lhs, JsonObject rhs) {
				return Instant.parse(rhs.get(timeField).getAsString()).compareTo(
						Instant.parse(lhs.get(timeField).getAsString()));
			}
		});
		return list;
	}

	private static String isoNow() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	// ---------------------------------------------------------------- Facebook Graph

	/**
	 * /ID/videos and /ID/photos: limit items (25 by default) from offset, newest first, with
	 * paging links.
	 */
	void facebook(StubServer.Call call) throws IOException {
		Matcher matcher = GRAPH_EDGE.matcher(call.path);
		JsonElement data = matcher.matches() ? server.readJson("facebook/" + matcher.group(1)
				+ ".json") : null;
		if (data == null) {
			graphError(call, 400, "GraphMethodException", 100, "Unsupported get request.");
			return;
		}
		String accessToken = call.param("access_token");
		// Any non-empty token is taken, and the same owner file answers for every token; the Graph
		// API checks that the token is valid and allowed to read the edge.
		if (accessToken == null || accessToken.length() == 0) {
			graphError(call, 400, "OAuthException", 104,
					"An access token is required to request this resource.");
			return;
		}
		String id = matcher.group(1);
		String edge = matcher.group(2);
		JsonObject owner = data.getAsJsonObject();
		List<JsonObject> items = newestFirst(owner.getAsJsonArray(edge), "created_time");
		int offset = Math.max(0, call.intParam("offset", 0));
		int limit = Math.max(0, call.intParam("limit", 25));

		JsonObject from = new JsonObject();
		from.add("name", owner.get("name"));
		from.add("id", owner.get("owner_id"));
		JsonArray page = new JsonArray();
		for (int i = offset; i < items.size() && i < offset + limit; i++) {
			JsonObject item = items.get(i);
			page.add(edge.equals("videos") ? graphVideo(item, from) : graphPhoto(item, from));
		}

		String base = "https://graph.facebook.com/" + id + "/" + edge + "?access_token="
				+ StubServer.urlEncode(accessToken) + (call.param("type") != null ? "&type="
						+ StubServer.urlEncode(call.param("type")) : "") + "&limit=" + limit;
		JsonObject paging = new JsonObject();
		if (offset > 0) {
			paging.addProperty("previous", base + "&offset=" + Math.max(0, offset - limit));
		}
		if (offset + limit < items.size()) {
			paging.addProperty("next", base + "&offset=" + (offset + limit));
		}
		JsonObject json = new JsonObject();
		json.add("data", page);
		if (paging.size() > 0) {
			json.add("paging", paging);
		}
		call.json(200, json);
	}

	private static void graphError(StubServer.Call call, int status, String type, int code,
			String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", type);
		error.addProperty("code", code);
		JsonObject json = new JsonObject();
		json.add("error", error);
		call.json(status, json);
	}

	/**
	 * A Graph time, "2013-05-01T10:20:30+0000", from ISO 8601.
	 */
	private static String graphTime(String iso) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(
				Instant.parse(iso).atOffset(ZoneOffset.UTC));
	}

	private static JsonObject graphVideo(JsonObject video, JsonObject from) {
		String source = video.get("source").getAsString();
		String embed = "<iframe src=\"" + source + "\" width=\"480\" height=\"270\" "
				+ "frameborder=\"0\"></iframe>";
		JsonArray formats = new JsonArray();
		int[][] sizes = { { 130, 73 }, { 480, 270 }, { 720, 405 } };
		String[] filters = { "130x130", "480x480", "native" };
		for (int i = 0; i < sizes.length; i++) {
			JsonObject format = new JsonObject();
			format.addProperty("embed_html", embed.replace("480", String.valueOf(sizes[i][0]))
					.replace("270", String.valueOf(sizes[i][1])));
			format.addProperty("filter", filters[i]);
			format.addProperty("height", sizes[i][1]);
			format.addProperty("width", sizes[i][0]);
			format.add("picture", video.get("picture"));
			formats.add(format);
		}
		JsonObject json = new JsonObject();
		json.add("id", video.get("id"));
		json.add("from", from);
		json.add("name", video.get("name"));
		json.add("description", video.get("description"));
		json.add("picture", video.get("picture"));
		json.addProperty("embed_html", embed);
		json.add("format", formats);
		json.addProperty("icon", "https://graph.facebook.com/images/video_icon.gif");
		json.add("source", video.get("source"));
		json.addProperty("created_time", graphTime(video.get("created_time").getAsString()));
		json.addProperty("updated_time", graphTime(video.get("created_time").getAsString()));
		return json;
	}

	private static JsonObject graphPhoto(JsonObject photo, JsonObject from) {
		JsonObject image = new JsonObject();
		image.add("height", photo.get("height"));
		image.add("width", photo.get("width"));
		image.add("source", photo.get("source"));
		JsonObject small = new JsonObject();
		small.addProperty("height", 130);
		small.addProperty("width", 130);
		small.add("source", photo.get("picture"));
		// Only two sizes, the full image and a 130-pixel picture; the Graph API lists each photo
		// in several sizes.
		JsonArray images = new JsonArray();
		images.add(image);
		images.add(small);
		JsonObject json = new JsonObject();
		json.add("id", photo.get("id"));
		json.add("from", from);
		json.add("name", photo.get("name"));
		json.add("picture", photo.get("picture"));
		json.add("source", photo.get("source"));
		json.add("height", photo.get("height"));
		json.add("width", photo.get("width"));
		json.add("images", images);
		json.addProperty("link", "https://www.facebook.com/photo.php?fbid="
				+ photo.get("id").getAsString());
		json.addProperty("icon", "https://graph.facebook.com/images/photo_icon.gif");
		json.addProperty("created_time", graphTime(photo.get("created_time").getAsString()));
		json.addProperty("updated_time", graphTime(photo.get("created_time").getAsString()));
		return json;
	}

	// ---------------------------------------------------------------- Flickr

	/**
	 * The public photo feed (format=json&amp;nojsoncallback=1): the 20 newest photos of the user
	 * named by id.
	 */
	void flickr(StubServer.Call call) throws IOException {
		if (!call.path.equals("/services/feeds/photos_public.gne")) {
			call.text(404, "text/plain", "Not Found");
			return;
		}
		String id = call.param("id");
		JsonElement data = server.readJson("flickr/" + id + ".json");
		JsonObject user = data == null ? null : data.getAsJsonObject();
		// Without an id the items stay empty, while Flickr's public feed without an id lists
		// recent public photos from everyone.
		List<JsonObject> photos = newestFirst(user == null ? null : user.getAsJsonArray("photos"),
				"published");
		JsonArray items = new JsonArray();
		for (int i = 0; i < photos.size() && i < 20; i++) {
			JsonObject photo = photos.get(i);
			String image = photo.get("image").getAsString();
			JsonObject media = new JsonObject();
			media.addProperty("m", image + "_m.jpg");
			JsonObject item = new JsonObject();
			item.add("title", photo.get("title"));
			item.addProperty("link", "http://www.flickr.com/photos/" + id + "/"
					+ photo.get("id").getAsString() + "/");
			item.add("media", media);
			item.add("date_taken", photo.get("date_taken"));
			item.addProperty("description", "<p><a href=\"http://www.flickr.com/people/" + id
					+ "/\">" + OAuthStub.xml(user.get("name").getAsString())
					+ "</a> posted a photo:</p><p><img src=\"" + image + "_m.jpg\" alt=\""
					+ OAuthStub.xml(photo.get("title").getAsString()) + "\" /></p>");
			item.add("published", photo.get("published"));
			item.addProperty("author", "nobody@flickr.com (" + user.get("name").getAsString()
					+ ")");
			item.addProperty("author_id", id);
			item.add("tags", photo.get("tags"));
			items.add(item);
		}
		JsonObject json = new JsonObject();
		json.addProperty("title", user == null ? "Uploads from everyone" : "Uploads from "
				+ user.get("name").getAsString());
		json.addProperty("link", "http://www.flickr.com/photos/" + id + "/");
		json.addProperty("description", "");
		json.addProperty("modified", photos.isEmpty() ? isoNow() : photos.get(0).get("published")
				.getAsString());
		json.addProperty("generator", "http://www.flickr.com/");
		json.add("items", items);
		call.json(200, json);
	}

	// ---------------------------------------------------------------- Yahoo finance

	/**
	 * One day of a price history.
	 */
	private static class Day {
		LocalDate date;
		BigDecimal open;
		BigDecimal high;
		BigDecimal low;
		BigDecimal close;
		long volume;
	}

	/**
	 * The prices of a symbol, oldest first, from yahoo/history/SYMBOL.csv
	 * (Date,Open,High,Low,Close,Volume); null when there is no such file.
	 */
	private List<Day> history(String symbol) throws IOException {
		if (symbol.contains("/") || symbol.contains("..")) {
			return null;
		}
		File file = server.dataFile("yahoo/history/" + symbol + ".csv");
		if (!file.isFile()) {
			return null;
		}
		List<Day> days = new ArrayList<Day>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split(",");
			if (fields.length < 6 || fields[0].equals("Date")) {
				continue;
			}
			Day day = new Day();
			day.date = LocalDate.parse(fields[0]);
			day.open = new BigDecimal(fields[1]);
			day.high = new BigDecimal(fields[2]);
			day.low = new BigDecimal(fields[3]);
			day.close = new BigDecimal(fields[4]);
			day.volume = Long.parseLong(fields[5]);
			days.add(day);
		}
		Collections.sort(days, new Comparator<Day>() {
			@Override
			public int compare(Day lhs, Day rhs) {
				return lhs.date.compareTo(rhs.date);
			}
		});
		return days.isEmpty() ? null : days;
	}

	/**
	 * YQL on the yahoo.finance.quotes table: the quote of every symbol named in q, worked out
	 * from the symbol's price history (last day against the day before) and yahoo/quotes.json.
	 */
	void yql(StubServer.Call call) throws IOException {
		if (!call.path.equals("/v1/public/yql")) {
			call.text(404, "text/plain", "Not Found");
			return;
		}
		String query = call.param("q");
		Matcher matcher = query == null ? null : YQL_QUOTES.matcher(query);
		if (matcher == null || !matcher.matches()) {
			JsonObject error = new JsonObject();
			error.addProperty("lang", "en-US");
			error.addProperty("description", query == null ? "Missing parameter q"
					: "Query syntax error(s) or no definition found for the table in: " + query);
			JsonObject json = new JsonObject();
			json.add("error", error);
			call.json(400, json);
			return;
		}
		List<String> symbols = new ArrayList<String>();
		Matcher quoted = QUOTED.matcher(matcher.group(1));
		while (quoted.find()) {
			String names = quoted.group(1) != null ? quoted.group(1) : quoted.group(2);
			for (String symbol : names.split(",")) {
				if (symbol.trim().length() > 0) {
					symbols.add(symbol.trim().toUpperCase(Locale.US));
				}
			}
		}
		JsonElement infoData = server.readJson("yahoo/quotes.json");
		JsonObject info = infoData == null ? new JsonObject() : infoData.getAsJsonObject();
		JsonArray quotes = new JsonArray();
		for (String symbol : symbols) {
			quotes.add(quote(symbol, info.getAsJsonObject(symbol), history(symbol)));
		}
		JsonObject results = new JsonObject();
		if (quotes.size() == 1) {
			results.add("quote", quotes.get(0));
		} else {
			results.add("quote", quotes);
		}
		JsonObject queryJson = new JsonObject();
		queryJson.addProperty("count", quotes.size());
		queryJson.addProperty("created", isoNow());
		queryJson.addProperty("lang", "en-US");
		queryJson.add("results", quotes.size() == 0 ? JsonNull.INSTANCE : results);
		JsonObject json = new JsonObject();
		json.add("query", queryJson);
		// Always answers in JSON; YQL answers in XML unless format=json is asked for.
		call.json(200, json);
	}

	private JsonObject quote(String symbol, JsonObject info, List<Day> days) {
		JsonObject quote = new JsonObject();
		quote.addProperty("symbol", symbol);
		String[] fields = { "AverageDailyVolume", "Change", "DaysLow", "DaysHigh", "YearLow",
				"YearHigh", "MarketCapitalization", "LastTradePriceOnly", "DaysRange", "Name",
				"Symbol", "Volume", "StockExchange", "Open", "PreviousClose", "ChangeinPercent",
				"PercentChange", "Change_PercentChange", "LastTradeDate", "LastTradeTime",
				"YearRange", "Currency" };
		for (String field : fields) {
			quote.add(field, JsonNull.INSTANCE);
		}
		quote.addProperty("Symbol", symbol);
		if (info == null || days == null) {
			quote.addProperty("ErrorIndicationreturnedforsymbolchangedinvalid",
					"No such ticker symbol. Try Symbol Lookup (Error 1)");
			return quote;
		}
		quote.add("ErrorIndicationreturnedforsymbolchangedinvalid", JsonNull.INSTANCE);
		Day last = days.get(days.size() - 1);
		BigDecimal previousClose = days.size() > 1 ? days.get(days.size() - 2).close : last.open;
		BigDecimal change = last.close.subtract(previousClose);
		BigDecimal percent = previousClose.signum() == 0 ? BigDecimal.ZERO : change.multiply(
				BigDecimal.valueOf(100)).divide(previousClose, 2, RoundingMode.HALF_UP);
		String changeText = signed(change.setScale(2, RoundingMode.HALF_UP));
		String percentText = signed(percent) + "%";

		BigDecimal yearLow = last.low;
		BigDecimal yearHigh = last.high;
		long volumeSum = 0;
		int volumeDays = 0;
		for (Day day : days) {
			if (day.date.isAfter(last.date.minusYears(1))) {
				yearLow = yearLow.min(day.low);
				yearHigh = yearHigh.max(day.high);
			}
			if (day.date.isAfter(last.date.minusMonths(3))) {
				volumeSum += day.volume;
				volumeDays++;
			}
		}

		quote.addProperty("Name", info.get("Name").getAsString());
		quote.addProperty("StockExchange", info.get("StockExchange").getAsString());
		quote.addProperty("Currency", info.get("Currency").getAsString());
		quote.addProperty("LastTradePriceOnly", money(last.close));
		quote.addProperty("PreviousClose", money(previousClose));
		quote.addProperty("Open", money(last.open));
		quote.addProperty("DaysLow", money(last.low));
		quote.addProperty("DaysHigh", money(last.high));
		quote.addProperty("DaysRange", money(last.low) + " - " + money(last.high));
		quote.addProperty("YearLow", money(yearLow));
		quote.addProperty("YearHigh", money(yearHigh));
		quote.addProperty("YearRange", money(yearLow) + " - " + money(yearHigh));
		quote.addProperty("Volume", String.valueOf(last.volume));
		quote.addProperty("AverageDailyVolume", String.valueOf(volumeSum / Math.max(1,
				volumeDays)));
		quote.addProperty("Change", changeText);
		quote.addProperty("ChangeinPercent", percentText);
		quote.addProperty("PercentChange", percentText);
		quote.addProperty("Change_PercentChange", changeText + " - " + percentText);
		quote.addProperty("MarketCapitalization", bigNumber(last.close.multiply(BigDecimal
				.valueOf(info.get("SharesOutstanding").getAsLong()))));
		quote.addProperty("LastTradeDate", last.date.format(DateTimeFormatter.ofPattern("M/d/yyyy",
				Locale.US)));
		// Always 4:00pm on the last history day, where Yahoo gave the time of the latest trade.
		quote.addProperty("LastTradeTime", "4:00pm");
		return quote;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String signed(BigDecimal value) {
		return (value.signum() >= 0 ? "+" : "") + value.toPlainString();
	}

	/**
	 * 1234567890 as "1.235B", the way the quotes write market capitalization.
	 */
	private static String bigNumber(BigDecimal value) {
		String[] suffixes = { "T", "B", "M", "K" };
		BigDecimal[] scales = { new BigDecimal("1e12"), new BigDecimal("1e9"),
				new BigDecimal("1e6"), new BigDecimal("1e3") };
		for (int i = 0; i < scales.length; i++) {
			if (value.compareTo(scales[i]) >= 0) {
				return value.divide(scales[i], 3, RoundingMode.HALF_UP).toPlainString()
						+ suffixes[i];
			}
		}
		return money(value);
	}

	/**
	 * /z?s=SYMBOL&amp;t=RANGE: the closing prices over the range (1d is the last day's open, low,
	 * high and close; Nd the last N trading days; Nm and Ny months and years back from the last
	 * day; my everything) drawn as a 512x288 PNG line chart.
	 */
	void chart(StubServer.Call call) throws IOException {
		String symbol = call.param("s");
		List<Day> days = symbol == null || !call.path.equals("/z") ? null : history(symbol
				.toUpperCase(Locale.US));
		if (days == null) {
			call.text(404, "text/plain", "No chart for " + symbol);
			return;
		}
		String range = call.param("t") == null ? "1d" : call.param("t").toLowerCase(Locale.US);
		Day last = days.get(days.size() - 1);
		List<BigDecimal> prices = new ArrayList<BigDecimal>();
		Matcher matcher = CHART_RANGE.matcher(range);
		if (range.equals("my")) {
			for (Day day : days) {
				prices.add(day.close);
			}
		} else if (!matcher.matches() || range.equals("1d")) {
			prices.add(last.open);
			boolean rising = last.close.compareTo(last.open) >= 0;
			prices.add(rising ? last.low : last.high);
			prices.add(rising ? last.high : last.low);
			prices.add(last.close);
		} else {
			int amount = Integer.parseInt(matcher.group(1));
			String unit = matcher.group(2);
			LocalDate from = unit.equals("m") ? last.date.minusMonths(amount) : unit.equals("y")
					? last.date.minusYears(amount) : null;
			for (int i = 0; i < days.size(); i++) {
				Day day = days.get(i);
				if (from != null ? day.date.isAfter(from) : i >= days.size() - amount) {
					prices.add(day.close);
				}
			}
		}
		call.bytes(200, "image/png", drawChart(prices));
	}

	/**
	 * Draws only a filled price line on a grid, with no axes, price or date labels; Yahoo's chart
	 * images carried those labels.
	 */
	private static byte[] drawChart(List<BigDecimal> prices) throws IOException {
		int width = 512;
		int height = 288;
		int margin = 16;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(new Color(0xDD, 0xDD, 0xDD));
		for (int i = 0; i <= 4; i++) {
			int y = margin + i * (height - 2 * margin) / 4;
			graphics.drawLine(margin, y, width - margin, y);
		}

		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (BigDecimal price : prices) {
			min = Math.min(min, price.doubleValue());
			max = Math.max(max, price.doubleValue());
		}
		if (max - min < 0.01) {
			max += 0.5;
			min -= 0.5;
		}
		Path2D.Double line = new Path2D.Double();
		Path2D.Double area = new Path2D.Double();
		for (int i = 0; i < prices.size(); i++) {
			double x = margin + (prices.size() == 1 ? 0.5 : i / (double) (prices.size() - 1))
					* (width - 2 * margin);
			double y = height - margin - (prices.get(i).doubleValue() - min) / (max - min)
					* (height - 2 * margin);
			if (i == 0) {
				line.moveTo(x, y);
				area.moveTo(x, height - margin);
			}
			line.lineTo(x, y);
			area.lineTo(x, y);
			if (i == prices.size() - 1) {
				area.lineTo(x, height - margin);
				area.closePath();
			}
		}
		graphics.setColor(new Color(0xD6, 0xE6, 0xF5));
		graphics.fill(area);
		graphics.setColor(new Color(0x1F, 0x5F, 0xBF));
		graphics.setStroke(new BasicStroke(2f));
		graphics.draw(line);
		graphics.dispose();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// ---------------------------------------------------------------- Parse

	/**
	 * GET /1/classes/CLASS: {"results":[...]} with the first limit rows (100 by default, at most
	 * 1000), each with its createdAt and updatedAt.
	 */
	void parse(StubServer.Call call) throws IOException {
		// No application id or REST key header is checked; api.parse.com answers 401 unauthorized
		// without them.
		Matcher matcher = PARSE_CLASS.matcher(call.path);
		if (!matcher.matches()) {
			parseError(call, 404, "requested resource was not found");
			return;
		}
		String className = StubServer.urlDecode(matcher.group(1));
		if (!className.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			parseError(call, 400, "invalid class name: " + className);
			return;
		}
		int limit = Math.min(1000, Math.max(0, call.intParam("limit", 100)));
		File file = server.dataFile("parse/" + className + ".json");
		JsonArray results = new JsonArray();
		JsonElement rows = server.readJson("parse/" + className + ".json");
		if (rows != null) {
			// Rows without createdAt all get the data file's modification time as one shared
			// stamp, and no objectId is added; Parse gives each object its own creation time and
			// objectId.
			String stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
					.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()),
							ZoneOffset.UTC));
			JsonArray all = rows.getAsJsonArray();
			for (int i = 0; i < all.size() && i < limit; i++) {
				JsonObject row = all.get(i).getAsJsonObject().deepCopy();
				if (!row.has("createdAt")) {
					row.addProperty("createdAt", stamp);
				}
				if (!row.has("updatedAt")) {
					row.add("updatedAt", row.get("createdAt"));
				}
				results.add(row);
			}
		}
		JsonObject json = new JsonObject();
		json.add("results", results);
		call.json(200, json);
	}

	private static void parseError(StubServer.Call call, int status, String message)
			throws IOException {
		JsonObject json = new JsonObject();
		// Gives 107 for every 400, where Parse uses 103 for an invalid class name.
		json.addProperty("code", status == 404 ? 101 : 107);
		json.addProperty("error", message);
		call.json(status, json);
	}
}
