package com.ixdetro.picasso;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * App-wide constants: storage folders, server addresses, build flags, tab and type names.
 */
public class Const {

	/**
	 * Folders under the app folder on external storage ("telrara", the folder the companion live
	 * wallpaper app also reads from). Path constants carry no trailing separator.
	 */
	public static class Dir {
		private static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
		public static final String APP = SDCARD + File.separator + "telrara";

		/** Downloaded content, one folder per kind; the companion app reads live and locker packages here. */
		public static final String LOCAL = APP + File.separator + "local";
		public static final String LOCAL_LW = LOCAL + File.separator + "ixdetro_livewallaper";
		public static final String LOCAL_SL = LOCAL + File.separator + "screenlocker";
		public static final String LOCAL_STATIC_SL = LOCAL + File.separator + "staticlocker";
		public static final String LOCAL_LWT = LOCAL + File.separator + "thirdlive";
		/** Downloaded video wallpapers, one file per item; LwVideoLiveWallpaper plays them from here. */
		public static final String LOCAL_VW = LOCAL + File.separator + "videowallpaper";
		public static final String LOCAL_RT = LOCAL + File.separator + "ringtone";
		public static final String LOCAL_AVATAR = LOCAL + File.separator + "avatar";
		public static final String LOCAL_SPLASH = LOCAL + File.separator + "splash";
		public static final String LOCAL_APK = APP + File.separator + "apk";
		public static final String LOCAL_SCORE_APK = APP + File.separator + "scoreapk";

		/** Format strings with one placeholder for the app id. */
		public static final String AD_APK_PATH = LOCAL_APK + File.separator + "%s.apk";
		public static final String SCORE_APK_PATH = LOCAL_SCORE_APK + File.separator + "%s.apk";

		/** Partial downloads and scratch files. */
		public static final String TEMP = APP + File.separator + "temp";
		public static final String TEMP_LW = TEMP + File.separator + "livewallpaper";
		public static final String TEMP_SL = TEMP + File.separator + "screenlocker";
		public static final String TEMP_RT = TEMP + File.separator + "ringtone";
		public static final String TEMP_WP_PREVIEW = TEMP + File.separator + "preview";

		/** Static screen locker: the themes copied from assets and their backgrounds. */
		public static final String SL_STATIC_DIR = APP + File.separator + "locker";
		public static final String SL_STATIC_BG_DIR = SL_STATIC_DIR + File.separator + "theme";

		public static final String CACHE = APP + File.separator + "cache";
		public static final String DB_DIR = APP + File.separator + "db";
		public static final String WIDGET = APP + File.separator + "widget";
		public static final String UID_DATA_PATH = APP + File.separator + ".uid";

		private static final String WALLPAPER = "wallpaper";
		private static final String PORTRAIT = "portrait";

		/** Saved wallpapers on the primary storage. */
		public static String getLocalWp() {
			return APP + File.separator + WALLPAPER;
		}

		public static String getLocalProtraitWp() {
			return APP + File.separator + PORTRAIT;
		}

		/** The portrait folder under its other name. */
		public static String getLocalVerticalWp() {
			return getLocalProtraitWp();
		}

		public static String getLocalTempWp() {
			return TEMP + File.separator + WALLPAPER;
		}

		public static String getLocalPreTempPath() {
			return TEMP_WP_PREVIEW;
		}

		/** Saved wallpapers on the removable storage, or "" when there is none. */
		public static String getExteranlLocalWp(Context context) {
			return getExternalPath(context, WALLPAPER);
		}

		public static String getExteranlLocalPortraitWp(Context context) {
			return getExternalPath(context, PORTRAIT);
		}

		public static String getExternalLocalTempWp(Context context) {
			return getExternalPath(context, "temp" + File.separator + WALLPAPER);
		}

		public static String getExternalLocalPreviewTempPath(Context context) {
			return getExternalPath(context, "temp" + File.separator + "preview");
		}

		/**
		 * A folder in the app's own directory on the second (removable) storage volume, which is
		 * writable without extra permission. "" when the device has no second volume.
		 */
		private static String getExternalPath(Context context, String sub) {
			if (context == null) {
				return "";
			}
			File[] dirs = context.getExternalFilesDirs(null);
			if (dirs == null || dirs.length < 2 || dirs[1] == null) {
				return "";
			}
			return dirs[1].getAbsolutePath() + File.separator + sub;
		}
	}

	/**
	 * Server addresses. Every host goes through {@link #host(String)}, so that setting the system
	 * property wallpaper.server points them all at another server.
	 */
	public static class URL {
		private static final String SERVER_PROPERTY = "wallpaper.server";

		public static final String HOST_MAIN = host("http://api.wallpaper.example/v1");
		public static final String HOST_MAIN_V2 = host("http://api.wallpaper.example/v2");
		public static final String HOST_MAIN_V3 = host("http://api.wallpaper.example/v3");
		public static final String APP_UPDATE = HOST_MAIN + "/upgrade";
		/** These two end where the channel value is appended. */
		public static final String SPLASH_URL = HOST_MAIN + "/push/splash?channel=";
		public static final String DIYTAB_URL = HOST_MAIN + "/push/diytab?channel=";

		public static class Wp {
			/** Wallpapers of several categories at once (cids=1,3), for the one-key change. */
			public static final String IMG_LIST_CATE_BATCH = HOST_MAIN + "/wallpaper/category/batch";
		}

		/**
		 * With the property wallpaper.server set (e.g. http://127.0.0.1:8123), scheme://h/p?q
		 * becomes &lt;server&gt;/h/p?q; otherwise url is returned as it is.
		 */
		public static String host(String url) {
			String server = System.getProperty(SERVER_PROPERTY);
			if (server == null || server.length() == 0 || url == null) {
				return url;
			}
			int start = url.indexOf("://");
			if (start < 0) {
				return url;
			}
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			return server + "/" + url.substring(start + 3);
		}
	}

	/** Build flags and fixed parameters. */
	public static class PARAMS {
		public static final boolean DEBUG = false;
		/** Whether ads are shown; pages without ads switch it off. */
		public static boolean HAS_AD = true;
		/** Whether this is a VIP build. */
		public static boolean IS_VIP = false;
		/** Width over height of a subject cover. */
		public static final float SUBJECT_COVER_ASPECTRATIO = 2.0F;
	}

	/** Tab names in inneropen://tab/&lt;type&gt;/&lt;name&gt; links. */
	public static class Tab {
		public static final String CATEGORY = "category";
		public static final String NEW = "new";
		public static final String HOT = "hot";
		public static final String RECOMMEND = "recommend";
		public static final String SUBJECT = "subject";
		public static final String ALBUM = "album";
	}

	/** Operation results; the failures are the numbers after SUCC (257 sdcard, 258 network, ...). */
	public static class OP {
		public static final int SUCC = 256;
	}

	/** Resource kinds as the server names them (source_type). */
	public static class Type {
		public static final String WALLPAPER = "wallpaper";
		public static final String LIVEPAPER = "livewallpaper";
		public static final String SCREENLOCK = "screenlocker";
		public static final String RING = "ringtone";
	}

	/** The cropped image that is set as lock-screen wallpaper. */
	public static class LOCK {
		public static final String TEMP_LOCK_DIR = Dir.TEMP + File.separator + "lock";
		public static final String TEMP_LOCK_FILE = TEMP_LOCK_DIR + File.separator + "lock.jpg";
	}

	public static class Web {
		/** A command in a web page link's fragment: #t&lt;n&gt; or #t&lt;n&gt;:a,b,... */
		public static final Pattern CMD_PATTERN = Pattern.compile("#t\\d+(:[^#]*)?");
	}

	public static class SHARE {
		public static final String SCREEN_SHOT_PATH = Dir.TEMP + File.separator + "screenshot.jpg";
	}

	public static class DOWNLOAD {
		public static final String INTENT_SERVICE = "com.ixdetro.picasso.download.DownloadService";
	}
}
