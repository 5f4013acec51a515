package com.alnora.gzhgspb;

import android.content.Context;

import com.alnora.gzhgspb.happytour.utils.SharedPrefUtil;

/**
 * 应用设置的读写，保存在 "myinfo" 中（与 OtherAppUtil 的设置为同一个文件）
 */
public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "myinfo";

	public static void putInt(String key, int value) {
		putInt(MyApp.getInstance().getApplicationContext(), key, value);
	}

	public static void putInt(Context context, String key, int value) {
		new SharedPrefUtil(context, PREFERENCE_NAME).setInt(key, value);
	}

	/**
	 * 没有设置时返回 -1
	 */
	public static int getInt(Context context, String key) {
		return new SharedPrefUtil(context, PREFERENCE_NAME).getInt(key, -1);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return new SharedPrefUtil(context, PREFERENCE_NAME).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		new SharedPrefUtil(context, PREFERENCE_NAME).setString(key, value);
	}
}
