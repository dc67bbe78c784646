/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	private static final String FILE_NAME = "lb_sdk_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Stores the value under the type it has: String, Integer, Long, Float or Boolean. */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	/** Reads the value under the type of the default, which it gives when nothing is stored. */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = sp(context);
		if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
		if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
		if (defaultValue instanceof Float) return sp.getFloat(key, (Float) defaultValue);
		if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
		return sp.getString(key, (String) defaultValue);
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
