package com.alipay.b.a.a.d;

import android.os.Environment;

/**
 * Stand-in for an external storage helper of the Alipay security SDK.
 */
public class c {

	/** true when external storage is mounted for reading and writing. */
	public static boolean a() {
		try {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Throwable t) {
			return false;
		}
	}
}
