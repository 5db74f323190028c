/*
 * Stand-in for the Parse client's com.parse.ParseQuery, which cannot be had here (the served
 * versions have a generic FindCallback the app's calls do not compile against). Written from the
 * app's calls only: it asks the Parse REST API for the rows of one class.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A query for the objects of one class: GET https://api.parse.com/1/classes/&lt;class&gt;?limit=N,
 * answered with {"results":[{...}, ...]}.
 */
public class ParseQuery {

	private static final String CLASSES_URL = "https://api.parse.com/1/classes/";
	private static final int TIMEOUT_MS = 15000;

	private final String mClassName;
	/** Most objects to return; the callers always set it. */
	private int mLimit;

	public ParseQuery(String className) {
		mClassName = className;
	}

	/**
	 * Without this call the limit stays 0, so the request asks for limit=0; the Parse client's
	 * query uses the server's default of 100 when no limit is set.
	 */
	public void setLimit(int limit) {
		mLimit = limit;
	}

	/**
	 * Runs the query on a background thread and calls the callback on the main thread: with the
	 * objects found, or with null and a ParseException when the request or its answer fails.
	 */
	public void findInBackground(final FindCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ParseObject> objects = null;
				ParseException error = null;
				try {
					objects = find();
				} catch (ParseException e) {
					error = e;
				}
				final List<ParseObject> result = objects;
				final ParseException exception = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.done(result, exception);
					}
				});
			}
		}, "ParseQuery-" + mClassName).start();
	}

	private List<ParseObject> find() throws ParseException {
		HttpURLConnection connection = null;
		try {
			// Parse class names are letters, digits and underscores, so they need no encoding.
			String url = CLASSES_URL + mClassName + "?limit=" + mLimit;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Only Accept is sent; the Parse client also sends the application id and client key
			// headers that api.parse.com needs before it answers.
			connection.setRequestProperty("Accept", "application/json");

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ParseException("Parse answered HTTP " + status, null);
			}

			JSONArray results = new JSONObject(readAll(connection.getInputStream()))
					.getJSONArray("results");
			List<ParseObject> objects = new ArrayList<ParseObject>(results.length());
			for (int i = 0; i < results.length(); i++) {
				objects.add(new ParseObject(results.getJSONObject(i)));
			}
			return objects;
		} catch (IOException e) {
			throw new ParseException("Parse request failed: " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new ParseException("Parse answer is not valid: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
