package com.alipay.b.a.a.a.a;

/**
 * Stand-in for the value cipher of the Alipay security SDK, as SystemConfigUtil uses it: a(key,
 * value) seals a value for storage and b(key, value) opens it again. The stand-in has no cipher:
 * both hand the value back as it is, which keeps every stored value readable by the pair.
 */
public class c {

	/** The key SystemConfigUtil passes to a(key, value) and b(key, value). */
	public static String a() {
		return "";
	}

	public static String a(String key, String value) {
		return value;
	}

	public static String b(String key, String value) {
		return value;
	}
}
