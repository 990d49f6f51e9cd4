/*
 * Wraps Gson parsing so that a parse failure prints its stack trace and returns null instead of
 * throwing. Both overloads parse through the pretty-printing instance.
 */
package com.dalmetor.network.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtils {
	private static final Gson prettyGson = createGson(true);
	private static final Gson gson = createGson(false);

	public JsonUtils() {
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return prettyGson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		// Empty or null text returns null before Gson is reached.
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				return prettyGson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Pretty printing only changes output formatting, not how input is parsed.
	 */
	private static Gson createGson(boolean pretty) {
		GsonBuilder builder = new GsonBuilder();
		if (pretty) {
			builder.setPrettyPrinting();
		}
		return builder.create();
	}
}
