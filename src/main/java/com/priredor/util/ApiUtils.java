/*
 * Wraps the BetterHttp library for the app's HTTP calls. One method form-encodes parameters into a
 * POST body, another appends them to the URL as a GET query string, and a third sends a GET
 * without following redirects to learn where the server points. The first two log the URL through
 * App.debug.
 */
package com.priredor.util;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;
import com.priredor.App;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class ApiUtils
{
	/**
	 * Returns null when the form entity cannot be encoded, so callers must check the result.
	 */
	public static BetterHttpResponse doHttpPost(String url, NameValuePair... params) throws ConnectException
	{
		// UrlEncodedFormEntity takes a List, so the varargs array is copied into one in order.
		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		for (NameValuePair param: params)
			requestParams.add(param);
		App.debug("URL:" + url);
		BetterHttpResponse response = null;
		try
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(requestParams);
			BetterHttpRequest request = BetterHttp.post(url, entity);
			response = request.send();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return response;
	}

	public static BetterHttpResponse doHttpGet(String url, NameValuePair... params) throws ConnectException
	{
		App.debug("URL:" + url);
		String parameters = "";
		for (NameValuePair param: params)
			parameters += "&" + param.getName() + "=" + URLEncoder.encode(param.getValue());
		// The first separator starts the query string
		parameters = parameters.replaceFirst("&", "\\?");
		App.debug("Parameters: " + parameters);
		// With no parameters the URL is sent unchanged; otherwise it ends in "?a=1&b=x+y".
		BetterHttpRequest request = BetterHttp.get(url + parameters);
		App.debug("Request URL:" + request.getRequestUrl());
		BetterHttpResponse response = request.send();
		return response;
	}
	
	public static String getRedirectURL(String URL) throws ConnectException 
	{
		// Use a client that does not follow redirects, then restore the default one
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, false);  
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setParams(params);
		BetterHttp.setHttpClient(httpClient);
		BetterHttpResponse response;
		try
		{
			response = BetterHttp.get(URL).send();
		}
		finally
		{
			// Restoring in finally keeps later BetterHttp requests following redirects even when
			// send throws.
			BetterHttp.setupHttpClient();
		}
		// The Location may be absolute or relative to the request; without one the URL leads to itself
		final String location = response.getHeader("Location");
		return location == null ? URL : URI.create(URL).resolve(location).toString();
	}
}
