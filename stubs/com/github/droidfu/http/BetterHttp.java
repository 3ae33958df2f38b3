// Stand-in for droid-fu's BetterHttp (not served by any registry here): a small replacement with
// only the members the app calls, doing real HTTP requests through Apache httpclient.
package com.github.droidfu.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class BetterHttp {

	private static HttpClient httpClient;
	static boolean gzipEncoding = false;

	/** A client that many threads may share, following redirects. */
	public static void setupHttpClient() {
		// Unlike droid-fu, which sets connection and socket timeouts and a user agent on its
		// shared client, this client keeps httpclient's defaults.
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	public static void setHttpClient(DefaultHttpClient client) {
		httpClient = client;
	}

	/** Asks for gzip bodies; a gzip body is unpacked when the response is read. */
	public static void enableGZIPEncoding() {
		gzipEncoding = true;
	}

	public static BetterHttpRequest get(String url) {
		return new BetterHttpRequest(httpClient, new HttpGet(url));
	}

	public static BetterHttpRequest post(String url, HttpEntity entity) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return new BetterHttpRequest(httpClient, post);
	}
}
