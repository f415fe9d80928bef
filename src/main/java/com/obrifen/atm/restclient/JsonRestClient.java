/*
 * Builds the URL in a StringBuilder through chained calls: newInstance, then addPath and
 * addQueryParam, optionally setBasicAuth, then get(). Each builder method changes this instance
 * and returns it, so one client is one request, and a second get() sends the same URL again.
 * getOutputString() stays null until a get() succeeds.
 */
package com.obrifen.atm.restclient;

import android.util.Base64;

import com.obrifen.atm.common.CommonStuff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A GET request to the app's server, built step by step; get() sends it and keeps the body, each
 * line followed by "\n". A status other than 2xx throws an IOException.
 */
public class JsonRestClient {

	private StringBuilder url;
	/**
	 * Never reset, so '?' goes before the first parameter and '&' before every later one, in call
	 * order.
	 */
	private boolean hasQuery = false;
	private String authorization;
	private String outputString;

	private JsonRestClient(String baseUrl) {
		url = new StringBuilder(baseUrl);
	}

	public static JsonRestClient newInstance(String baseUrl) {
		return new JsonRestClient(baseUrl);
	}

	public JsonRestClient addPath(String path) {
		url.append('/').append(path);
		return this;
	}

	public JsonRestClient addQueryParam(String name, String value) {
		try {
			// Both parts are form-encoded, so "a b&c" becomes "a+b%26c". UTF-8 is a standard
			// charset on every Java platform, so the catch only wraps the checked exception.
			url.append(hasQuery ? '&' : '?').append(URLEncoder.encode(name, "UTF-8"))
			   .append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		hasQuery = true;
		return this;
	}

	public JsonRestClient addQueryParam(String name, int value) {
		return addQueryParam(name, String.valueOf(value));
	}

	public JsonRestClient setBasicAuth(String user, String password) {
		// NO_WRAP keeps line breaks out of the header value; getBytes() uses the platform's
		// default charset.
		authorization = "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
		return this;
	}

	public JsonRestClient get() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			connection.setConnectTimeout(CommonStuff.SERVER_CONNECT_TIMEOUT);
			connection.setReadTimeout(CommonStuff.SERVER_READ_TIMEOUT);
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			// getResponseCode() sends the request. Any status outside 200..299, such as a 400,
			// throws here before the body is read and leaves outputString unchanged.
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder out = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine() drops line endings, so "\n" is added back after each line; a body of
				// "[]" is stored as "[]\n".
				out.append(line).append("\n");
			}
			reader.close();
			outputString = out.toString();
		} finally {
			// disconnect() runs whether get() returns or throws.
			connection.disconnect();
		}
		return this;
	}

	public String getOutputString() {
		return outputString;
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
