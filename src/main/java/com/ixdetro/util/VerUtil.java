package com.ixdetro.util;

import android.os.Build;

public class VerUtil {

	/**
	 * True when the running system is at the given API level or above.
	 */
	public static boolean sdkSupport(int level) {
		return Build.VERSION.SDK_INT >= level;
	}

	public static int sdkVer() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The release name, e.g. "4.4.2".
	 */
	public static String sdkVerName() {
		return Build.VERSION.RELEASE;
	}
}
