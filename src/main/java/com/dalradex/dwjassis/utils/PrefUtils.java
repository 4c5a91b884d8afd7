/*
 * Holds one private SharedPreferences file in a static field and exposes static string and boolean
 * getters and setters over it, so every caller shares the same file.
 */
package com.dalradex.dwjassis.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences; init must run before any getter or setter.
 */
public class PrefUtils {
	/**
	 * Stays null until init runs, and every accessor uses it directly, so an early call throws
	 * NullPointerException.
	 */
	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getSharedPreferences("dwj_config", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return sPrefs.getString(key, def);
	}

	public static void putString(String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a get
		// right after it already sees the new value.
		sPrefs.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean def) {
		return sPrefs.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		sPrefs.edit().putBoolean(key, value).apply();
	}
}
