/*
 * Sends the external-storage screenshot to the WeChat timeline. regToWX must run first, because it
 * creates the IWXAPI instance that shareImage sends through. shareImage attaches the file path as
 * the image and a thumbnail decoded from the same file.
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

/** 分享到微信
 */
public class ShareToWX {

	/**
	 * The same id is used to create the API instance and to register the app.
	 */
	private static final String APPID = "YOUR_WX_APP_ID";
	private IWXAPI api;
	private Activity activity;
	
	public ShareToWX(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * 注册到微信
	 */
	public void regToWX(){
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(activity, APPID);
		
		//将应用的appid注册到微信
		api.registerApp(APPID);
	}
	
	
	public void shareImage(){
		WXImageObject imageObj = new WXImageObject();
		String path = Environment.getExternalStorageDirectory() + "/screenshot.png";
		imageObj.setImagePath(path);
				
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		msg.description = "分享图片到朋友圈，让好友来看看这些又去的聊天对话吧！";
		msg.title = "分享图片到朋友圈";
		
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// Without a readable screenshot there is nothing to share.
		if (bmp == null) {
			return;
		}
		// Scaled to 120x200 whatever the screenshot's aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 200, true);
		// The full-size bitmap is only needed to make the thumbnail, so it is recycled right
		// after.
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  //设置缩略图
		
		SendMessageToWX.Req req = new SendMessageToWX.Req(); 
		// The current millisecond count tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis()); 
		req.message = msg; 
		// Selects the timeline as the destination rather than a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline; 
		// api is null, and this call throws NullPointerException, if regToWX was not called first.
		api.sendReq(req);
	}
}
