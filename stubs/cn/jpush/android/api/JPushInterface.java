package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's entry point. No push service is reachable here: init only notes that
 * it was asked, and no message ever arrives.
 */
public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean sDebugMode = false;

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void init(Context context) {
		if (sDebugMode) {
			Log.d(TAG, "init: push service not available, no messages will arrive");
		}
	}
}
