package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The screen locker's settings and the state it keeps between lock screens, in one preference file.
 */
public class SlPrefs {
	private static final String NAME = "screenlocker";

	/** The kinds of unlock password: none, a pattern, four digits. */
	public static final int PWD_NONE = 0;
	public static final int PWD_PATTERN = 1;
	public static final int PWD_NUMBER = 2;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}

	public static boolean isLockerEnabled(Context context) {
		return prefs(context).getBoolean("locker_enabled", false);
	}

	public static void setLockerEnabled(Context context, boolean enabled) {
		put(context, "locker_enabled", enabled);
	}

	/** 0: a dynamic theme, 1: a static wallpaper. */
	public static void setApplyType(Context context, int type) {
		put(context, "apply_type", type);
	}

	public static void setStaticSlWpOpen(Context context, boolean open) {
		put(context, "static_wp_open", open);
	}

	public static void setManualChange(Context context, boolean manual) {
		put(context, "manual_change", manual);
	}

	public static boolean isSmsReviewEnabled(Context context) {
		return prefs(context).getBoolean("sms_review", false);
	}

	public static int getMissedCall(Context context) {
		return prefs(context).getInt("missed_call", 0);
	}

	public static void setMissedCall(Context context, int count) {
		put(context, "missed_call", count);
	}

	public static int getUnReadMsg(Context context) {
		return prefs(context).getInt("unread_msg", 0);
	}

	public static void setUnReadMsg(Context context, int count) {
		put(context, "unread_msg", count);
	}

	public static long getLocationLastTime(Context context) {
		return prefs(context).getLong("location_last_time", 0);
	}

	public static void setLocationLastTime(Context context, long time) {
		put(context, "location_last_time", time);
	}

	public static String getWeatherTemp(Context context) {
		return prefs(context).getString("weather_temp", null);
	}

	public static void setWeatherTemp(Context context, String temp) {
		put(context, "weather_temp", temp);
	}

	public static String getWeatherStatus(Context context) {
		return prefs(context).getString("weather_status", null);
	}

	public static void setWeatherStatus(Context context, String status) {
		put(context, "weather_status", status);
	}

	/** The shortcut tools as a JSON array, as SlToolAppBean writes them. */
	public static String getToolApp(Context context) {
		return prefs(context).getString("tool_app", null);
	}

	public static void setToolApp(Context context, String json) {
		put(context, "tool_app", json);
	}

	/** The packages whose notifications the lock screen shows, as a JSON array. */
	public static String getNotificationPkgList(Context context) {
		return prefs(context).getString("notification_pkgs", null);
	}

	public static void setNotificationPkgList(Context context, String json) {
		put(context, "notification_pkgs", json);
	}

	public static void setChooseDesktopPkgName(Context context, String pkgName) {
		put(context, "desktop_pkg", pkgName);
	}

	public static void setChooseDesktopActivityName(Context context, String activityName) {
		put(context, "desktop_activity", activityName);
	}

	public static void setChooseDesktopCName(Context context, String name) {
		put(context, "desktop_cname", name);
	}

	public static void setSlLauncherNotJumpToSystemLauncher(Context context, boolean notJump) {
		put(context, "launcher_not_jump", notJump);
	}

	public static void setSlDisableHomeAtFirstUnlockGuide(Context context, boolean disable) {
		put(context, "disable_home_first_unlock_guide", disable);
	}

	/** 0: a dynamic theme, 1: a static wallpaper. */
	public static int getApplyType(Context context) {
		return prefs(context).getInt("apply_type", 0);
	}

	public static void setSmsReviewEnabled(Context context, boolean enabled) {
		put(context, "sms_review", enabled);
	}

	/** The kind of password that unlocks the screen: one of the PWD_ constants. */
	public static int getPwdType(Context context) {
		return prefs(context).getInt("pwd_type", PWD_NONE);
	}

	public static void setPwdType(Context context, int type) {
		put(context, "pwd_type", type);
	}

	/** The pattern's point indexes or the four digits, as the unlock views report them. */
	public static String getPwd(Context context) {
		return prefs(context).getString("pwd", null);
	}

	public static void setPwd(Context context, String pwd) {
		put(context, "pwd", pwd);
	}

	/** True until the engine has loaded the newly applied dynamic theme on a surface. */
	public static boolean isFirstSurfaceChanged(Context context) {
		return prefs(context).getBoolean("first_surface_changed", true);
	}

	public static void setFirstSurfaceChanged(Context context, boolean changed) {
		put(context, "first_surface_changed", changed);
	}

	/** Set when the static background changed and the engine's texture of it must be read again. */
	public static void setNeedCheckTexture(Context context, boolean need) {
		put(context, "need_check_texture", need);
	}

	/** The lock screen's app shortcuts as a JSON array, as AppItem writes them. */
	public static String getShortcutApps(Context context) {
		return prefs(context).getString("shortcut_apps", null);
	}

	public static void setShortcutApps(Context context, String json) {
		put(context, "shortcut_apps", json);
	}

	public static String getChooseDesktopPkgName(Context context) {
		return prefs(context).getString("desktop_pkg", null);
	}

	public static String getChooseDesktopActivityName(Context context) {
		return prefs(context).getString("desktop_activity", null);
	}

	/** Set while the home chooser is shown from the setup, so picking this app's home goes back there. */
	public static boolean isSlLauncherNotJumpToSystemLauncher(Context context) {
		return prefs(context).getBoolean("launcher_not_jump", false);
	}
}
