// Stand-in for droid-fu's BetterHttpResponse (not served by any registry here): the body is read
// whole when the response arrives, so it can be read more than once.
package com.github.droidfu.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class BetterHttpResponse {

	private final HttpResponse response;
	private final byte[] body;

	BetterHttpResponse(HttpResponse response) throws IOException {
		this.response = response;
		byte[] bytes = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		Header encoding = response.getFirstHeader("Content-Encoding");
		if (encoding != null && encoding.getValue().contains("gzip")) {
			bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
		}
		this.body = bytes;
	}

	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

	public String getHeader(String name) {
		Header header = response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	public InputStream getResponseBody() {
		return new ByteArrayInputStream(body);
	}

	public String getResponseBodyAsString() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
