package com.ixdetro.util;

import android.content.Context;
import android.util.Log;

/**
 * Records caught throwables in the log, so that failures the app recovers from are still seen.
 */
public class CrashlyticsUtil {
	private static final String TAG = "CrashlyticsUtil";

	private static boolean sStarted;

	/**
	 * Starts recording for the process; exceptions logged before this are still written.
	 */
	public static void startCrashlytic(Context context) {
		sStarted = true;
		Log.i(TAG, "started in " + context.getPackageName());
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, sStarted ? "caught" : "caught (not started)", throwable);
	}
}
