package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据采集的设置，存在 SharedPreferences 里
 */
public class ConfigManger {

	private static ConfigManger instance;
	private final SharedPreferences prefs;

	private ConfigManger(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("statistics_config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManger getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManger(context);
		}
		return instance;
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBool(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setBool(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
