/*
 * Checks a server-side JSON descriptor for a newer version code, asks the user whether to update,
 * downloads the APK on a background thread and opens it with the package installer. doIfUpdate
 * drives the flow: getServerVerCode fills newVerCode, newVerName and newmsg, and doNewVersionShow
 * reads them to build the dialog. Accepting the dialog creates pBar and calls downFile. downFile
 * streams the file to external storage, then posts back through handler so that down and update
 * cancel the progress dialog and launch the installer on the handler's thread.
 */
package com.caltaren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdateTools {
	
	private Context context;
	private Activity activity;

	/**
	 * Filled by getServerVerCode and read by doIfUpdate and doNewVersionShow. It stays 0 until a
	 * fetch succeeds and becomes -1 when the JSON has no parsable versionCode.
	 */
	private int newVerCode;

	private String newVerName;
	
	private String newmsg;

	/**
	 * Created only when the user accepts the update dialog. downFile and the posted runnables use
	 * it, so they must not run before that click.
	 */
	private ProgressDialog pBar = null;

	private Handler handler = null;

	public UpdateTools(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		// new Handler() binds to the Looper of the constructing thread, so runnables posted from
		// the download thread run there; the constructor must therefore run on a thread that has a
		// Looper.
		handler = new Handler();
	}

	/**
	 * 执行当前有必要更新时显示，比对服务器上的版本与本地版本
	 */
	public void doIfUpdate() {
		// The fetch runs synchronously on the calling thread. False means the request or the JSON
		// failed, and no prompt is shown.
		if (getServerVerCode()) {
			//本地版本
			int verCode = HttpConfig.getVerCode(context);
			Log.i("doIfUpdate","doing here");
			if (newVerCode > verCode) {//新版本正常高于老版本
				Log.i("doIfUpdate","" + verCode);
				Log.i("doIfUpdate","" + newVerCode);
				//记录本次提示更新的时间
				Calendar calendar = Calendar.getInstance();

				SharedPreferences pref = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
				// The last prompt time is stored per server version code, so a newer code starts
				// at 0 and prompts immediately.
				Long updateTime = pref.getLong("update_time"+newVerCode, 0);
				Long currentTime = calendar.getTimeInMillis();
				//如果是新版本，或者新版本更新时间过去7天,那么执行更新
				if( updateTime == 0 || currentTime-updateTime>1000*60*60*24*7 ){
					doNewVersionShow();
					// The time is saved when the dialog is shown, whatever the user chooses, so
					// cancelling still suppresses the prompt for seven days.
					SharedPreferences.Editor editor = pref.edit();
				    editor.putLong("update_time"+newVerCode, currentTime);
				    editor.commit();
				}
				
				Log.e("","Calendar"+calendar.getTimeInMillis());

			}
		}
	}

	/*
	 * 
	 * 获取服务器端更新信息
	 */
	private boolean getServerVerCode() {
		boolean status = true;
		try {
			String verjson = NetworkTools
					.getContent(HttpConfig.SERVER + HttpConfig.DESTINATION + HttpConfig.VERJSON);
			JSONObject obj = new JSONObject(verjson);

			// An empty object leaves status true and the fields unchanged, so doIfUpdate compares
			// against the previous newVerCode (0 on a new instance).
			if (obj.length() > 0) {
				try {
					newVerCode = Integer
							.parseInt(obj.getString("versionCode"));
					Log.i("getServerVerCode",""+newVerCode);
					newVerName = obj.getString("versionName");
					newmsg = obj.getString("versionMsg");
				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					status = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;

	}

	
	private void doNewVersionShow() {
		String verName = HttpConfig.getVerName(context);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(", 更新内容:");
		sb.append(newmsg);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The progress dialog has to exist before downFile, which shows it
								// at once and uses it in the background thread's callbacks.
								pBar = new ProgressDialog(context);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downFile(HttpConfig.SERVER + HttpConfig.DESTINATION + HttpConfig.APKNAME);
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击"取消"按钮之后关闭对话框
								dialog.dismiss();
							}
						}).create();// 创建

		// 显示对话框
		dialog.show();
	}

	private void downFile(final String url) {
		pBar.show();
		// Download and file writing run off the calling thread, and all UI work is posted back
		// through handler.
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						String sdpath = Environment.getExternalStorageDirectory() + "/";
						String mSavePath = sdpath + "download";
						File file = new File(mSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							file.mkdir();
						}
						// This path must match the one update() rebuilds, or the installer is
						// pointed at a missing file.
						File apkfile = new File(mSavePath, "caltaren.apk");
						fileOutputStream = new FileOutputStream(apkfile);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) 
						fileOutputStream.close();

					// down runs only after the stream is written and closed. Any earlier exception
					// goes to the catch, which posts the failure toast instead.
					down();
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pBar.cancel();
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		}.start();
	}

	private void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	private void update() {
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		String mSavePath = sdpath + "download";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the view intent open the package installer on the file just
		// downloaded.
		intent.setDataAndType(Uri.fromFile(new File(mSavePath, "caltaren.apk")),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
