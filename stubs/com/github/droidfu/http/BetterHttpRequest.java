// Stand-in for droid-fu's BetterHttpRequest (not served by any registry here): sends one request
// through Apache httpclient.
package com.github.droidfu.http;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class BetterHttpRequest {

	private final HttpClient client;
	private final HttpUriRequest request;

	BetterHttpRequest(HttpClient client, HttpUriRequest request) {
		this.client = client;
		this.request = request;
	}

	public String getRequestUrl() {
		return request.getURI().toString();
	}

	/** Any I/O failure is reported as a ConnectException, the one the callers declare. */
	public BetterHttpResponse send() throws ConnectException {
		if (BetterHttp.gzipEncoding) {
			request.addHeader("Accept-Encoding", "gzip");
		}
		// The request is tried once, whereas droid-fu's send retries a failed request through its
		// retry handler before it throws.
		try {
			return new BetterHttpResponse(client.execute(request));
		} catch (IOException e) {
			ConnectException failure = new ConnectException(e.toString());
			failure.initCause(e);
			throw failure;
		}
	}
}
