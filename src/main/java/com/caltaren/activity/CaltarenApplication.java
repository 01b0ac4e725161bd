/*
 * Keeps the running Application in a static field from onCreate, so static helpers can read the
 * private robot_talk preferences without being handed a Context.
 */
package com.caltaren.activity;

import android.app.Application;

public class CaltarenApplication extends Application {

	private static CaltarenApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CaltarenApplication getInstance() {
		return instance;
	}

	/**
	 * 读取保存在 robot_talk 中的配置项，没有时返回 null
	 */
	public static String getConfigValue(String key) {
		return instance.getSharedPreferences("robot_talk", MODE_PRIVATE).getString(key, null);
	}
}
