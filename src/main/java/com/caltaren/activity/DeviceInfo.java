/*
 * Supplies the app's version data and a per-install device identifier. getDeviceId2 tries a series
 * of sources in order: the ID cached in the "robot_talk" preferences, then the telephony device
 * ID, then a cached MAC address, then the live Wi-Fi MAC, and finally a stored or newly generated
 * "nodeviceid_" string. At each stage isValidId rejects placeholder values, and whichever source
 * succeeds is persisted with one commit. The version getters read package info for a fixed package
 * name and return -1 or an empty string when that package isn't found.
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

public class DeviceInfo {
	/**
	 * Returns -1 when the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo("com.caltaren.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Treats null and a fixed set of literal filler values as no usable ID: all zeros, all ones,
	 * "null", "Unknown" in any letter case, and "0".
	 */
	private static boolean isValidId(String deviceId) {
		return deviceId != null && 
				!deviceId.equals("000000000000000") && 
				!deviceId.equals("111111111111111") && 
				!deviceId.equals("null") &&
				!deviceId.equalsIgnoreCase("Unknown") && 
				!deviceId.equals("") && 
				!deviceId.equals("0") && 
				!deviceId.equals("0000000000000000") && 
				!deviceId.equals("") &&
				!deviceId.equals("") && 
				!deviceId.equals("") && 
				!deviceId.equals("");
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo("com.caltaren.activity", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getDeviceId2(Context context) {
		SharedPreferences sp = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String deviceId = sp.getString("deviceId", null);
		// A cached value that fails validation is replaced by the telephony ID, which is queued
		// for saving even if it is itself invalid; the commit at the end writes it.
		if (!isValidId(deviceId)) {
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			editor.putString("deviceId", deviceId);
		}
		// This path runs only when the telephony ID is unusable; the connection info is fetched up
		// front even if the cached MAC then proves valid.
		if (!isValidId(deviceId)) {
			WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			deviceId = sp.getString("macAddress", null);
			if (!isValidId(deviceId)) {
				deviceId = wifiInfo.getMacAddress();
				if (!isValidId(deviceId)) {
					deviceId = sp.getString("", null);
					if (deviceId == null) {
						// Example: currentTimeMillis 1000 and nextInt -42 give
						// "nodeviceid_1000-42"; nextInt can be negative, so the suffix may carry a
						// minus sign.
						deviceId = "nodeviceid_" + String.valueOf(System.currentTimeMillis())
								+ new Random().nextInt();
						editor.putString("", deviceId);
					}
				} else {
					editor.putString("macAddress", deviceId);
				}
			}
		}
		// Writes every queued put synchronously in one batch, so all sources updated on this call
		// land together.
		editor.commit();
		Log.e("", "openid=" + deviceId);
		return deviceId;
	}
}
