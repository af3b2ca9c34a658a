package com.ixdetro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.LwpUtil;
import com.ixdetro.transferliveapp.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over Context: this app's version and channel, other apps, the launcher, calls and
 * messages, and the MIUI version.
 */
public class CtxUtil {
	private static final String TAG = "CtxUtil";

	/** The manifest meta-data that names the distribution channel. */
	private static final String CHANNEL_META = "UMENG_CHANNEL";

	/**
	 * The newest live wallpaper package format the built-in engine plays, as {major, minor}.
	 */
	private static final int[] ENGINE_VERSION = { 1, 0 };

	public static int getVersionCode(Context context) {
		return com.ixdetro.ad.util.CtxUtil.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return com.ixdetro.ad.util.CtxUtil.getVersionName(context);
	}

	/**
	 * The channel named in the manifest meta-data, or "" when it names none.
	 */
	public static String getUmengChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(CHANNEL_META) != null) {
				return String.valueOf(meta.get(CHANNEL_META));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "getUmengChannel", e.toString());
		}
		return "";
	}

	public static void closeDBCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static boolean checkApkExist(Context context, String packageName) {
		return com.ixdetro.AdvSDK.util.CtxUtil.checkApkExist(context, packageName);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return !TextUtils.isEmpty(packageName) && AppUtil.isInstallApp(context, packageName);
	}

	/**
	 * The package name inside an APK file, or "" when the file is no package.
	 */
	public static String getLocalApkPackageName(Context context, String apkPath) {
		return AppUtil.getApkPackageName(context, apkPath);
	}

	/**
	 * The installed apps that are not part of the system, as package names joined by commas.
	 */
	public static String getCurrentAppPackage(Context context) {
		StringBuilder sb = new StringBuilder();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(info.packageName);
		}
		return sb.toString();
	}

	/**
	 * Every activity that the launcher shows.
	 */
	public static List<ResolveInfo> getAllApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * Starts the app's launcher activity; false when the app has none or is not installed.
	 */
	public static boolean launchAppFormPackage(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "launchAppFormPackage", packageName + " " + e);
			return false;
		}
	}

	/**
	 * Opens the companion live wallpaper app.
	 */
	public static void launchTelraraLW(Context context) {
		AppUtil.launchLiveApp(context);
	}

	/**
	 * Goes to the home screen.
	 */
	public static void launchHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static ResolveInfo resolveHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}

	/**
	 * True when this app is set as the default home screen.
	 */
	public static boolean isMyDefaultLauncher(Context context) {
		ResolveInfo info = resolveHome(context);
		return info != null && info.activityInfo != null
				&& context.getPackageName().equals(info.activityInfo.packageName);
	}

	/**
	 * Opens the settings page of the current default home app, where its default can be cleared;
	 * the home settings (API 21 on) or the settings when no single app is the default.
	 */
	public static void launchDefaultLauncher(Context context) {
		ResolveInfo info = resolveHome(context);
		Intent intent;
		if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", info.activityInfo.packageName, null));
		} else if (Build.VERSION.SDK_INT >= 21) {
			intent = new Intent(Settings.ACTION_HOME_SETTINGS);
		} else {
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens this app's system settings page, where MIUI V5 sets auto start.
	 */
	public static void launchAppAutoRunSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Vibrates for the given time; false when the device cannot vibrate.
	 */
	public static boolean vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) {
			return false;
		}
		vibrator.vibrate(milliseconds);
		return true;
	}

	/**
	 * True when the live wallpaper or locker package in the folder needs a newer engine than
	 * this app has. A folder without a package file needs none.
	 */
	public static boolean checkEngineNeedUpdate(Context context, String path) {
		int[] version = LwpUtil.getVersion(path);
		LogUtil.i(TAG, "checkEngineNeedUpdate", path + " version=" + version[0] + "." + version[1]);
		if (version[0] != ENGINE_VERSION[0]) {
			return version[0] > ENGINE_VERSION[0];
		}
		return version[1] > ENGINE_VERSION[1];
	}

	/**
	 * The missed calls the user has not seen yet; 0 when the call log cannot be read.
	 */
	public static int getMissedCallCount(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
					CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
					new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			LogUtil.e(TAG, "getMissedCallCount", e.toString());
			return 0;
		} finally {
			closeDBCursor(cursor);
		}
	}

	/**
	 * The unread messages in the inbox; 0 when they cannot be read.
	 */
	public static int getUnreadSmsCount(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "_id" },
					"read=?", new String[] { "0" }, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			LogUtil.e(TAG, "getUnreadSmsCount", e.toString());
			return 0;
		} finally {
			closeDBCursor(cursor);
		}
	}

	/**
	 * The dialer; null when none is installed.
	 */
	public static AppItem getDefaultDial(Context context) {
		return resolveApp(context, new Intent(Intent.ACTION_DIAL));
	}

	/**
	 * The default messaging app (API 19 on), else the app that handles smsto:; null when none is
	 * installed.
	 */
	public static AppItem getDefaultSms(Context context) {
		String pkg = Build.VERSION.SDK_INT >= 19 ? Telephony.Sms.getDefaultSmsPackage(context) : null;
		if (!TextUtils.isEmpty(pkg)) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (launch != null) {
				AppItem item = resolveApp(context, launch);
				if (item != null) {
					return item;
				}
			}
		}
		return resolveApp(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
	}

	/**
	 * The screen locker's shortcuts when the user has chosen none: the dialer and the messaging
	 * app, where installed.
	 */
	public static List<AppItem> getDefaultAppItem(Context context) {
		List<AppItem> items = new ArrayList<AppItem>();
		AppItem dial = getDefaultDial(context);
		if (dial != null) {
			items.add(dial);
		}
		AppItem sms = getDefaultSms(context);
		if (sms != null) {
			items.add(sms);
		}
		return items;
	}

	/**
	 * The activity that handles the intent: the default one, or the first candidate when the
	 * user has set no default.
	 */
	private static AppItem resolveApp(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
			List<ResolveInfo> all = pm.queryIntentActivities(intent, 0);
			info = all.isEmpty() ? null : all.get(0);
		}
		if (info == null || info.activityInfo == null) {
			return null;
		}
		AppItem item = new AppItem();
		item.setPkgName(info.activityInfo.packageName);
		item.setActivityName(info.activityInfo.name);
		item.setType(0);
		item.setName(info.activityInfo.loadLabel(pm).toString());
		return item;
	}

	private static String miuiVersion() {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Object value = properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True on MIUI, whose version name is set, e.g. "V9".
	 */
	public static boolean isMIUI() {
		return !TextUtils.isEmpty(miuiVersion());
	}

	public static boolean isMIUIV5() {
		return "V5".equalsIgnoreCase(miuiVersion());
	}

	public static boolean isMIUIV6() {
		return "V6".equalsIgnoreCase(miuiVersion());
	}

	public static boolean isMIUIV8() {
		return "V8".equalsIgnoreCase(miuiVersion());
	}

	public static boolean isMIUIV9() {
		return "V9".equalsIgnoreCase(miuiVersion());
	}
}
