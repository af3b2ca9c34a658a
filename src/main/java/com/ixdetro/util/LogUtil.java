package com.ixdetro.util;

import android.util.Log;

/**
 * Logging through android.util.Log. The tag may be a String or any object, whose simple class
 * name is then used; the three-argument forms put the method name before the message.
 */
public class LogUtil {

	public static void d(Object tag, String msg) {
		Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void d(Object tag, String method, String msg) {
		Log.d(tagOf(tag), join(method, msg));
	}

	public static void i(Object tag, String msg) {
		Log.i(tagOf(tag), String.valueOf(msg));
	}

	public static void i(Object tag, String method, String msg) {
		Log.i(tagOf(tag), join(method, msg));
	}

	public static void w(Object tag, String msg) {
		Log.w(tagOf(tag), String.valueOf(msg));
	}

	public static void w(Object tag, String method, String msg) {
		Log.w(tagOf(tag), join(method, msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String method, String msg) {
		Log.e(tagOf(tag), join(method, msg));
	}

	private static String join(String method, String msg) {
		return method + ": " + msg;
	}

	/**
	 * An anonymous class has no simple name, so its full name is used instead.
	 */
	private static String tagOf(Object tag) {
		if (tag == null) {
			return "null";
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		String name = tag.getClass().getSimpleName();
		return name.length() == 0 ? tag.getClass().getName() : name;
	}
}
