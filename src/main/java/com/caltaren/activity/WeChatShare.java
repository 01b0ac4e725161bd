/*
 * Shares a screenshot to the WeChat SDK's timeline scene. registerApi creates and registers the
 * API object and has to run before shareScreenshot. shareScreenshot reads screenshot.png from
 * external storage, builds a 120×200 thumbnail, and sends a request keyed by the current time.
 */
package com.caltaren.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

public class WeChatShare {

	private IWXAPI wechatApi;
	private Activity activity;
	
	public WeChatShare(Activity activity) {
		this.activity = activity;
	}
	
	public void registerApi(){
		wechatApi = WXAPIFactory.createWXAPI(activity, "");
		wechatApi.registerApp("");
	}
	
	public void shareScreenshot() {
		WXImageObject imgObj = new WXImageObject();
		String imgpath = Environment.getExternalStorageDirectory()+"/screenshot.png";
		imgObj.setImagePath(imgpath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.description = "分享图片到朋友圈，让好友来看看这些又去的聊天对话吧！";
		msg.title = "分享图片到朋友圈";
		
		// The screenshot file has to exist, because decodeFile returns null when it can't read the
		// file.
		Bitmap bmp = BitmapFactory.decodeFile(imgpath);
		// Scales to exactly 120×200 whatever the source aspect ratio; the full bitmap is recycled
		// right after, since only the thumbnail is sent.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 200, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp serves as this request's transaction identifier.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wechatApi.sendReq(req);
	}
}
