package com.ixdetro.picasso.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.LogUtil;

/**
 * Hears the dismissal of an install reminder (CheckLocalUnInstallAppTask) and frees its entry in
 * ApkDownUtil.mDownloadingApps, so a later check may remind of that apk again. The apk stays.
 */
public class InstallAppBoardcast extends BroadcastReceiver {
	private static final String tag = InstallAppBoardcast.class.getSimpleName();

	private static final String ACTION_DELETE = "com.ixdetro.picasso.download.InstallAppBoardcast.DELETE";

	public static InstallAppBoardcast regester(Context context) {
		InstallAppBoardcast receiver = new InstallAppBoardcast();
		context.registerReceiver(receiver, new IntentFilter(ACTION_DELETE));
		return receiver;
	}

	public static void unregester(Context context, InstallAppBoardcast receiver) {
		if (receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// already unregistered
			e.printStackTrace();
		}
	}

	/**
	 * Carries the same extras as the reminder's install intent: appName, apkPath and notifyId.
	 */
	public static PendingIntent getDeletePendingIntent(Context context, String appName,
			String apkPath, int notifyId) {
		Intent intent = new Intent(ACTION_DELETE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("appName", appName);
		intent.putExtra("apkPath", apkPath);
		intent.putExtra("notifyId", notifyId);
		return PendingIntent.getBroadcast(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION_DELETE.equals(intent.getAction())) {
			return;
		}
		String appName = intent.getStringExtra("appName");
		LogUtil.i(tag, "reminder deleted, appName = " + appName + ", apkPath = "
				+ intent.getStringExtra("apkPath"));
		if (appName != null) {
			ApkDownUtil.mDownloadingApps.remove(appName);
		}
	}
}
