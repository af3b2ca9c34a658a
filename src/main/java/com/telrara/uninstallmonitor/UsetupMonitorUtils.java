package com.telrara.uninstallmonitor;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UsetupMonitorUtils {

	/**
	 * Appends four Base64 values under fixed parameter names, in this order: id, version, install
	 * time, account. account and the version name must not be null.
	 */
	private static String createUninstallURLSuffix(Context context, String url, String account) {
		String imei = UninstallUtil.getIMEI(context);

		String versionName = UninstallUtil.getVersionName(context);
		String installTime = UninstallUtil.getInstallTime(context);

		String encrImei = EncryptUtil.encryptBase64(imei);
		String encrVersionName = EncryptUtil.encryptBase64(versionName);
		String encrInstallTime = EncryptUtil.encryptBase64(installTime);
		String encrAccount = EncryptUtil.encryptBase64(account);

		StringBuilder res = new StringBuilder();
		res.append(url).append("?w_0bcf=").append(encrImei).append("&w_c692=").append(encrVersionName).append("&w_49fb=").append(encrInstallTime)
				.append("&w_fbe7=").append(encrAccount);
		return res.toString();
	}

	/**
	 * Reflection returns the current user's serial number. It returns null when there is no user
	 * service. If reflection fails, it falls back to context.toString(), which is not numeric.
	 */
	private static String getUserSerial(Context context) {

		String def = context.toString();
		Object userManager = context.getSystemService(Context.USER_SERVICE);
		if (userManager == null)
			return null;
		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class[0]);
			// The receiver is ignored for a static method.
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, new Object[0]);
			Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
			long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
			return String.valueOf(userSerial);
		} catch (NoSuchMethodException e) {
			Log.w(def, "");
		} catch (IllegalArgumentException e) {
			Log.w(def, e == null ? "" : e.getMessage());
		} catch (IllegalAccessException e) {
			Log.w(def, e == null ? "" : e.getMessage());
		} catch (InvocationTargetException e) {
			Log.w(def, e == null ? "" : e.getMessage());
		} catch (Exception e) {
			Log.w(def, e == null ? "" : e.getMessage());
		}
		return def;
	}

	public static void startMonitor(Context context, final String urlPrefix, String URL_ANDROID, String account, String userName, String PsiTrackURL) {
		try {
			String dataDir = "/data/data/" + context.getPackageName();
			// The leading "." makes this path relative.
			String path_SO = "." + dataDir + "/lib/libsysecevent_pro.so";
			String monitor_ext_param = createUninstallURLSuffix(context, URL_ANDROID, account);
			String monitor_user_serial = getUserSerial(context);
			// dataDir is passed twice, and the SDK level is passed as a string.
			NativeApi.registerUninstallMonitor(urlPrefix, path_SO, dataDir, dataDir, monitor_ext_param, monitor_user_serial, Build.VERSION.SDK_INT + "",
					userName, PsiTrackURL);
		} catch (Exception e) {
			Log.w("utils", e == null ? null : e.getMessage());
		} catch (Error e) {
			Log.w("utils", e == null ? null : e.getMessage());
		}

	}
}
