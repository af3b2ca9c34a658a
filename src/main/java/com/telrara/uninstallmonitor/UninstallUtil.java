package com.telrara.uninstallmonitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;

public class UninstallUtil {

	/**
	 * Get device IMEI
	 * 
	 * @return IMEI, or an empty string if none is available
	 */
	public static String getIMEI(Context context) {
		// This never returns null. getUniqueID can give null when the device id is null and the
		// MAC path fails.
		String Imei = getUniqueID(context);
		if (Imei == null) {
			return "";
		} else {
			return Imei;
		}
	}

	/**
	 * Returns the device id, or the upper-case MD5 hex of the Wi-Fi MAC address
	 * when there is no device id.
	 */
	public static String getUniqueID(Context ctx) {

		// Starts as "", so a failure before getDeviceId returns "".
		String device_id = "";
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			device_id = tm.getDeviceId();
			if (device_id != null) {
				return device_id;
			} else {
				MessageDigest digest = MessageDigest.getInstance("MD5");

				WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String wlan = info.getMacAddress();

				// A null MAC address throws here. The catch then returns the null device id.
				byte[] p_md5Data = digest.digest(wlan.getBytes());

				// Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest
				// starting 0x0A gives 31 hex characters, not 32.
				BigInteger bi = new BigInteger(1, p_md5Data);
				device_id = bi.toString(16);
				return device_id.toUpperCase();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return device_id;
	}

	/**
	 * Return first install time of the application
	 * 
	 * @return install time, -1 on old SDK versions, -2 if the package is not found
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getInstallTime(Context context) {
		long installTime = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The check includes API 9, where firstInstallTime first appears.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				installTime = pi.firstInstallTime;
			} else {
				installTime = -1;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			installTime = -2;
		}
		// This is milliseconds since the epoch, or "-1" or "-2" as text.
		return String.valueOf(installTime);
	}

	/**
	 * Return current application version
	 * 
	 * @return current application versionName
	 */
	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? null : pi.versionName;
	}

	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo sPkgInfo = null;
		// Any failure is logged and null is returned, and getVersionName passes that null on.
		try {
			sPkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
							| PackageManager.GET_INSTRUMENTATION | PackageManager.GET_SIGNATURES | PackageManager.GET_GIDS
							| PackageManager.GET_PERMISSIONS | PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sPkgInfo;
	}

}
