package com.ixdetro.ad.util;

import android.util.Log;

/**
 * The ad module's log. Messages below the level set through setLogLevel (android.util.Log
 * priorities, e.g. 3 for DEBUG) are dropped; a level above 7 (ASSERT) drops them all.
 */
public class LogUtil {

	private static int sLogLevel = Log.DEBUG;

	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	public static void i(String tag, String msg) {
		if (sLogLevel <= Log.INFO) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (sLogLevel <= Log.ERROR) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
