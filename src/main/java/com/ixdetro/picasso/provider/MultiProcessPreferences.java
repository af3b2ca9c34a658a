package com.ixdetro.picasso.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences opened so that every process of the app reads what another one
 * wrote (Context.MODE_MULTI_PROCESS reloads the file when it changed).
 */
public class MultiProcessPreferences {

	@SuppressWarnings("deprecation")
	public static MultiProcessSharedPreferences getDefaultSharedPreferences(Context context) {
		return new MultiProcessSharedPreferences(context.getSharedPreferences(
				context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS));
	}

	public static class MultiProcessSharedPreferences {
		private final SharedPreferences mPrefs;

		MultiProcessSharedPreferences(SharedPreferences prefs) {
			mPrefs = prefs;
		}
	}
}
