/*
 * Opens a GET connection with a 10-second connect timeout and returns the response stream, or null
 * on any error; redirects are turned off process-wide because setFollowRedirects is static.
 */
package fr.calvevik.baie.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebService {
	public InputStream get(String url) {
		InputStream inputStream;

		try {
			URL url_ = new URL(url);

			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =
					(HttpURLConnection) url_.openConnection();
			con.setConnectTimeout(10000);
			// A default GET; any failure, including HTTP error codes, yields null.
			inputStream = con.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return inputStream;
	}
}
