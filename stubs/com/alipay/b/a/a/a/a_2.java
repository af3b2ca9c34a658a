package com.alipay.b.a.a.a;

/**
 * Stand-in for a string helper of the Alipay security SDK, as SystemConfigUtil uses it.
 */
public class a_2 {

	/** true when the text is null, empty or only white space. */
	public static boolean a(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** true when the text has something other than white space. */
	public static boolean b(String s) {
		return !a(s);
	}
}
