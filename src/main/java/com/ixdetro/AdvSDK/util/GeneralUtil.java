package com.ixdetro.AdvSDK.util;

import java.util.TimeZone;

public class GeneralUtil {

	/**
	 * The device's time zone as an offset from UTC, e.g. "+08:00".
	 */
	public static String getTimeZone() {
		int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offsetMinutes < 0 ? '-' : '+';
		offsetMinutes = Math.abs(offsetMinutes);
		return String.format("%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}
}
