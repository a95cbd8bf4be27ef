package com.caldanor.xian.base.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.caldanor.xian.base.util.AppLog;

/**
 * The application: holds the user and app state in SharedPreferences behind the getters and
 * setters the screens call.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public AppLog logger;

	private SharedPreferences prefs;

	public static MyApplication get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = getSharedPreferences("xian", Context.MODE_PRIVATE);
		logger = AppLog.HLog();
	}

	String getValue(String key) {
		return prefs.getString(key, "");
	}

	void putValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	boolean getFlag(String key) {
		return prefs.getBoolean(key, false);
	}

	void putFlag(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
