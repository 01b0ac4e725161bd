/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8.
 */
package com.caltaren.activity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkTools {

	/**
	 * GET 请求，返回内容；连接失败或状态码不是 200 时抛出异常
	 */
	public static String getContent(String url) throws IOException {
		HttpResponse rsp = new DefaultHttpClient().execute(new HttpGet(url));
		// A non-200 status becomes an IOException whose message is the status line, so callers
		// treat it like a connection failure.
		if (rsp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(rsp.getStatusLine().toString());
		}
		return EntityUtils.toString(rsp.getEntity(), "UTF-8");
	}
}
