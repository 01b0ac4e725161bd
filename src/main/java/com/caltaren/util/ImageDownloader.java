/*
 * Downloads an image with one GET and decodes it into a Bitmap. It returns null for a non-200
 * status, for any exception (which is logged with the URL), or when BitmapFactory cannot decode
 * the data.
 */
package com.caltaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {

	/**
	 * 下载并解码图片，失败时返回 null
	 */
	public static Bitmap downloadBitmap(String url) {
		try {
			HttpResponse rsp = new DefaultHttpClient().execute(new HttpGet(url));
			if (rsp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			InputStream in = rsp.getEntity().getContent();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closes the stream even if decoding throws, before the outer catch logs and
				// returns null.
				in.close();
			}
		} catch (Exception e) {
			Log.e("ImageDownloader", "downloadBitmap " + url, e);
			return null;
		}
	}
}
