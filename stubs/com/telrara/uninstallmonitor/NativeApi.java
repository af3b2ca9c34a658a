package com.telrara.uninstallmonitor;

import android.util.Log;

/**
 * Stand-in for the uninstall monitor's native interface. The native watcher process (which would
 * open a web page once the app is removed) is not built here: registering only logs the request,
 * with every value it was handed.
 */
public class NativeApi {
	private static final String TAG = "NativeApi";

	public static void registerUninstallMonitor(String urlPrefix, String soPath, String dataDir, String watchDir,
			String extParam, String userSerial, String sdkVersion, String userName, String trackUrl) {
		Log.i(TAG, "uninstall monitor not available; url " + urlPrefix + " so " + soPath + " data " + dataDir
				+ " dir " + watchDir + " ext " + extParam + " serial " + userSerial + " sdk " + sdkVersion
				+ " pid " + userName + " log " + trackUrl);
	}
}
