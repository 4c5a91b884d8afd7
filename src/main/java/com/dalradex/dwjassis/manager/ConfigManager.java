/*
 * Keeps the app's settings in PrefUtils under fixed string keys, reading a value on every get and
 * writing it on every set, so the singleton caches no setting of its own. Getters fall back to ""
 * or false for a key never written. Search keywords are stored as one JSON array string that
 * loadSearchKeywords and setSearchKeywords read and write.
 */
package com.dalradex.dwjassis.manager;

import android.text.TextUtils;

import com.dalradex.dwjassis.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * The app's settings, kept through PrefUtils so that they outlive a restart.
 */
public class ConfigManager {
	private static final String KEY_LAST_RUN_VERSION = "last_run_version";
	private static final String KEY_DEBUG_MODE = "debug_mode";
	private static final String KEY_RELEASE_FLAG1 = "release_flag1";
	private static final String KEY_RELEASE_FLAG2 = "release_flag2";
	private static final String KEY_NIGHT_MODE = "night_mode";
	private static final String KEY_SCREEN_LOCK = "screen_lock";
	private static final String KEY_FULL_SCREEN = "full_screen";
	private static final String KEY_TKSS = "auto_login_tkss";
	private static final String KEY_USER_NAME = "auto_login_user_name";
	private static final String KEY_SEARCH_KEYWORDS = "search_keywords";

	private static ConfigManager instance;

	/**
	 * Synchronized so that threads racing on the first call share one instance; later calls only
	 * return it.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/** Settings are read from PrefUtils when asked for, so nothing is loaded here. */
	public void init() {
	}

	public String getLastRunVersion() {
		// "" means no version has been stored yet.
		return PrefUtils.getString(KEY_LAST_RUN_VERSION, "");
	}

	public void setLastRunVersion(String version) {
		PrefUtils.putString(KEY_LAST_RUN_VERSION, version);
	}

	public boolean getDebugMode() {
		// Each flag reads false until something stores it under its key.
		return PrefUtils.getBoolean(KEY_DEBUG_MODE, false);
	}

	public boolean getReleaseFlag1() {
		return PrefUtils.getBoolean(KEY_RELEASE_FLAG1, false);
	}

	public boolean getReleaseFlag2() {
		return PrefUtils.getBoolean(KEY_RELEASE_FLAG2, false);
	}

	public void setNightMode(boolean enable) {
		PrefUtils.putBoolean(KEY_NIGHT_MODE, enable);
	}

	public void setScreenLock(boolean enable) {
		PrefUtils.putBoolean(KEY_SCREEN_LOCK, enable);
	}

	public void setFullScreen(boolean enable) {
		PrefUtils.putBoolean(KEY_FULL_SCREEN, enable);
	}

	public String getAutoLoginTkss() {
		return PrefUtils.getString(KEY_TKSS, "");
	}

	public void setAutoLoginTkss(String tkss) {
		PrefUtils.putString(KEY_TKSS, tkss);
	}

	public String getAutoLoginUserName() {
		return PrefUtils.getString(KEY_USER_NAME, "");
	}

	public void setAutoLoginUserName(String userName) {
		PrefUtils.putString(KEY_USER_NAME, userName);
	}

	/**
	 * Replaces the content of the given list with the stored keywords, in their stored order.
	 */
	public void loadSearchKeywords(List<String> keywords) {
		keywords.clear();
		// An unset key and a stored empty string both leave the list empty.
		String stored = PrefUtils.getString(KEY_SEARCH_KEYWORDS, "");
		if (TextUtils.isEmpty(stored)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				keywords.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Clearing again drops the items added before the failure, so the list ends either
			// whole or empty.
			keywords.clear();
		}
	}

	public void setSearchKeywords(List<String> keywords) {
		// An empty list is stored as "[]", which loadSearchKeywords reads back as an empty list.
		PrefUtils.putString(KEY_SEARCH_KEYWORDS, new JSONArray(keywords).toString());
	}
}
