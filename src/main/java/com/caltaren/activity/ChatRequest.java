/*
 * Uploads one recorded AMR file as the body of a POST to the chat command URL and returns the
 * reply body decoded as UTF-8. The device is identified by its URL-encoded openid and the channel
 * id. A non-200 status is logged, and it or any exception yields an empty string.
 */
package com.caltaren.activity;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 上传一段录音，返回服务器的回复；失败时返回 ""
 */
public class ChatRequest {

	private Context context;
	private String audioPath;

	public ChatRequest(Context context, String audioPath) {
		this.context = context;
		this.audioPath = audioPath;
	}

	public String execute() {
		try {
			// The openid is URL-encoded because it can be a MAC address with colons; the channel
			// id is appended unchanged.
			String url = HttpConfig.SERVER + HttpConfig.COMMAND
					+ "&openid=" + URLEncoder.encode(HttpConfig.getOpenid(context), "UTF-8")
					+ "&channelid=" + HttpConfig.CHANNEL_ID;
			HttpPost post = new HttpPost(url);
			// The file is streamed from disk when the request is sent, so a missing file throws
			// inside execute and ends in the empty-string return.
			post.setEntity(new FileEntity(new File(audioPath), "audio/amr"));
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpResponse rsp = client.execute(post);
			if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(rsp.getEntity(), "UTF-8");
			}
			Log.e("ChatRequest", "Error Response" + rsp.getStatusLine());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
