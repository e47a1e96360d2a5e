/*
 * Gives static, typed read and write access to one shared SharedPreferences instance under the key
 * names defined here. Every method uses the static preferences field, so it must be assigned
 * before any call. Writes go through apply(), which updates the in-memory values at once and saves
 * to disk in the background.
 */
package com.renvimex.walkertouch;

import android.content.SharedPreferences;

public class Settings {

	//================================================================================
	//constant

	public static final String KEY_CONTENTS_COUNT = "contents_count";
	/**
	 * The stored key string differs from the constant's name. Keep the string as is, since
	 * changing it would lose values already saved under it.
	 */
	public static final String KEY_SUGGEST_ENABLE = "contents_count_enable";
	public static final String KEY_STARTUP_COUNT = "startup_count";
	public static final String KEY_STARTUP_ENABLE = "startup_count_enable";
	public static final String KEY_ACTIVATION_DATE = "activation_date";

	public static final String KEY_SHARE_BALOON = "enable_share_baloon";

	public static final String KEY_ACTIVATION_CAMERA_ENABLE = "activation_camera_enable";
	public static final String KEY_ACTIVATION_GUIDE = "activation_guide";

	//ふりむく機能
	public static final String KEY_HURIMUKI_PREV_NOTIFY = "hurimuki_prev_notify";
	public static final String KEY_HURIMUKI_NOTIFY_TIME = "hurimuki_notify_time";

	public static final String KEY_LAST_TRACKING_DATE ="tracking_date";

	/**
	 * Assigned from outside this class; every method here depends on it.
	 */
	public static SharedPreferences preferences;

	//================================================================================
	//static function

	public static void allClear() {
		// Removes every stored key in this preferences file, not only the ones named here.
		preferences.edit().clear().apply();
	}

	public static void removeKey(String key) {
		preferences.edit().remove(key).apply();
	}

	//================================================================================
	//String

	public static void setString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public static String getString(String key, String defValue) {
		// Returns defValue when the key is missing.
		return preferences.getString(key, defValue);
	}


	//================================================================================
	//boolean

	public static void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	//================================================================================
	//int

	public static void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
}
