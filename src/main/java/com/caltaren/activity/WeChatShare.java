package com.caltaren.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tencent.mm.sdk.platformtools.i;

public class WeChatShare {

	private com.tencent.mm.sdk.a.b wechatApi;
	private Activity activity;
	
	public WeChatShare(Activity activity) {
		this.activity = activity;
	}
	
	public void registerApi(){
		wechatApi = com.tencent.mm.sdk.a.d.a(activity, "");
		wechatApi.a("");
	}
	
	public void shareScreenshot() {
		com.tencent.mm.sdk.a.f imgObj = new com.tencent.mm.sdk.a.f();
		String imgpath = Environment.getExternalStorageDirectory()+"/screenshot.png";
		imgObj.a(imgpath);

		com.tencent.mm.sdk.a.g msg = new com.tencent.mm.sdk.a.g();
		msg.e = imgObj;
		msg.c = "分享图片到朋友圈，让好友来看看这些又去的聊天对话吧！";
		msg.b = "分享图片到朋友圈";
		
		Bitmap bmp = BitmapFactory.decodeFile(imgpath);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 200, true);
		bmp.recycle();
		msg.d = i.a(thumbBmp, true);

		com.tencent.mm.sdk.a.c.a req = new com.tencent.mm.sdk.a.c.a();
		req.a_4 = String.valueOf(System.currentTimeMillis());
		req.b = msg;
		req.c = 1;
		wechatApi.a(req);
	}
}
