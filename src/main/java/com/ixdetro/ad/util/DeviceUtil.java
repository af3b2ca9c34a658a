package com.ixdetro.ad.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts the native ad requests send. The phone identifiers need the phone-state
 * permission; without it they are "".
 */
public class DeviceUtil {

	public static String getOS() {
		return "android";
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static int getOSVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI(Context context) {
		try {
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The Wi-Fi interface's hardware address, e.g. "a0:b1:c2:d3:e4:f5"; "" when it cannot be read.
	 */
	public static String getMACAddress(Context context) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}
				byte[] mac = nif.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			LogUtil.e("DeviceUtil", "getMACAddress " + e);
		}
		return "";
	}

	/**
	 * "wifi", "mobile", "ethernet" and so on, lower-cased; see the app NetUtil's types.
	 */
	public static String getNetwork(Context context) {
		return com.ixdetro.util.NetUtil.getNetworkType(context).toLowerCase(Locale.US);
	}

	public static int getScreenWidth(Context context) {
		return com.ixdetro.util.DeviceUtil.getRealDisplayW(context);
	}

	public static int getScreenHeight(Context context) {
		return com.ixdetro.util.DeviceUtil.getRealDisplayH(context);
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBrand() {
		return com.ixdetro.util.DeviceUtil.getBrand();
	}

	public static String getModel() {
		return com.ixdetro.util.DeviceUtil.getModel();
	}

	/**
	 * e.g. "zh-CN".
	 */
	public static String getCurrentLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/**
	 * The name of the connected Wi-Fi network without quotes; "" when not on Wi-Fi.
	 */
	public static String getWiFiSSID(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return "";
		}
		return info.getSSID().replace("\"", "");
	}
}
