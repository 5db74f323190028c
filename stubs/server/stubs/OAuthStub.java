// Part of the stub server that stands in for the web services the app calls (see README).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The services that need a signed-in user: Twitter (OAuth 1.0a and the REST 1.1 calls twitter4j
 * makes) and LinkedIn (OAuth 1.0a as linkedin-j and signpost make it, and shares).
 * <p>
 * Data: twitter/users.json (the accounts; the first one signs in), twitter/tweets.json (their tweets, with "retweet_of" for retweets),
 * twitter/tokens.json (access tokens granted before this run), linkedin/members.json and
 * linkedin/tokens.json in the same way. Tokens this server issues, tweets posted, retweets,
 * favourites and shares live in memory.
 */
class OAuthStub {

	private static final Pattern HASHTAG = Pattern.compile("(?<![\\w&])#(\\w+)");
	private static final Pattern MENTION = Pattern.compile("(?<!\\w)@(\\w{1,15})");
	private static final Pattern LINK = Pattern.compile("https?://[^\\s]+");
	private static final Pattern RETWEET_PATH = Pattern
			.compile("/1\\.1/statuses/retweet/(\\d+)\\.json");

	private final StubServer server;
	private final SecureRandom random = new SecureRandom();

	private final OAuthProvider twitterOAuth = new OAuthProvider();
	private final OAuthProvider linkedInOAuth = new OAuthProvider();

	/**
	 * Twitter accounts by lower-case screen name, in the order of users.json.
	 */
	private Map<String, JsonObject> twitterUsers;
	private List<Tweet> tweets;
	private long lastTweetId;

	/**
	 * LinkedIn members by id, in the order of members.json.
	 */
	private Map<String, JsonObject> linkedInMembers;
	private final List<Share> shares = new ArrayList<Share>();
	private long lastShareId = 5000000000L;

	OAuthStub(StubServer argServer) {
		server = argServer;
	}

	// ---------------------------------------------------------------- OAuth 1.0a, both services

	/**
	 * A request token on its way to an access token.
	 */
	private static class RequestToken {
		String token;
		String secret;
		String callback;
		/**
		 * Set when the user has authorized the token, with the account that did.
		 */
		String verifier;
		String account;
	}

	/**
	 * The tokens of one service: request tokens waiting for the exchange and the access tokens
	 * it granted, each with its account (Twitter screen name, LinkedIn member id).
	 */
	private class OAuthProvider {
		final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
		final Map<String, String> accessTokens = new HashMap<String, String>();
		final Map<String, String> accessSecrets = new HashMap<String, String>();

		/**
		 * Issues a request token for the consumer of the call. Answers false (and the error)
		 * without a consumer key.
		 */
		synchronized RequestToken requestToken(StubServer.Call call) throws IOException {
			// Only the presence of a consumer key is checked: the stub never verifies the OAuth
			// signature, timestamp or nonce, so any consumer key gets a request token, whereas
			// Twitter and LinkedIn reject a request whose signature does not match the consumer
			// secret.
			if (call.oauth.get("oauth_consumer_key") == null) {
				call.text(401, "text/plain", "Failed to validate oauth signature and token");
				return null;
			}
			RequestToken request = new RequestToken();
			request.token = randomToken(32);
			request.secret = randomToken(40);
			request.callback = call.oauth.get("oauth_callback");
			requestTokens.put(request.token, request);
			return request;
		}

		/**
		 * The user (account) authorizes the request token of the call: redirects to its callback
		 * with oauth_token and oauth_verifier.
		 */
		void authorize(StubServer.Call call, String account) throws IOException {
			RequestToken request;
			synchronized (this) {
				request = requestTokens.get(call.param("oauth_token"));
				if (request != null) {
					request.verifier = String.valueOf(1000000 + random.nextInt(9000000));
					request.account = account;
				}
			}
			if (request == null) {
				call.text(401, "text/html; charset=utf-8",
						"<html><body><h1>This page is no longer valid.</h1>"
								+ "<p>The request token is invalid or has expired.</p></body></html>");
				return;
			}
			call.redirect(request.callback + (request.callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + StubServer.urlEncode(request.token) + "&oauth_verifier="
					+ StubServer.urlEncode(request.verifier));
		}

		/**
		 * Exchanges the authorized request token of the call (with its verifier) for an access
		 * token. Answers null (and the error) when the token or the verifier does not match.
		 */
		synchronized String[] accessToken(StubServer.Call call) throws IOException {
			String token = call.oauth.get("oauth_token");
			String verifier = call.oauth.get("oauth_verifier");
			RequestToken request = token == null ? null : requestTokens.get(token);
			if (request == null || request.verifier == null || !request.verifier.equals(verifier)) {
				call.text(401, "text/plain", request == null ? "Invalid request token"
						: "Invalid oauth_verifier parameter");
				return null;
			}
			requestTokens.remove(token);
			String access = grant(request.account, randomToken(40));
			return new String[] { access, accessSecrets.get(access), request.account };
		}

		/**
		 * Records an access token for the account and returns it.
		 */
		synchronized String grant(String account, String token) {
			accessTokens.put(token, account);
			accessSecrets.put(token, randomToken(40));
			return token;
		}

		/**
		 * The account whose access token signed the call, or null.
		 */
		synchronized String account(StubServer.Call call) {
			// REST calls are accepted on the oauth_token alone, with no signature check, unlike
			// the real services, which verify every signed request. A token issued during this run
			// or listed in tokens.json is enough.
			String token = call.oauth.get("oauth_token");
			return token == null ? null : accessTokens.get(token);
		}

		/**
		 * Adds the access tokens granted before this run: [{oauth_token, oauth_token_secret,
		 * account key}].
		 */
		synchronized void loadGranted(JsonElement granted, String accountKey) {
			if (granted == null) {
				return;
			}
			for (JsonElement element : granted.getAsJsonArray()) {
				JsonObject entry = element.getAsJsonObject();
				String token = entry.get("oauth_token").getAsString();
				accessTokens.put(token, entry.get(accountKey).getAsString());
				accessSecrets.put(token, entry.get("oauth_token_secret").getAsString());
			}
		}
	}

	private String randomToken(int length) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder token = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			token.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return token.toString();
	}

	private static String form(String... namesAndValues) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(namesAndValues[i]).append('=').append(
					StubServer.urlEncode(namesAndValues[i + 1]));
		}
		return form.toString();
	}

	// ---------------------------------------------------------------- Twitter

	/**
	 * One tweet: a status, or a retweet of another (retweetOf set).
	 */
	private static class Tweet {
		long id;
		String user;
		String text;
		Date createdAt;
		String source;
		Tweet inReplyTo;
		Tweet retweetOf;
		int retweetCount;
		int favoriteCount;
		final Set<String> retweetedBy = new HashSet<String>();
		final Set<String> favoritedBy = new HashSet<String>();
	}

	/**
	 * Loads the Twitter data on first use.
	 */
	private synchronized void loadTwitter() throws IOException {
		if (tweets != null) {
			return;
		}
		twitterUsers = new LinkedHashMap<String, JsonObject>();
		JsonElement users = server.readJson("twitter/users.json");
		if (users != null) {
			for (JsonElement user : users.getAsJsonArray()) {
				JsonObject object = user.getAsJsonObject();
				twitterUsers.put(object.get("screen_name").getAsString().toLowerCase(Locale.US),
						object);
			}
		}
		tweets = new ArrayList<Tweet>();
		Map<Long, Tweet> byId = new HashMap<Long, Tweet>();
		List<JsonObject> entries = new ArrayList<JsonObject>();
		JsonElement data = server.readJson("twitter/tweets.json");
		if (data != null) {
			for (JsonElement element : data.getAsJsonArray()) {
				JsonObject entry = element.getAsJsonObject();
				Tweet tweet = new Tweet();
				tweet.id = entry.get("id").getAsLong();
				tweet.user = entry.get("screen_name").getAsString().toLowerCase(Locale.US);
				tweet.text = string(entry, "text");
				tweet.createdAt = Date.from(Instant.parse(entry.get("created_at").getAsString()));
				tweet.source = entry.has("source") ? entry.get("source").getAsString() : "web";
				tweet.retweetCount = entry.has("retweet_count") ? entry.get("retweet_count")
						.getAsInt() : 0;
				tweet.favoriteCount = entry.has("favorite_count") ? entry.get("favorite_count")
						.getAsInt() : 0;
				tweets.add(tweet);
				entries.add(entry);
				byId.put(tweet.id, tweet);
				lastTweetId = Math.max(lastTweetId, tweet.id);
			}
		}
		// Replies and retweets point at tweets that may come later in the file.
		for (int i = 0; i < tweets.size(); i++) {
			JsonObject entry = entries.get(i);
			Tweet tweet = tweets.get(i);
			if (entry.has("in_reply_to_status_id") && !entry.get("in_reply_to_status_id").isJsonNull()) {
				tweet.inReplyTo = byId.get(entry.get("in_reply_to_status_id").getAsLong());
			}
			if (entry.has("retweet_of")) {
				tweet.retweetOf = byId.get(entry.get("retweet_of").getAsLong());
				tweet.retweetOf.retweetedBy.add(tweet.user);
				tweet.text = "RT @" + screenName(tweet.retweetOf.user) + ": " + tweet.retweetOf.text;
			}
		}
		twitterOAuth.loadGranted(server.readJson("twitter/tokens.json"), "screen_name");
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/**
	 * The screen name as users.json spells it.
	 */
	private String screenName(String user) {
		JsonObject object = twitterUsers.get(user);
		return object == null ? user : object.get("screen_name").getAsString();
	}

	void twitter(StubServer.Call call) throws IOException {
		loadTwitter();
		String path = call.path;
		boolean post = call.method.equals("POST");
		if (post && path.equals("/oauth/request_token")) {
			RequestToken request = twitterOAuth.requestToken(call);
			if (request != null) {
				call.text(200, "text/html; charset=utf-8", form("oauth_token", request.token,
						"oauth_token_secret", request.secret, "oauth_callback_confirmed", "true"));
			}
		} else if (!post && path.equals("/oauth/authorize")) {
			// No sign-in or approval page is shown. The first account in users.json authorizes
			// every request token, and the browser goes straight back to the callback, where
			// Twitter would first ask the user to log in and allow the app.
			twitterOAuth.authorize(call, twitterUsers.keySet().iterator().next());
		} else if (post && path.equals("/oauth/access_token")) {
			String[] access = twitterOAuth.accessToken(call);
			if (access != null) {
				JsonObject user = twitterUsers.get(access[2]);
				call.text(200, "text/html; charset=utf-8", form("oauth_token", access[0],
						"oauth_token_secret", access[1], "user_id", user.get("id").getAsString(),
						"screen_name", user.get("screen_name").getAsString()));
			}
		} else if (path.startsWith("/1.1/")) {
			twitterRest(call, post);
		} else {
			twitterError(call, 404, 34, "Sorry, that page does not exist");
		}
	}

	/**
	 * The REST 1.1 calls; each needs an access token this server granted.
	 */
	private void twitterRest(StubServer.Call call, boolean post) throws IOException {
		String me = twitterOAuth.account(call);
		if (me == null) {
			twitterError(call, 401, 89, "Invalid or expired token");
			return;
		}
		String path = call.path;
		Matcher retweet = RETWEET_PATH.matcher(path);
		if (!post && path.equals("/1.1/account/settings.json")) {
			call.json(200, settingsJson(me));
		} else if (!post && path.equals("/1.1/statuses/user_timeline.json")) {
			userTimeline(call, me);
		} else if (post && path.equals("/1.1/statuses/update.json")) {
			update(call, me);
		} else if (post && retweet.matches()) {
			retweet(call, me, Long.parseLong(retweet.group(1)));
		} else if (post && path.equals("/1.1/favorites/create.json")) {
			favorite(call, me);
		} else {
			// Only the five REST calls above are served. Every other 1.1 endpoint that Twitter
			// offers gets the 404 error with code 34 here.
			twitterError(call, 404, 34, "Sorry, that page does not exist");
		}
	}

	private static void twitterError(StubServer.Call call, int status, int code, String message)
			throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("code", code);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject body = new JsonObject();
		body.add("errors", errors);
		call.json(status, body);
	}

	/**
	 * statuses/user_timeline: the tweets and retweets of screen_name, newest first, windowed by
	 * count and page.
	 */
	private void userTimeline(StubServer.Call call, String me) throws IOException {
		String user = call.param("screen_name").toLowerCase(Locale.US);
		if (!twitterUsers.containsKey(user)) {
			twitterError(call, 404, 34, "Sorry, that page does not exist");
			return;
		}
		int count = Math.max(1, Math.min(200, call.intParam("count", 20)));
		int page = Math.max(1, call.intParam("page", 1));

		JsonArray timeline = new JsonArray();
		synchronized (this) {
			List<Tweet> own = new ArrayList<Tweet>();
			for (Tweet tweet : tweets) {
				if (tweet.user.equals(user)) {
					own.add(tweet);
				}
			}
			Collections.sort(own, new Comparator<Tweet>() {
				@Override
				public int compare(Tweet lhs, Tweet rhs) {
					int byDate = rhs.createdAt.compareTo(lhs.createdAt);
					return byDate != 0 ? byDate : Long.compare(rhs.id, lhs.id);
				}
			});
			for (int i = (page - 1) * count; i < own.size() && i < page * count; i++) {
				timeline.add(tweetJson(own.get(i), me));
			}
		}
		call.json(200, timeline);
	}

	/**
	 * statuses/update: a new tweet of the signed-in user, a reply when in_reply_to_status_id names
	 * a known tweet.
	 */
	private void update(StubServer.Call call, String me) throws IOException {
		String status = call.param("status");
		if (status == null || status.trim().length() == 0) {
			twitterError(call, 403, 170, "Missing required parameter: status");
			return;
		}
		synchronized (this) {
			Tweet tweet = new Tweet();
			tweet.id = ++lastTweetId;
			tweet.user = me;
			tweet.text = status;
			tweet.createdAt = new Date();
			tweet.source = "API";
			tweet.inReplyTo = findTweet(call.longParam("in_reply_to_status_id", -1));
			tweets.add(tweet);
			call.json(200, tweetJson(tweet, me));
		}
	}

	/**
	 * statuses/retweet/:id: a retweet of the tweet (of its original when it is a retweet itself)
	 * by the signed-in user.
	 */
	private void retweet(StubServer.Call call, String me, long id) throws IOException {
		synchronized (this) {
			Tweet original = findTweet(id);
			if (original == null) {
				twitterError(call, 404, 144, "No status found with that ID.");
				return;
			}
			if (original.retweetOf != null) {
				original = original.retweetOf;
			}
			if (original.retweetedBy.contains(me)) {
				twitterError(call, 403, 327, "You have already retweeted this tweet.");
				return;
			}
			Tweet tweet = new Tweet();
			tweet.id = ++lastTweetId;
			tweet.user = me;
			tweet.retweetOf = original;
			tweet.text = "RT @" + screenName(original.user) + ": " + original.text;
			tweet.createdAt = new Date();
			tweet.source = "API";
			original.retweetCount++;
			original.retweetedBy.add(me);
			tweets.add(tweet);
			call.json(200, tweetJson(tweet, me));
		}
	}

	/**
	 * favorites/create: marks the tweet named by id as a favourite of the signed-in user.
	 */
	private void favorite(StubServer.Call call, String me) throws IOException {
		synchronized (this) {
			Tweet tweet = findTweet(call.longParam("id", -1));
			if (tweet == null) {
				twitterError(call, 404, 144, "No status found with that ID.");
				return;
			}
			Tweet original = tweet.retweetOf != null ? tweet.retweetOf : tweet;
			if (original.favoritedBy.contains(me)) {
				twitterError(call, 403, 139, "You have already favorited this status.");
				return;
			}
			original.favoritedBy.add(me);
			original.favoriteCount++;
			call.json(200, tweetJson(tweet, me));
		}
	}

	private Tweet findTweet(long id) {
		for (Tweet tweet : tweets) {
			if (tweet.id == id) {
				return tweet;
			}
		}
		return null;
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * A tweet in the REST 1.1 form, favorited and retweeted as seen by the viewer.
	 */
	private JsonObject tweetJson(Tweet tweet, String viewer) {
		Tweet counted = tweet.retweetOf != null ? tweet.retweetOf : tweet;
		JsonObject json = new JsonObject();
		json.addProperty("created_at", twitterDate(tweet.createdAt));
		json.addProperty("id", tweet.id);
		json.addProperty("id_str", String.valueOf(tweet.id));
		json.addProperty("text", tweet.text);
		json.addProperty("source", tweet.source);
		json.addProperty("truncated", false);
		if (tweet.inReplyTo != null) {
			JsonObject repliedUser = twitterUsers.get(tweet.inReplyTo.user);
			json.addProperty("in_reply_to_status_id", tweet.inReplyTo.id);
			json.addProperty("in_reply_to_status_id_str", String.valueOf(tweet.inReplyTo.id));
			json.addProperty("in_reply_to_user_id", repliedUser.get("id").getAsLong());
			json.addProperty("in_reply_to_user_id_str", repliedUser.get("id").getAsString());
			json.addProperty("in_reply_to_screen_name", screenName(tweet.inReplyTo.user));
		} else {
			json.add("in_reply_to_status_id", JsonNull.INSTANCE);
			json.add("in_reply_to_status_id_str", JsonNull.INSTANCE);
			json.add("in_reply_to_user_id", JsonNull.INSTANCE);
			json.add("in_reply_to_user_id_str", JsonNull.INSTANCE);
			json.add("in_reply_to_screen_name", JsonNull.INSTANCE);
		}
		json.add("user", userJson(tweet.user));
		json.add("geo", JsonNull.INSTANCE);
		json.add("coordinates", JsonNull.INSTANCE);
		json.add("place", JsonNull.INSTANCE);
		json.add("contributors", JsonNull.INSTANCE);
		if (tweet.retweetOf != null) {
			json.add("retweeted_status", tweetJson(tweet.retweetOf, viewer));
		}
		json.addProperty("retweet_count", counted.retweetCount);
		json.addProperty("favorite_count", counted.favoriteCount);
		json.add("entities", entities(tweet.text));
		json.addProperty("favorited", counted.favoritedBy.contains(viewer));
		json.addProperty("retweeted", counted.retweetedBy.contains(viewer));
		// Every tweet reports lang "en", whatever its text, whereas Twitter detects the language
		// of each tweet.
		json.addProperty("lang", "en");
		return json;
	}

	/**
	 * The hashtags, mentions of known accounts and links of a text, with their code point
	 * indices.
	 */
	private JsonObject entities(String text) {
		JsonArray hashtags = new JsonArray();
		Matcher matcher = HASHTAG.matcher(text);
		while (matcher.find()) {
			JsonObject hashtag = new JsonObject();
			hashtag.addProperty("text", matcher.group(1));
			hashtag.add("indices", indices(text, matcher.start(), matcher.end()));
			hashtags.add(hashtag);
		}
		JsonArray mentions = new JsonArray();
		matcher = MENTION.matcher(text);
		while (matcher.find()) {
			JsonObject user = twitterUsers.get(matcher.group(1).toLowerCase(Locale.US));
			// A mention of an account that is not in users.json is left out of user_mentions.
			// Twitter lists any existing account it can resolve.
			if (user == null) {
				continue;
			}
			JsonObject mention = new JsonObject();
			mention.addProperty("screen_name", user.get("screen_name").getAsString());
			mention.addProperty("name", user.get("name").getAsString());
			mention.addProperty("id", user.get("id").getAsLong());
			mention.addProperty("id_str", user.get("id").getAsString());
			mention.add("indices", indices(text, matcher.start(), matcher.end()));
			mentions.add(mention);
		}
		JsonArray urls = new JsonArray();
		matcher = LINK.matcher(text);
		while (matcher.find()) {
			String link = matcher.group();
			JsonObject url = new JsonObject();
			// The link is returned unchanged as both url and expanded_url. Twitter rewrites links
			// in a tweet to t.co addresses and keeps the original only as expanded_url.
			url.addProperty("url", link);
			url.addProperty("expanded_url", link);
			url.addProperty("display_url", link.replaceFirst("^https?://", ""));
			url.add("indices", indices(text, matcher.start(), matcher.end()));
			urls.add(url);
		}
		JsonObject entities = new JsonObject();
		entities.add("hashtags", hashtags);
		entities.add("symbols", new JsonArray());
		entities.add("urls", urls);
		entities.add("user_mentions", mentions);
		return entities;
	}

	private static JsonArray indices(String text, int start, int end) {
		JsonArray indices = new JsonArray();
		indices.add(text.codePointCount(0, start));
		indices.add(text.codePointCount(0, end));
		return indices;
	}

	/**
	 * An account in the REST 1.1 form, from users.json and its tweets.
	 */
	private JsonObject userJson(String user) {
		JsonObject data = twitterUsers.get(user);
		int statuses = 0;
		for (Tweet tweet : tweets) {
			if (tweet.user.equals(user)) {
				statuses++;
			}
		}
		String image = data.get("profile_image_url").getAsString();
		JsonObject json = new JsonObject();
		json.addProperty("id", data.get("id").getAsLong());
		json.addProperty("id_str", data.get("id").getAsString());
		json.addProperty("name", data.get("name").getAsString());
		json.addProperty("screen_name", data.get("screen_name").getAsString());
		json.addProperty("location", string(data, "location"));
		json.addProperty("description", string(data, "description"));
		json.addProperty("url", string(data, "url"));
		json.addProperty("protected", false);
		json.addProperty("followers_count", data.has("followers_count") ? data.get(
				"followers_count").getAsInt() : 0);
		json.addProperty("friends_count", data.has("friends_count") ? data.get("friends_count")
				.getAsInt() : 0);
		// listed_count and favourites_count are always 0, so favourites recorded by
		// favorites/create never show here as they would on Twitter. Every account also gets the
		// same fixed time zone and utc_offset, whatever users.json says.
		json.addProperty("listed_count", 0);
		json.addProperty("created_at", twitterDate(Date.from(Instant.parse(data.get("created_at")
				.getAsString()))));
		json.addProperty("favourites_count", 0);
		json.addProperty("utc_offset", -28800);
		json.addProperty("time_zone", "Pacific Time (US & Canada)");
		json.addProperty("geo_enabled", false);
		json.addProperty("verified", false);
		json.addProperty("statuses_count", statuses);
		json.addProperty("lang", "en");
		json.addProperty("contributors_enabled", false);
		json.addProperty("is_translator", false);
		json.addProperty("profile_background_color", "C0DEED");
		json.addProperty("profile_background_image_url", (String) null);
		json.addProperty("profile_background_image_url_https", (String) null);
		json.addProperty("profile_background_tile", false);
		json.addProperty("profile_image_url", image);
		json.addProperty("profile_image_url_https", image.replaceFirst("^http:", "https:"));
		json.addProperty("profile_link_color", "0084B4");
		json.addProperty("profile_sidebar_border_color", "C0DEED");
		json.addProperty("profile_sidebar_fill_color", "DDEEF6");
		json.addProperty("profile_text_color", "333333");
		json.addProperty("profile_use_background_image", true);
		json.addProperty("default_profile", false);
		json.addProperty("default_profile_image", false);
		json.addProperty("following", false);
		json.addProperty("follow_request_sent", false);
		json.addProperty("notifications", false);
		return json;
	}

	/**
	 * account/settings of the signed-in user.
	 */
	private JsonObject settingsJson(String me) {
		JsonObject sleep = new JsonObject();
		sleep.addProperty("enabled", false);
		sleep.add("end_time", JsonNull.INSTANCE);
		sleep.add("start_time", JsonNull.INSTANCE);
		JsonObject timeZone = new JsonObject();
		timeZone.addProperty("name", "Pacific Time (US & Canada)");
		timeZone.addProperty("utc_offset", -28800);
		timeZone.addProperty("tzinfo_name", "America/Los_Angeles");
		JsonObject json = new JsonObject();
		json.add("time_zone", timeZone);
		json.addProperty("protected", false);
		json.addProperty("screen_name", screenName(me));
		json.addProperty("always_use_https", true);
		json.addProperty("use_cookie_personalization", false);
		json.add("sleep_time", sleep);
		json.addProperty("geo_enabled", false);
		json.addProperty("language", "en");
		json.addProperty("discoverable_by_email", true);
		json.addProperty("discoverable_by_mobile_phone", false);
		json.addProperty("display_sensitive_media", false);
		json.add("trend_location", new JsonArray());
		return json;
	}

	// ---------------------------------------------------------------- LinkedIn

	/**
	 * A share a member posted.
	 */
	private static class Share {
		String id;
		String member;
		long timestamp;
		String comment;
		String title;
		String description;
		String submittedUrl;
		String submittedImageUrl;
		String visibility;
	}

	private synchronized void loadLinkedIn() throws IOException {
		if (linkedInMembers != null) {
			return;
		}
		linkedInMembers = new LinkedHashMap<String, JsonObject>();
		JsonElement members = server.readJson("linkedin/members.json");
		if (members != null) {
			for (JsonElement member : members.getAsJsonArray()) {
				JsonObject object = member.getAsJsonObject();
				linkedInMembers.put(object.get("id").getAsString(), object);
			}
		}
		linkedInOAuth.loadGranted(server.readJson("linkedin/tokens.json"), "member_id");
	}

	void linkedIn(StubServer.Call call) throws IOException {
		loadLinkedIn();
		String path = call.path;
		boolean post = call.method.equals("POST");
		if (post && path.equals("/uas/oauth/requestToken")) {
			RequestToken request = linkedInOAuth.requestToken(call);
			if (request != null) {
				call.text(200, "text/plain", form("oauth_token", request.token,
						"oauth_token_secret", request.secret, "oauth_callback_confirmed", "true",
						"xoauth_request_auth_url", "https://api.linkedin.com/uas/oauth/authorize",
						"oauth_expires_in", "599"));
			}
		} else if (!post && path.equals("/uas/oauth/authorize")) {
			// As with Twitter, the first member in members.json authorizes at once, without the
			// LinkedIn sign-in and consent page.
			linkedInOAuth.authorize(call, linkedInMembers.keySet().iterator().next());
		} else if (post && path.equals("/uas/oauth/accessToken")) {
			String[] access = linkedInOAuth.accessToken(call);
			if (access != null) {
				// The expiry values are fixed, and an access token granted here stays valid for
				// the whole run. LinkedIn ends an access token after the period it announces.
				call.text(200, "text/plain", form("oauth_token", access[0], "oauth_token_secret",
						access[1], "oauth_expires_in", "5183999",
						"oauth_authorization_expires_in", "5183999"));
			}
		} else if (path.startsWith("/v1/")) {
			String member = linkedInOAuth.account(call);
			if (member == null) {
				linkedInError(call, 401, "[unauthorized]. The token used in the OAuth request "
						+ "is not valid.");
			} else if (post && path.equals("/v1/people/~/shares")) {
				postShare(call, member);
			} else if (!post && path.equals("/v1/people/~/network/updates")
					&& "self".equals(call.param("scope"))) {
				ownShares(call, member);
			} else {
				// Only posting a share and reading the member's own updates with scope=self are
				// served. Every other v1 resource answers 404 in this stub.
				linkedInError(call, 404, "Could not find a resource for " + path);
			}
		} else {
			call.text(404, "text/plain", "Not found");
		}
	}

	private static void linkedInError(StubServer.Call call, int status, String message)
			throws IOException {
		call.text(status, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\" "
				+ "standalone=\"yes\"?>\n<error>\n  <status>" + status + "</status>\n  <timestamp>"
				+ System.currentTimeMillis() + "</timestamp>\n  <request-id>STUB</request-id>\n"
				+ "  <error-code>0</error-code>\n  <message>" + xml(message) + "</message>\n</error>\n");
	}

	/**
	 * POST people/~/shares: stores the share of the XML body and answers 201 with its update key.
	 */
	private void postShare(StubServer.Call call, String member) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
					call.body));
			root = document.getDocumentElement();
		} catch (Exception e) {
			linkedInError(call, 400, "Couldn't parse share document: " + e.getMessage());
			return;
		}
		if (!root.getTagName().equals("share")) {
			linkedInError(call, 400, "Couldn't parse share document: expected <share>");
			return;
		}
		Share share = new Share();
		share.member = member;
		share.comment = childText(root, "comment");
		Element content = child(root, "content");
		if (content != null) {
			share.title = childText(content, "title");
			share.description = childText(content, "description");
			share.submittedUrl = childText(content, "submitted-url");
			share.submittedImageUrl = childText(content, "submitted-image-url");
		}
		Element visibility = child(root, "visibility");
		share.visibility = visibility == null ? null : childText(visibility, "code");
		if (share.comment == null && share.submittedUrl == null) {
			linkedInError(call, 400, "Share must include a comment or content with a "
					+ "submitted-url");
			return;
		}
		synchronized (this) {
			share.id = "s" + (++lastShareId);
			share.timestamp = System.currentTimeMillis();
			shares.add(share);
		}
		String key = "UNIU-" + member + "-" + share.id.substring(1) + "-SHARE";
		call.text(201, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\" "
				+ "standalone=\"yes\"?>\n<update>\n  <update-key>" + key + "</update-key>\n"
				+ "  <update-url>http://www.linkedin.com/updates?discuss=&amp;scope=" + member
				+ "&amp;stype=M&amp;topic=" + share.id.substring(1) + "&amp;type=U&amp;a=STUB"
				+ "</update-url>\n</update>\n");
	}

	/**
	 * GET people/~/network/updates?scope=self: the member's own shares, newest first.
	 */
	private void ownShares(StubServer.Call call, String member) throws IOException {
		JsonObject data = linkedInMembers.get(member);
		List<Share> own = new ArrayList<Share>();
		synchronized (this) {
			for (Share share : shares) {
				if (share.member.equals(member)) {
					own.add(0, share);
				}
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" "
				+ "standalone=\"yes\"?>\n<updates total=\"" + own.size() + "\">\n");
		for (Share share : own) {
			xml.append("  <update>\n    <timestamp>").append(share.timestamp).append(
					"</timestamp>\n    <update-key>UNIU-").append(member).append('-').append(
					share.id.substring(1)).append("-SHARE</update-key>\n")
					.append("    <update-type>SHAR</update-type>\n    <update-content>\n")
					.append("      <person>\n        <id>").append(xml(member)).append("</id>\n")
					.append("        <first-name>").append(xml(string(data, "first_name")))
					.append("</first-name>\n        <last-name>").append(
							xml(string(data, "last_name"))).append("</last-name>\n")
					.append("        <current-share>\n          <id>").append(share.id).append(
							"</id>\n          <timestamp>").append(share.timestamp).append(
							"</timestamp>\n");
			if (share.comment != null) {
				xml.append("          <comment>").append(xml(share.comment)).append("</comment>\n");
			}
			xml.append("          <content>\n");
			appendElement(xml, "title", share.title);
			appendElement(xml, "description", share.description);
			appendElement(xml, "submitted-url", share.submittedUrl);
			appendElement(xml, "submitted-image-url", share.submittedImageUrl);
			xml.append("          </content>\n          <visibility>\n            <code>")
					.append(xml(share.visibility)).append("</code>\n          </visibility>\n")
					.append("        </current-share>\n      </person>\n    </update-content>\n")
					.append("  </update>\n");
		}
		xml.append("</updates>\n");
		call.text(200, "text/xml;charset=UTF-8", xml.toString());
	}

	private static void appendElement(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append("            <").append(name).append('>').append(xml(value)).append("</")
					.append(name).append(">\n");
		}
	}

	private static Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		Element child = child(parent, name);
		if (child == null) {
			return null;
		}
		String text = child.getTextContent().trim();
		return text.length() == 0 ? null : text;
	}

	static String xml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"",
				"&quot;");
	}
}
