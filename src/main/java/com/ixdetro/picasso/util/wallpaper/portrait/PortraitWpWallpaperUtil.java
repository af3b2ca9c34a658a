package com.ixdetro.picasso.util.wallpaper.portrait;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.DeviceUtil;

import java.io.File;

/**
 * Where saved portrait wallpapers live: one id.jpg per wallpaper in the portrait folder of the
 * primary storage, or of the removable storage when the setting asks for it.
 */
public class PortraitWpWallpaperUtil {

	private PortraitWpWallpaperUtil() {
	}

	/**
	 * Whether the portrait wallpaper of this id is saved on either storage.
	 */
	public static boolean wpExists(Context context, String wpid) {
		if (new File(getPortraitWpLocalPath(wpid)).exists()) {
			return true;
		}
		String exWpPath = getPortraitWpExLocalPath(context, wpid);
		return !TextUtils.isEmpty(exWpPath) && new File(exWpPath).exists();
	}

	/**
	 * The path a portrait wallpaper of this id is saved to; its folder is made if missing.
	 */
	public static String getPortraitWpPath(Context context, String wpid) {
		if (WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context)) {
			String exWpPath = getPortraitWpExLocalPath(context, wpid);
			if (!TextUtils.isEmpty(exWpPath)) {
				return exWpPath;
			}
		}
		return getPortraitWpLocalPath(wpid);
	}

	/**
	 * Where a portrait wallpaper of this id is downloaded to before it is complete; the same
	 * folder as the wallpapers' partial downloads.
	 */
	public static String getLocalPortraitWpTempPath(Context context, String wpid) {
		return WpWallpaperUtil.getLocalWpTempPath(context, wpid);
	}

	private static String getPortraitWpLocalPath(String wpid) {
		return pathIn(Const.Dir.getLocalProtraitWp(), wpid);
	}

	/** "" when there is no removable storage. */
	private static String getPortraitWpExLocalPath(Context context, String wpid) {
		String dir = Const.Dir.getExteranlLocalPortraitWp(context);
		if (TextUtils.isEmpty(dir)) {
			return "";
		}
		return pathIn(dir, wpid);
	}

	private static String pathIn(String dir, String wpid) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir + File.separator + wpid + ".jpg";
	}
}
