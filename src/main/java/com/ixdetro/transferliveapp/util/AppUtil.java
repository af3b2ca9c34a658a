/*
 * Wraps PackageManager and Intent calls around one live-wallpaper package: it checks whether the
 * package is installed and recent enough, starts its home, preview and detail screens by explicit
 * component name, and hands APK files to the system installer. When a lookup fails, the error is
 * printed and a fallback value is returned instead of an exception: false, -1 or an empty string.
 * launchApp catches its own failures. The preview and detail launchers do not, so a failing
 * startActivity reaches their caller. The version check relies on getAppVersionCode returning -1
 * for a missing package, so one call covers both the absent case and the too-old case.
 */
package com.ixdetro.transferliveapp.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class AppUtil {
	private static final String tag = "AppUtil";

	/**
	 * 启动动态壁纸
	 * 
	 * @param context
	 */
	public static void launchLiveApp(Context context) {
		launchApp(context, "com.telrara.livewallpaper");
	}

	/**
	 * 判断应用是否支持
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean liveIsSupport(Context context) {
		// A missing package yields -1 from getAppVersionCode, so this is false both when the app
		// is absent and when its versionCode is below 92. For example, versionCode 91 gives false
		// and 92 gives true.
		return AppUtil.getAppVersionCode(context, "com.telrara.livewallpaper") >= 92;
	}

	/**
	 * 是否安装动态壁纸
	 * 
	 * @param context
	 * @return
	 */
	public static boolean liveIsInstalled(Context context) {
		return isInstallApp(context, "com.telrara.livewallpaper");
	}

	public static boolean isInstallApp(Context context, String packageName) {
		// getPackageInfo throws for an unknown package. That exception, and any Error, ends in
		// false here instead of propagating.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			return packageInfo != null;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获得版本号
	 * 
	 * @return
	 */
	public static int getAppVersionCode(Context context, String packageName) {
		// -1 is returned whenever the lookup fails, which liveIsSupport reads as below its
		// threshold.
		int version = -1;
		try {
			String pkName = packageName;
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					pkName, 0);
			Log.d(tag, "packageName version=" + pi.versionCode);
			version = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 启动应用
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			
			//通过指定确定的activity启动
			intent = new Intent();
			ComponentName componentName = new ComponentName("com.telrara.livewallpaper", "com.telrara.livewallpaper.AwpHomeActivity");
			intent.setComponent(componentName);

			// NEW_TASK lets this start from a context that is not an Activity. Without it,
			// startActivity throws from such a context, and the catch below would swallow the
			// failure.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 参数为apk文件路径
	 */
	public static boolean installApp(Context ctx, String file_name) {
		try {
			// Empty paths and names not ending in "apk" return false before any file access.
			if (TextUtils.isEmpty(file_name) || !file_name.endsWith("apk")) {
				return false;
			}
			File file = new File(file_name);
			// A file that does not exist falls through to false; only an existing file is passed
			// to the File overload.
			if (file != null && file.exists()) {
				return installApp(ctx, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 参数为apk文件对象
	 */
	public static boolean installApp(Context ctx, File app) {
		try {
			// This MIME type makes ACTION_VIEW resolve to the system package installer. The method
			// returns true once the activity is started, not when installation finishes.
			String INSTALL_CMD = "application/vnd.android.package-archive";
			if (app != null && app.exists()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(app), INSTALL_CMD);
				ctx.startActivity(intent);
				return true;
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getApkPackageName(Context cxt, String filePath) {
		// Stays empty when the archive cannot be parsed, so callers get "" rather than null for an
		// unreadable or non-APK path.
		String packageName = "";
		try {

			PackageManager pm = cxt.getPackageManager();
			// getPackageArchiveInfo reads the manifest of an APK file that need not be installed.
			PackageInfo info = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				packageName = appInfo.packageName; // 得到包名
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	/**
	 * 启动动态壁纸预览
	 * @param context
	 */
	public static void launchLivePreActivity(Context context, String id) {
		// The preview activity reads its content from external
		// storage/telrara/local/ixdetro_livewallaper/<id>.
		String prePath = Environment.getExternalStorageDirectory() .getAbsolutePath() + File.separator 
				+ "telrara" + File.separator 
				+ "local" + File.separator 
				+ "ixdetro_livewallaper" + File.separator 
				+ id;

		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(
				"com.telrara.livewallpaper",
				"com.telrara.livewallpaper.AwpPreviewActivity");
		intent.setComponent(componentName);
		// CLEAR_TOP closes any activities above an existing preview instance in its task, so
		// repeated launches reuse it instead of stacking copies.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The folder path and a debugMode of false are the only data passed to the preview
		// activity.
		intent.putExtra("folderPath", prePath);
		intent.putExtra("debugMode", false);
		context.startActivity(intent);
	}

	/**
	 * 启动锁屏预览界面
	 * 
	 * @param context
	 * @param id 锁屏id
	 */
	public static void launchSlPreActivity(Context context,String id) {
		// Same layout as the live-wallpaper preview path, but under the screenlocker folder. Both
		// hand their folder to the same preview activity.
		String prePath = Environment.getExternalStorageDirectory() .getAbsolutePath() + File.separator 
				+ "telrara" + File.separator 
				+ "local" + File.separator 
				+ "screenlocker" + File.separator 
				+ id;

		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(
				"com.telrara.livewallpaper",
				"com.telrara.livewallpaper.AwpPreviewActivity");
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("folderPath", prePath);
		intent.putExtra("debugMode", false);
		
		context.startActivity(intent);
	}
	
	/**
	 * 启动动态壁纸详情界面
	 * @param context
	 */
	public static void launchLiveDetailActivity(Context context, String id) {
		ComponentName componentName = new ComponentName(
				"com.telrara.livewallpaper",
				"com.telrara.livewallpaper.AwpHomeActivity");
		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Unlike launchApp, which sets only the component, this start also carries a custom
		// action, "type" set to "detail" and the id under "value".
		intent.setAction("com.telrara.livewallpaper.ACTION_PICASSO");
		intent.putExtra("type", "detail");
		intent.putExtra("value", id);
		context.startActivity(intent);
	}

}
