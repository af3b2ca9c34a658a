package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.PrefUtil;

/**
 * Keeps the VIP state that the server last reported for the logged-in user, so that it is known
 * without a request (the splash skips its ad for a VIP). Nothing stored means "not VIP".
 */
public class VipManager {

	private static final String KEY_IS_VIP = "vip_is_vip";
	private static final String KEY_VIP_END_TIME = "vip_end_time";

	/**
	 * Stores the state from the server; vipEndTime is in ms, 0 when the server gave none. A logout or
	 * a user without VIP stores false.
	 */
	public static void saveVipInfo(Context context, boolean isVip, long vipEndTime) {
		PrefUtil.putBoolean(context, KEY_IS_VIP, isVip);
		PrefUtil.putLong(context, KEY_VIP_END_TIME, vipEndTime);
	}

	/**
	 * As above, with the end time as text (see parseTime); "" for none.
	 */
	public static void saveVipInfo(Context context, boolean isVip, String vipEndTime) {
		saveVipInfo(context, isVip, parseTime(vipEndTime));
	}

	/**
	 * True when the stored state is VIP and its end time, if one was given, has not passed.
	 */
	public static boolean isVipLocal(Context context) {
		if (!PrefUtil.getBoolean(context, KEY_IS_VIP, false)) {
			return false;
		}
		long endTime = PrefUtil.getLong(context, KEY_VIP_END_TIME, 0);
		return endTime <= 0 || System.currentTimeMillis() <= endTime;
	}

	/**
	 * Puts the stored state back on the logged-in user, for when the server could not be asked.
	 */
	public static void setVipInfoLocal(Context context) {
		UserBean user = UserUtil.getInstance().getUser();
		if (user != null) {
			user.isVip = isVipLocal(context);
			user.vipEndTime = PrefUtil.getLong(context, KEY_VIP_END_TIME, 0);
		}
	}

	/**
	 * The end time in ms written as digits; 0 (no end time known) when empty or not a number.
	 */
	private static long parseTime(String time) {
		if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
			return 0;
		}
		return Long.parseLong(time);
	}
}
