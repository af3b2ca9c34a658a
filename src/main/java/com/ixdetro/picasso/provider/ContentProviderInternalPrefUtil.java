/*
 * Opens the private preferences file named by PREF_NAME through the application context, so a
 * passed Activity context is not held; calls are serialized on the class.
 */
package com.ixdetro.picasso.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class ContentProviderInternalPrefUtil {

	private static final String PREF_NAME = "adk_pref";

	@SuppressLint("InlinedApi")
	public synchronized static SharedPreferences getPref(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
