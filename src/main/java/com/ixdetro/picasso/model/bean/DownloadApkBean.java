/*
 * Base for downloadable APK items. Subclasses supply the target file through getApkFile,
 * startNotification posts a download progress notification, and install hands that same file to
 * AppInstallUtil. nManager and mNotifyId must be set before startNotification, which notifies
 * through nManager and uses the id for both the notification and its delete intent.
 */
package com.ixdetro.picasso.model.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public abstract class DownloadApkBean extends ItemBean {
	private static final long serialVersionUID = 7708709121358443158L;

	public String name;
	public String apkURL;
	public int mNotifyId;
	public String installType;
	public boolean isInstalled = false;
	
	public NotificationManager nManager;
	public Notification notification;
	public DownloadingBoardcast mDownloadingReceiver;
	
	public abstract File getApkFile() ;
	// start to notification
	public void startNotification(Context context,Class<?> turnClass){
		Intent intent = new Intent();
		if(turnClass != null)
			intent.setClass(context, turnClass);
		// With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one pending intent and
		// replace its extras instead of creating a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(
				R.drawable.ic_launcher, 
				context.getString(R.string.start_download), 
				System.currentTimeMillis());
		notification.contentIntent = contentIntent;
		notification.deleteIntent = DownloadingBoardcast.getDeletePendingIntent(context, mNotifyId);
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		// The determinate progress bar starts at 1 out of a maximum of 100.
		notification.contentView.setProgressBar(R.id.sync_pb, 100, 1, false);
		notification.contentView.setTextViewText(R.id.sync_text, name);
		nManager.notify(mNotifyId,notification);
	}
	public void install(Context context) {
		AppInstallUtil.appInstall(context, getApkFile());
	}
	
}
