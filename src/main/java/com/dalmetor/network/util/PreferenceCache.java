/*
 * Wraps one SharedPreferences file, "player_cache" in private mode, behind a lazily created single
 * instance. Each put or remove opens its own editor; the sync flag picks commit, which writes
 * before returning, over apply, which writes in the background. The file is opened from
 * AdManager's app context, so that context must be available before the first getInstance call.
 */
package com.dalmetor.network.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalmetor.network.AdManager;

@SuppressLint("ApplySharedPref")
public final class PreferenceCache {

	public static PreferenceCache getInstance() {
		return open("player_cache", Context.MODE_PRIVATE);
	}

	private static PreferenceCache instance;

	/**
	 * The first call creates the instance; later calls return it unchanged, whatever name or mode
	 * they pass.
	 */
	private static PreferenceCache open(String name, int mode) {
		if (instance == null) {
			instance = new PreferenceCache(name, mode);
		}
		return instance;
	}

	private SharedPreferences prefs;

	private PreferenceCache(String name, int mode) {
		prefs = AdManager.getAppContext().getSharedPreferences(name, mode);
	}

	public void putString(String key, String value) {
		putString(key, value, false);
	}

	/**
	 * The overloads without a sync flag pass false, so they use apply.
	 */
	public void putString(String key, String value, boolean sync) {
		if (sync) {
			prefs.edit().putString(key, value).commit();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}

	public String getString(String key) {
		// A missing key reads as an empty string, not null.
		return getString(key, "");
	}

	public String getString(String key, String default_value) {
		return prefs.getString(key, default_value);
	}

	public void putInt(String key, int value) {
		putInt(key, value, false);
	}

	public void putInt(String key, int value, boolean sync) {
		if (sync) {
			prefs.edit().putInt(key, value).commit();
		} else {
			prefs.edit().putInt(key, value).apply();
		}
	}

	public int getInt(String key, int default_value) {
		return prefs.getInt(key, default_value);
	}

	public void putBoolean(String key, boolean value) {
		putBoolean(key, value, false);
	}

	public void putBoolean(String key, boolean value, boolean sync) {
		if (sync) {
			prefs.edit().putBoolean(key, value).commit();
		} else {
			prefs.edit().putBoolean(key, value).apply();
		}
	}

	public boolean getBoolean(String key, boolean default_value) {
		return prefs.getBoolean(key, default_value);
	}

	public void remove(String key) {
		remove(key, false);
	}

	public void remove(String key, boolean sync) {
		if (sync) {
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().remove(key).apply();
		}
	}
}
