package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;

/**
 * The app's online parameters, read from the "params" of the ad server's online config. The first
 * call starts loading that config, so a value set on the server takes effect once it arrived, and
 * from the cached copy on later launches.
 */
public class UmengOnlineUtil {

	/**
	 * Null when the parameter is not set or no config is known yet.
	 */
	public static String getConfigParam(Context context, String key) {
		IxdetroOnlineConfig.init(context);
		return IxdetroOnlineConfig.getParam(key);
	}

	/**
	 * Whether the VIP offer (removing ads) is open: parameter open_vip is "true", in any case.
	 */
	public static boolean isOpenVip(Context context) {
		return "true".equalsIgnoreCase(getConfigParam(context, "open_vip"));
	}
}
