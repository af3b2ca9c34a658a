package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's own preferences file, kept apart from the app's.
 */
public class PrefUtil {

	private static final String PREFS = "ixdetro_adv_sdk";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
