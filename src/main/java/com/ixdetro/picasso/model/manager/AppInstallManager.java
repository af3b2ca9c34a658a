package com.ixdetro.picasso.model.manager;

import com.ixdetro.picasso.model.bean.DownloadApkBean;

import java.util.HashMap;

/**
 * Maps the package name of a downloaded apk to the item it came from, so that AppChangeReceiver
 * can match the installed package back to that item.
 */
public class AppInstallManager {

	private static HashMap<String, DownloadApkBean> sInstallingApps = new HashMap<String, DownloadApkBean>();

	public static synchronized void addPkg(String packageName, DownloadApkBean bean) {
		sInstallingApps.put(packageName, bean);
	}

	public static synchronized boolean contains(String packageName) {
		return sInstallingApps.containsKey(packageName);
	}

	/**
	 * Returns null when the package was not added.
	 */
	public static synchronized DownloadApkBean removePkg(String packageName) {
		return sInstallingApps.remove(packageName);
	}
}
