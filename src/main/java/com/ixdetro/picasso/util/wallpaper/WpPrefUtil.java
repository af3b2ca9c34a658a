package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

/**
 * The wallpaper settings kept in the app's preferences. com.ixdetro.picasso.util.WpPrefUtil
 * reaches the same settings under its older package.
 */
public class WpPrefUtil {

	private static final String KEY_DOWNLOAD_TO_EX_STORAGE = "wp_download_to_ex_storage";
	private static final String KEY_SHOW_TIME_RANK = "wp_show_time_rank";

	protected WpPrefUtil() {
	}

	/**
	 * Whether saved wallpapers go to the removable storage rather than the primary one; off by
	 * default.
	 */
	public static boolean isDownloadToExStorage(Context context) {
		return PrefUtil.getBoolean(context, KEY_DOWNLOAD_TO_EX_STORAGE, false);
	}

	public static void setDownloadToExStorage(Context context, boolean toExStorage) {
		PrefUtil.putBoolean(context, KEY_DOWNLOAD_TO_EX_STORAGE, toExStorage);
	}

	/**
	 * Whether the wallpaper lists show each item's age and rank.
	 */
	public static boolean showTimeRank(Context context, boolean defValue) {
		return PrefUtil.getBoolean(context, KEY_SHOW_TIME_RANK, defValue);
	}
}
