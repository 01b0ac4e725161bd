/*
 * Shares a link card to Qzone through the Tencent open SDK. doPostImage builds a file URI for the
 * external-storage screenshot and passes it to doUploadPic, which sends the share/add_share POST
 * only when ready() finds a valid session with an openid. Otherwise ready() shows a toast and
 * calls doLogin, whose successful login callback calls doPostImage again. SDK callbacks arrive
 * through the BaseApiListener and BaseUiListener adapters, which log through showResult and pass
 * successes to doComplete hooks that the anonymous subclasses override.
 */
package com.caltaren.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToQzone {

	private Tencent mTencent = null;
	private static final String SCOPE = "all";
	private ProgressDialog mProgressDialog = null;
	private TextView mBaseMessageText = null;
	private TextView mMessageText = null;
	/**
	 * Created with the object, so it posts to the looper of the thread that built this instance,
	 * and that thread must have a Looper.
	 */
	private Handler mHandler = new Handler();
	private Context context = null;
	private Activity activity = null;
	private String openid = null;
	private String access_token = null;
	private String expires_in = null;
	
	public ShareToQzone(Tencent mTencent,Context context,Activity activity) {
		this.mTencent = mTencent;
		this.context = context;
		this.activity = activity;
		mProgressDialog = new ProgressDialog(context);
	}

	/**
	 * When this returns false the share is not sent in this call. It is retried only from the
	 * login callback.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;

		if (!ready){
			Toast.makeText(context, "go to get openid", Toast.LENGTH_LONG).show(); //请先登录
			doLogin();
		}
		return ready;
	}

	
	/**
	 * The branch is chosen by session validity alone. For example, a valid session with a null
	 * openid makes ready() fail, and this call then logs out instead of logging in, so nothing is
	 * shared.
	 */
	public void doLogin() {
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					Log.i("shareToQzone",values.toString());
					doPostImage();
				}
			};
			mTencent.login(activity, SCOPE, listener);
		} else {
			mTencent.logout(context);
		}
	}


	public void doPostImage(){
		String path = Environment.getExternalStorageDirectory() + "/screenshot.png";
		File file = new File(path);
		
		Uri uri = Uri.fromFile(file);
		
		
		doUploadPic(uri);
	}

	private void doUploadPic(Uri uri){
		if(ready()){
			Bundle params = new Bundle();
			params.putString("title", "风靡网络的智能陪聊软件小贱鸡"); //标题
			params.putString("url", HttpConfig.SERVER+"apk/"+HttpConfig.APKNAME); //需要跳转的链接
			params.putString("summary", "既萌且贱的小贱鸡常常语出惊人，喜欢用各种搞怪的语句回复你。使用方法非常简单，你只需要在对话框输入文字就可以和小贱鸡对话了，快来调戏吧"); //消息内容
			params.putString("images", HttpConfig.SERVER+"img/robot.png"); //分享的图片
			params.putString("type", "4");
			
			// The token and openid just read from the SDK are written back to it, together with
			// the fixed expiry string.
			openid = mTencent.getOpenId();
			access_token = mTencent.getAccessToken();
			expires_in = "7776000";
			
			mTencent.setAccessToken(access_token, expires_in);
			mTencent.setOpenId(openid);

			BaseApiListener listener = new BaseApiListener(){
				@Override
				protected void doComplete(JSONObject values, Object state) {
					try {
						// getString throws JSONException when "ret" or "msg" is absent, which
						// skips the toast and only prints the trace.
						values.getString("ret");
						String msg = values.getString("msg");
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// The null state comes back as the state argument of every listener callback.
			mTencent.requestAsync("share/add_share", params, "POST", listener, null);
		}	
	}
		
	
	/**
	 * Every error callback only logs its message through showResult. Only onComplete reaches
	 * doComplete.
	 */
	private class BaseApiListener implements IRequestListener {
		@Override
		public void onComplete(JSONObject response, Object state) {
			showResult("IRequestListener.onComplete:", response.toString());
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
		}

		@Override
		public void onIOException(IOException e, Object state) {
			showResult("IRequestListener.onIOException:", e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			showResult("IRequestListener.onMalformedURLException", e.toString());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			showResult("IRequestListener.onConnectTimeoutException:", 
					e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			showResult("IRequestListener.SocketTimeoutException:", e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			showResult("IRequestListener.onUnknowException:", e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:",
					e.getMessage());
		}
	}
	
	/**
	 * Used for login. Errors and cancellation are logged only, so no share follows them.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
		  Log.i("shareToQzone",response.toString());
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			showResult("onError:", "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			showResult("onCancel", "");
		}
	}
	
	
	/**
	 * The parameters are final so the anonymous Runnable can capture them. Posting runs the
	 * logging on the handler's thread, whichever thread delivered the callback.
	 */
	private void showResult(final String base, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				Log.i("ShareToQzone",base);
				Log.i("ShareToQzone",msg);
			}
		});
	}
}
