/*
 * Holds the server base address and the relative request paths, and reads this package's version
 * code, version name and app label. getOpenid derives a per-device identifier by trying, in order,
 * a cached or telephony device id, a cached or Wi-Fi MAC address, and finally a stored random id.
 * isRightOpenid rejects unusable values at each step, and whatever is found is cached in the
 * robot_talk preferences.
 */
package com.caltaren.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Random;

public class HttpConfig {
	/**
	 * All relative paths below are appended to SERVER, which ends in "/". The system property
	 * caltaren.server points it at another server.
	 */
	public static final String SERVER = System.getProperty("caltaren.server", "http://203.0.113.10/");
	public static final String APKNAME = "caltaren.apk";
	public static final String CHANNEL_ID = "1002";
	/**
	 * With CHANNEL_ID "1002" this is "apk/1002/".
	 */
	public static final String DESTINATION = "apk/"+CHANNEL_ID+"/";
	public static final String SAVENAME = "caltaren.apk";
	public static final String VERJSON = "ver.json";
	public static final String AD_CONTROL = "index.php?mod=adcontrol&act=index";
	public static final String UPDATEUSERPUSHINFO = "api.php?cmd=updateUserPushInfo";
	public static final String COMMAND = "api.php?cmd=sendAudio";
	public static final String SEND_MSG_COMMAND = "api.php?cmd=chatCallback";
	public static final String APP_KEYNAME = "robot_talk";
	public static final String QHAD = "http://www.content.example/cms/xjj_qhad.json";

	// AppVersion Code
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.caltaren.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	// AppVersion Name
	public static String getVerName(Context context) {
		// Stays empty when the package lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.caltaren.activity", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	// AppName
	public static String getAppName(Context context) {
		String appName = context.getResources()
				.getText(R.string.app_name).toString();
		return appName;
	}
	
	//判断IMEI是否合法
	private static boolean isRightOpenid(String imei){
		if(imei!=null && !imei.equals("000000000000000") && !imei.equals("111111111111111") && !imei.equals("null") && !imei.equalsIgnoreCase("Unknown") && !imei.equals("") && !imei.equals("0") && !imei.equals("0000000000000000") && !imei.equals("") && !imei.equals("00:00:00:00:00:00") && !imei.equals("352273017386340") && !imei.equals("352751019523267")){
			return true;
		}
		return false;
		}
	
	public static String getOpenid(Context context) {
		   String openid="";  
		   SharedPreferences sp = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		   SharedPreferences.Editor editor = sp.edit();
		  
		   //1.imei
		       openid =  sp.getString("deviceId", null);
		   
			       // A null cached value fails the check, so a first call always asks telephony.
			       if(!isRightOpenid(openid)){
		       TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			        openid = tm.getDeviceId();  
			        
			        // The telephony value is stored even when it fails the check, so each later
			        // call rejects it again and queries telephony once more.
			        editor.putString("deviceId", openid);
		    }
		   
		   //2.mac
		       if(!isRightOpenid(openid)){
			   WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		       WifiInfo info = wm.getConnectionInfo();

		       // The cached MAC address is read only after no usable device id was found.
		       openid = sp.getString("macAddress", null);
		       if(!isRightOpenid(openid)){
		    	   openid = info.getMacAddress();
		    	   if(!isRightOpenid(openid)){
		    		   //3.random id
		    		   openid = sp.getString("userRID", null);
		    		   // The random id is created only once and is then returned on every later
		    		   // call that reaches this step. For example, a millisecond count of 1000 and
		    		   // a random int of -42 give "nodeviceid_1000-42".
		    		   if(openid==null){
		    			   String userRID = String.valueOf(System.currentTimeMillis());
		    			   Random r = new Random();
		    				int i = r.nextInt();
		    				userRID = userRID + i;
		    				userRID = "nodeviceid_"+userRID;
		    				editor.putString("userRID", userRID);
		    				openid = userRID;
		    		   }
		    	   }else{
		    		   // A MAC address is cached only after it passes the check.
		    		   editor.putString("macAddress", openid);
		    	   }
		       }
		  }    
		      // A single commit writes every put made above, synchronously.
		      editor.commit(); 
		      Log.e("", "openid="+openid);
		        return openid;
	}
	
}
