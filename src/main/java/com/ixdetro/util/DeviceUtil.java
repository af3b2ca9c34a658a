package com.ixdetro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Screen sizes, storage state and device identity.
 */
public class DeviceUtil {
	private static final String TAG = "DeviceUtil";

	private static final String KEY_UNIQUE_ID = "device_unique_id";

	/** The ANDROID_ID that many devices of one old model share, so it identifies nothing. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static String sUniqueID;

	public static int dip2px(Context context, float dip) {
		return (int) (dip * getDisplayDensity(context) + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / getDisplayDensity(context) + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float getDisplayDensity(Context context) {
		return getDisplayMetrics(context).density;
	}

	/**
	 * Width of the area apps draw in, without system decorations.
	 */
	public static int getDisplayW(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * Height of the area apps draw in, without the navigation bar.
	 */
	public static int getDisplayH(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 17) {
			display.getRealMetrics(metrics);
		} else {
			display.getMetrics(metrics);
		}
		return metrics;
	}

	/**
	 * Full width of the screen, system bars included (before API 17, without the navigation bar).
	 */
	public static int getRealDisplayW(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	/**
	 * Full height of the screen, system bars included.
	 */
	public static int getRealDisplayH(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	/**
	 * The height a wallpaper must have to cover the whole screen: the longer side of the real
	 * screen, whatever the current orientation.
	 */
	public static int getDpiHeight(Context context) {
		DisplayMetrics metrics = getRealMetrics(context);
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The system's status bar height, or 0 when the system names none.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * An id for this installation of the app on this device, kept in the preferences once made:
	 * the MD5 of ANDROID_ID, or of a random UUID where ANDROID_ID is missing or shared.
	 */
	public static synchronized String getUniqueID(Context context) {
		if (sUniqueID != null) {
			return sUniqueID;
		}
		String id = PrefUtil.getString(context, KEY_UNIQUE_ID, null);
		if (TextUtils.isEmpty(id)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidId) || SHARED_ANDROID_ID.equals(androidId)) {
				androidId = UUID.randomUUID().toString();
			}
			id = md5(androidId);
			PrefUtil.putString(context, KEY_UNIQUE_ID, id);
		}
		sUniqueID = id;
		return id;
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(TAG, "md5", e.toString());
			return text;
		}
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the external storage; 0 when it cannot be read.
	 */
	public static long getAvailableSpace() {
		return com.ixdetro.transferliveapp.util.DeviceUtil.getAvailableSpace();
	}

	/**
	 * True when the external storage is mounted and has more than the given number of bytes free.
	 */
	public static boolean hasEnoughSpace(long bytes) {
		return isSDCardMounted() && getAvailableSpace() > bytes;
	}

	/**
	 * True when a second, removable storage (an SD card beside the built-in storage) is mounted;
	 * the system lists such storages from API 19 on, and an unmounted one as null.
	 */
	public static boolean hasExternalStorage(Context context) {
		if (Build.VERSION.SDK_INT < 19) {
			return false;
		}
		File[] dirs = context.getExternalFilesDirs(null);
		return dirs != null && dirs.length >= 2 && dirs[1] != null;
	}

	/**
	 * True when the app itself is installed on external storage.
	 */
	public static boolean isAppInstallSdcard(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	/**
	 * Runs the system ping against the host and returns its output; "" when it cannot run.
	 * Blocks until ping ends, so call it off the main thread.
	 */
	public static String ping(String host, int count) {
		StringBuilder out = new StringBuilder();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "ping", "-c", String.valueOf(count), "-w", String.valueOf(count * 5), host });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				out.append(line).append('\n');
			}
			reader.close();
			process.waitFor();
		} catch (Exception e) {
			LogUtil.e(TAG, "ping", e.toString());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return out.toString();
	}

	/**
	 * The addresses the host name resolves to; empty when it does not resolve. Does a DNS lookup,
	 * so call it off the main thread.
	 */
	public static List<String> getDomainAddresss(String host) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(host)) {
			return list;
		}
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				list.add(address.getHostAddress());
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getDomainAddresss", e.toString());
		}
		return list;
	}
}
