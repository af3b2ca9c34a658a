package com.telrara.uninstallmonitor;

/**
 * Stand-in for the uninstall monitor's own Base64 helper: hands on to android.util.Base64, whose
 * flags it shares (3 = NO_PADDING | NO_WRAP).
 */
public class Base64 {

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
