package com.alipay.b.a.a.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Stand-in for the secure value store of the Alipay security SDK: values live in the app's
 * private preferences file named by the identifier.
 */
public class e {

	/** The value under key in the identifier's store, or defValue when absent. */
	public static String a(Context context, String identifier, String key, String defValue) {
		SharedPreferences prefs = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}

	/** Writes each entry of values into the identifier's store. */
	public static void a(Context context, String identifier, Map<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(identifier, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
