package com.ixdetro.util;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {

	/**
	 * The part before the first separator, or the whole string when there is none.
	 * For example ("a1.jpg", ".jpg") gives "a1".
	 */
	public static String getSubStrBefore(String str, String separator) {
		if (str == null || separator == null) {
			return str;
		}
		int index = str.indexOf(separator);
		return index < 0 ? str : str.substring(0, index);
	}

	/**
	 * The part before the last separator, or the whole string when there is none.
	 * For example ("a.b.jpg", ".") gives "a.b".
	 */
	public static String getSubStrBeforeLast(String str, String separator) {
		if (str == null || separator == null) {
			return str;
		}
		int index = str.lastIndexOf(separator);
		return index < 0 ? str : str.substring(0, index);
	}

	/**
	 * The part after the first separator, or "" when there is none.
	 * For example ("x?detry=1&detail=abc", "detail=") gives "abc".
	 */
	public static String getSubStrAfter(String str, String separator) {
		if (str == null || separator == null) {
			return "";
		}
		int index = str.indexOf(separator);
		return index < 0 ? "" : str.substring(index + separator.length());
	}

	/**
	 * The first group of the first match of the pattern in the input, or the whole match when
	 * the pattern has no group; null when nothing matches.
	 */
	public static String getMatcger(String regex, String input) {
		if (regex == null || input == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(input);
		if (!matcher.find()) {
			return null;
		}
		return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
	}

	/**
	 * The "code" of a JSON reply, or -1 when the text is not JSON or has no code.
	 */
	public static int getCodeFromJSON(String json) {
		try {
			return new JSONObject(json).optInt("code", -1);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The "msg" of a JSON reply, or "" when the text is not JSON or has no msg.
	 */
	public static String getMsgFromJSON(String json) {
		try {
			return new JSONObject(json).optString("msg", "");
		} catch (Exception e) {
			return "";
		}
	}
}
