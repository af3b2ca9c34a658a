/*
 * Static Android helpers. They check whether a package is installed, read this app's version code
 * and the telephony device id, and write one object to a private app file with Java serialization
 * and read it back. Writes and reads pair by file name. openFileOutput stores the file under
 * getFilesDir(), which is the folder unSerializableFromFile checks. Failures are printed and
 * swallowed, so callers get false, -1 or null instead of an exception.
 */
package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CtxUtil {
	
	/**
	 * 判断某个应用是否安装
	 * @param ctx
	 * @param pkg
	 * @return
	 */
	public static boolean checkApkExist(Context ctx, String pkg) {
		// A null or empty package name counts as not installed, and the PackageManager is never
		// queried.
		if(TextUtils.isEmpty(pkg)){
			return false;
		}
		ApplicationInfo appInfo = null;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
			// data, so those count as present too.
			appInfo = ctx.getPackageManager()
					.getApplicationInfo(pkg,
							PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		
		if (appInfo == null) {
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public static int getAppVersionCode(Context ctx) {
		// -1 is the fallback when the package lookup throws any Exception or Error.
		int versionCode = -1;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取imei
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		// The empty string is always replaced by whatever TelephonyManager returns, which can be
		// null.
		String imei = "";
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		return imei;
	}

	public static void serializableToFile(Context context, String cacheFile, Object dataList) {
		FileOutputStream outStream = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of this name. The object must be
			// Serializable, or writeObject throws and the error is only printed.
			outStream = context.openFileOutput(cacheFile,Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(outStream);
			oos.writeObject(dataList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even on failure. closeStream ignores null, so it is fine if
			// oos was never created.
			closeStream(outStream);
			closeStream(oos);
		}
	}
	
	public static Object unSerializableFromFile(Context context, String cacheFile) {
		Object retObject = null;
		// Checking that the file exists first means a missing cache returns null without trying
		// openFileInput.
		if (new File(context.getFilesDir(), cacheFile).exists()) {
			FileInputStream inputStream = null;
			ObjectInputStream readStream = null;
			try {
				inputStream = context.openFileInput(cacheFile);
				readStream = new ObjectInputStream(inputStream);
				// The raw object is returned, and the caller must cast it to whatever type
				// serializableToFile wrote.
				retObject = readStream.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeStream(inputStream);
				closeStream(readStream);
			}
		}
		return retObject;
	}
	
	/**
	 * A null-tolerant close that never throws. IOException, other exceptions and errors are all
	 * printed and dropped, so it can be called from finally blocks.
	 */
	public static void closeStream(Closeable inStream) {
		if(inStream==null){
			return ;
		}
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	}
	
}
