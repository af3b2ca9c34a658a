/*
 * Classifies the active connection as one of the string constants. It returns DISABLED when there
 * is no network or it is unavailable, WIFI for Wi-Fi, and OTHR for any other non-mobile type. For
 * mobile it first reads the user column of the preferred APN from the telephony content provider,
 * then falls back to the network's extra info. Any exception along the way, including a refused
 * provider query, gives OTHR.
 */
package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

public class NetUtil {
	public static final String NETWORK_WIFI = "WIFI";
	public static final String NETWORK_CMWAP = "CMWAP";
	public static final String NETWORK_CTWAP = "CTWAP";
	public static final String NETWORK_UNIWAP = "UNIWAP";
	public static final String NETWORK_GPRS = "GPRS";
	public static final String NETWORK_MOBILE = "MOBILE";
	public static final String NETWORK_OTHER = "OTHR";
	public static final String NETWORK_DISABLED = "DISABLED";
	/**
	 * Telephony provider row for the preferred APN; it is queried only on mobile connections.
	 */
	public static final Uri URI_PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");
	
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			
			if (null == networkInfo) {
				/**
				 * Undefined network is disabled.
				 */
				return NetUtil.NETWORK_DISABLED;
			} else {
				// A network that exists but is not available is reported the same as no network.
				if (!networkInfo.isAvailable()) {
					return NETWORK_DISABLED;
				}
			}
			
			int netType = networkInfo.getType();
			
			if (netType == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_WIFI;
			} else if (netType != ConnectivityManager.TYPE_MOBILE) {
				return NetUtil.NETWORK_OTHER;
			} else {

				// If the query returns null, the code skips to the extra-info checks.
				Cursor preferredApnCursor = context.getContentResolver().query(URI_PREFERAPN, null, null, null, null);
				if( preferredApnCursor != null ){
					try {
						preferredApnCursor.moveToFirst();
						String user = preferredApnCursor.getString(preferredApnCursor.getColumnIndex("user"));
						// Example: a user of "ctwap1" gives CTWAP. This prefix test is
						// case-sensitive, unlike the extra-info match below.
						if( !TextUtils.isEmpty(user) && user.startsWith("ctwap")){
							return NETWORK_CTWAP;
						}
					} finally {
						preferredApnCursor.close();
					}
				}
				try {
					if( preferredApnCursor != null && !preferredApnCursor.isClosed() ){
						preferredApnCursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String extraInfo = null, apn = null;
				// The extra info is lowercased so that "CMWAP" and "cmwap" match alike. Only exact
				// names match: "cmwap" gives CMWAP, "uniwap" gives UNIWAP, "uninet" gives CTWAP,
				// and anything else, or null, gives MOBILE.
				extraInfo= networkInfo.getExtraInfo();
				if (extraInfo != null)
					apn = extraInfo.toLowerCase();
				if (apn != null && apn.equals("cmwap"))
					return NETWORK_CMWAP;
				else if (apn != null && apn.equals("uniwap"))
					return NETWORK_UNIWAP;
				else if (apn != null && apn.equals("uninet"))
					return NETWORK_CTWAP;
				else
					return NetUtil.NETWORK_MOBILE;
			}
		} catch (Exception e) {
			return NetUtil.NETWORK_OTHER;
		}
    }
}
