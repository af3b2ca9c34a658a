package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts the ad requests send: screen, network and mobile operator.
 */
public class DeviceUtil {

	/** Connection types of getNetworkTypeYD. */
	public static final int NETWORK_UNKNOWN = 0;
	public static final int NETWORK_ETHERNET = 1;
	public static final int NETWORK_WIFI = 2;
	public static final int NETWORK_CELLULAR = 3;

	/** Cellular generations of getMobleNetworkType. */
	public static final int MOBILE_UNKNOWN = 0;
	public static final int MOBILE_2G = 2;
	public static final int MOBILE_3G = 3;
	public static final int MOBILE_4G = 4;

	/**
	 * Today as a number, e.g. 20161231.
	 */
	public static int currentTimeYYYYMMDD() {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	public static String getUniqueID(Context context) {
		return com.ixdetro.util.DeviceUtil.getUniqueID(context);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static float getDisplayDensity(Context context) {
		return com.ixdetro.util.DeviceUtil.getDisplayDensity(context);
	}

	public static int getDisplayW(Context context) {
		return com.ixdetro.util.DeviceUtil.getDisplayW(context);
	}

	public static int getRealDisplayH(Context context) {
		return com.ixdetro.util.DeviceUtil.getRealDisplayH(context);
	}

	/**
	 * NETWORK_WIFI, NETWORK_CELLULAR, NETWORK_ETHERNET, or NETWORK_UNKNOWN when not connected.
	 */
	public static int getNetworkTypeYD(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_UNKNOWN;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_CELLULAR;
		case ConnectivityManager.TYPE_ETHERNET:
			return NETWORK_ETHERNET;
		default:
			return NETWORK_UNKNOWN;
		}
	}

	/**
	 * The generation of the active mobile network: MOBILE_2G, MOBILE_3G, MOBILE_4G or
	 * MOBILE_UNKNOWN.
	 */
	public static int getMobleNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return MOBILE_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return MOBILE_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return MOBILE_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return MOBILE_4G;
		default:
			return MOBILE_UNKNOWN;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The SIM operator code "MCC MNC", e.g. "46000"; "" without a SIM.
	 */
	private static String getSimOperator(Context context) {
		TelephonyManager tm = telephony(context);
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null ? "" : operator;
	}

	/**
	 * The mobile country code of the SIM, e.g. "460"; "" without a SIM.
	 */
	public static String getMCC(Context context) {
		String operator = getSimOperator(context);
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/**
	 * The mobile network code of the SIM, e.g. "00"; "" without a SIM.
	 */
	public static String getMNC(Context context) {
		String operator = getSimOperator(context);
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	public static String getSimCountryIso(Context context) {
		TelephonyManager tm = telephony(context);
		String iso = tm == null ? null : tm.getSimCountryIso();
		return iso == null ? "" : iso;
	}

	public static String getSimOperatorName(Context context) {
		TelephonyManager tm = telephony(context);
		String name = tm == null ? null : tm.getSimOperatorName();
		return TextUtils.isEmpty(name) ? "" : name;
	}

	private static GsmCellLocation getGsmCell(Context context) {
		TelephonyManager tm = telephony(context);
		if (tm == null) {
			return null;
		}
		try {
			CellLocation location = tm.getCellLocation();
			return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
		} catch (SecurityException e) {
			// location permission not granted
			return null;
		}
	}

	/**
	 * The location area code of the serving cell, or -1 when it is not known.
	 */
	public static int getLac(Context context) {
		GsmCellLocation cell = getGsmCell(context);
		return cell == null ? -1 : cell.getLac();
	}

	/**
	 * The id of the serving cell, or -1 when it is not known.
	 */
	public static int getCid(Context context) {
		GsmCellLocation cell = getGsmCell(context);
		return cell == null ? -1 : cell.getCid();
	}
}
