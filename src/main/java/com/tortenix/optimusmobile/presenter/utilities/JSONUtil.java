/*
 * Performs a blocking GET through Utils.openConnection and reads the whole body into memory before
 * turning it into text.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body of a web service answer, e.g. a JSON feed, with an HTTP GET.
 */
public class JSONUtil {

	/**
	 * Returns the body at url as text (UTF-8), or null when the request fails or the server
	 * answers with an error status. Must not run on the main thread.
	 */
	public String getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = Utils.openConnection(new URL(url));
			// getInputStream throws IOException for error statuses (400 and up).
			in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Utils.copy(in, body);
			// Always decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			Utils.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
