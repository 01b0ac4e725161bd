/*
 * Main chat screen. onCreate checks connectivity, reads the channel ID from manifest metadata and
 * registers for push. It then builds a TalkingView as the content view, picks one banner ad loader
 * from the "ad_status" preference, and turns a push message found in the launch intent into a chat
 * message. Touch dispatch hides the keyboard or the emotion panel depending on where a tap lands
 * relative to the focused text field. Back closes the emotion panel before offering exit, and a
 * layout listener toggles the rl_white layout while the keyboard shrinks the body view. Lifecycle
 * callbacks forward to PushHelper, the statistics service and the push manager.
 */
package com.caltaren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.qhad.ads.sdk.adcore.Qhad;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.ad.adView.BannerAd;
import com.xiaomi.ad.common.pojo.AdEvent;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WeChartActivity extends Activity {
	TalkingView talkingView;
	/**
	 * Read from preferences in onCreate: the values 0, 1, 2 and 4 each choose a banner loader, and
	 * any other value shows no banner.
	 */
	public int adStatus;
	public int interAdStatus;
	private com.tencent.tauth.Tencent tencentApi;

	Handler handler;
	private PushHelper pushHelper;
	private BannerView qqBannerView;
	
	private RelativeLayout bannerContainer;
	private String channelId;

	private Runnable pendingTask = null;
	
	private final String placeholderA = "";
    private final String placeholderB = "";
    private final String placeholderC = "";
	
    private boolean networkAvailable = true;
	private AudioManager audioManager;
	private boolean whiteLayoutShown = false;

	/**
	 * Example: on a 2.0-density screen, 54 dp gives 108 px; the cast drops any fraction.
	 */
	private int dpToPx(Context context, int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return (int) (metrics.density * dp);
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Only a focused EditText is considered, and its window rectangle is extended 165 px downward.
	 * A tap outside that box vertically hides the keyboard. A tap inside the box, within the
	 * field's width and above the extended bottom minus 120 px, hides the emotion panel. Any other
	 * tap does nothing. Example: top 800 and height 100 give bottom 1065 and a cutoff of 945;
	 * y=900 hides the panel, y=1000 does nothing, and y=500 hides the keyboard.
	 */
	private void handleOutsideTouch(View view, MotionEvent event) {
		if (view != null && view instanceof EditText) {
			int[] location = new int[]{0, 0};
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int banheight = 165;
			int bottom = view.getHeight() + top + banheight;
			int right = view.getWidth() + left;
			if (event.getY() > ((float) top) && event.getY() < ((float) bottom)) {
				if (event.getX() > ((float) left) && event.getX() < ((float) right)) {
					if (event.getY() < ((float) (bottom - 120))) {
						hideEmotionPanel();
						return;
					}
					return;
				}
				return;
			}
			hideKeyboard(view.getWindowToken());
		}
	}

	private void loadQhadBanner() {
		Qhad.showBanner(bannerContainer, this, "", false);
	}

	/**
	 * The 54 dp container is nested in bannerContainer; the listener only logs event types 0, 1
	 * and 2.
	 */
	private void loadXiaomiBanner() {
		RelativeLayout adContainer = new RelativeLayout(this);
		adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 54)));
		bannerContainer.addView(adContainer);
		new BannerAd(getApplicationContext(), adContainer, new BannerAd.BannerListener() {
			public void onAdEvent(AdEvent event) {
				if (event.mType == 1) {
					Log.e("TEST", "ad has been clicked!");
				} else if (event.mType == 2) {
					Log.d("TEST", "x button has been clicked!");
				} else if (event.mType == 0) {
					Log.d("TEST", "ad has been showed!");
				}
			}
		}).show("");
	}

	/**
	 * Reads the channel as a string first; when the metadata holds a number, getString yields null
	 * and getInt supplies it, giving "0" if the key is absent.
	 */
	private void loadChannelId() {
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			channelId = metaData.getString("BaiduMobAd_CHANNEL");
			if (channelId == null) {
				channelId = "" + metaData.getInt("BaiduMobAd_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears bannerContainer before adding a fresh banner that refreshes every 30 seconds.
	 */
	private void loadQqBanner() {
		qqBannerView = new BannerView(this, ADSize.BANNER, "", "");
		qqBannerView.setShowClose(true);
		bannerContainer.removeAllViews();
		bannerContainer.addView(qqBannerView);
		qqBannerView.setRefresh(30);
		qqBannerView.setADListener(new AbstractBannerADListener() {
			public void onNoAD(int errorCode) {
				Log.e("TEST", errorCode + "");
			}

			public void onADReceiv() {
				Log.e("TEST", "");
			}

			// A new banner is built 20 seconds after the user closes one; because loadQqBanner
			// clears the container first, banners don't accumulate.
			public void onADClosed() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadQqBanner();
					}
				}, 20000);
			}
		});
		qqBannerView.loadAD();
	}

	private void hideEmotionPanel() {
		if (findViewById(R.id.viewpager).getVisibility() == View.VISIBLE) {
			Log.i("hideEmotionInput", "doHideEmotionInput");
			findViewById(R.id.viewpager).setVisibility(View.GONE);
			findViewById(R.id.page_select).setVisibility(View.GONE);
		}
	}

	/**
	 * The positive button kills the whole process rather than finishing the activity; the negative
	 * button only dismisses the dialog.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("主人记得回来哟");
		dialogBuilder.setTitle("");
		dialogBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialogBuilder.setNegativeButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Inspects only finger-down events and always passes the event on, so normal touch handling
	 * continues.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			handleOutsideTouch(getCurrentFocus(), event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Dereferences tencentApi, which onCreate assigns from TalkingView before the content view is
	 * set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		tencentApi.onActivityResult(requestCode, resultCode, data);
		Log.i("shareToQzone", requestCode + "");
		Log.i("shareToQzone", resultCode + "");
	}

	/**
	 * Shows the title bar in portrait and hides it in landscape; any other orientation leaves it
	 * unchanged.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		View titleLayout = findViewById(R.id.rl_top);
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleLayout.setVisibility(View.VISIBLE);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			// StrictMode exists from API 9, so the policy is installed only above Froyo (API 8);
			// violations are logged, not fatal.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The network check runs before TalkingView is built, because its constructor receives
		// networkAvailable.
		NetworkInfo activeNetInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			Toast.makeText(this, "您网络不可用", Toast.LENGTH_LONG).show();
			networkAvailable = false;
		}
		loadChannelId();
		XGPushManager.registerPush(getApplicationContext());
		super.onCreate(savedInstanceState);
		pushHelper = new PushHelper(this, this);
		new UpdateTools(this, this).doIfUpdate();
		handler = new Handler();
		// requestWindowFeature has to run before setContentView, which happens later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		talkingView = new TalkingView(this, handler, this, networkAvailable);
		bannerContainer = (RelativeLayout) talkingView.findViewById(R.id.bannercontainer);
		SharedPreferences prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
		// Both settings default to 1 when missing, so a fresh install takes the status-1 banner
		// path.
		adStatus = prefs.getInt("ad_status", 1);
		interAdStatus = prefs.getInt("ad_interadvStatus", 1);
		if (adStatus == 0) {
			loadQhadBanner();
		} else if (adStatus == 1) {
			loadQqBanner();
		} else if (adStatus == 2) {
			loadXiaomiBanner();
		} else if (adStatus == 4) {
			String itdeviceid = CaltarenApplication.getConfigValue("");
			// A null value, an empty string or a single space selects loadQqBanner; any other
			// value selects loadXiaomiBanner.
			if (itdeviceid == null || itdeviceid.equals("") || itdeviceid.equals(" ")) {
				loadQqBanner();
			} else {
				loadXiaomiBanner();
			}
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String xgmessage = bundle.getString("XGConten");
			if(xgmessage != null){
				// Uses the same wrapping as PushHelper, so a push that launches the activity and
				// one delivered to a running instance produce the same chat message.
				String messagejson = "{\"openid\":\"123456\",\"ref\":\"\",\"ret_message\":" + JSONObject.quote(xgmessage) + ",\"type\":1}";
				talkingView.addMessageFromJson(messagejson);
			}
		}
		tencentApi = talkingView.authClient;
		setContentView(talkingView);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final KeyboardLayout scroll = (KeyboardLayout) talkingView.findViewById(R.id.body);
		final RelativeLayout white = (RelativeLayout) talkingView.findViewById(R.id.rl_white);
		// Fires on every layout pass, and a root-minus-body height above 100 px counts as the
		// keyboard being open. Example: root 1920 and body 1100 give 820, which shows the layout;
		// body 1850 gives 70, which hides it. whiteLayoutShown limits visibility changes to
		// transitions.
		scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int dif = scroll.getRootView().getHeight() - scroll.getHeight();
				if (dif > 100) {
					if (!whiteLayoutShown) {
						whiteLayoutShown = true;
						Log.e("TEST", "show white" + dif);
						white.setVisibility(View.VISIBLE);
					}
				} else if (whiteLayoutShown) {
					whiteLayoutShown = false;
					Log.e("TEST", "hide white" + dif);
					white.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Back without repeat closes the emotion panel if it is open, and otherwise opens the exit
	 * dialog. The volume keys adjust music volume with on-screen UI and a sound. Menu is consumed
	 * with no action. All other keys go to the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (findViewById(R.id.viewpager).getVisibility() == View.VISIBLE) {
				findViewById(R.id.viewpager).setVisibility(View.GONE);
				findViewById(R.id.page_select).setVisibility(View.GONE);
			} else {
				showExitDialog();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * setIntent makes later getIntent calls return this newer intent.
	 */
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		pushHelper.onNewIntent(intent, talkingView);
	}

	/**
	 * Audio is paused before super.onPause runs.
	 */
	public void onPause() {
		talkingView.pauseAudio();
		super.onPause();
		StatService.onPause(this);
		XGPushManager.onActivityStoped(this);
	}

	public void onResume() {
		super.onResume();
		pushHelper.onResume();
		StatService.onResume(this);
		XGPushManager.onActivityStarted(this);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
}
