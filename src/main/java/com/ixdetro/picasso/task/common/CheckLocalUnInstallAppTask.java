/*
 * Scans the local APK directory in the background, deletes APKs whose package is already
 * installed, and collects the rest in a static list. onPostExecute then posts an install-reminder
 * notification for each collected file. Each notification is keyed by app name in
 * ApkDownUtil.mDownloadingApps, so an app already in that map gets no second notification. One
 * InstallAppBoardcast is registered the first time a notification is posted and is shared by all
 * of them. onDestory unregisters it, cancels every tracked notification id and clears the map.
 */
package com.ixdetro.picasso.task.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.InstallAppBoardcast;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.ApkSelectActivity;
import com.ixdetro.picasso.view.InstallAppActivity;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckLocalUnInstallAppTask extends AsyncTaskNew<Void, Void, Void>{
	private Context context;
	/**
	 * Static, so results are shared across instances. scanLocalApk clears it before scanning, and
	 * checkLocalNotInstall clears it after posting.
	 */
	private static List<String> unInstallAppFileList = new ArrayList<String>();
	/**
	 * null means no receiver is registered. It is set by startInstallNotification and reset by
	 * onDestory.
	 */
	private static InstallAppBoardcast InstallAppDb;
	public CheckLocalUnInstallAppTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Both Exceptions and Errors from scanning are only printed, so onPostExecute still
			// runs with whatever was collected before the failure.
			scanLocalApk();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return null;
	}

	private void scanLocalApk() {
		File localAppFile = new File(
				Const.Dir.LOCAL_APK);
		if (localAppFile.isDirectory()) {
			unInstallAppFileList.clear();
			File[] appArray = localAppFile.listFiles();
			if (appArray != null) {
				for (int i = 0; i < appArray.length; i++) {
					// Partial downloads carry the ".temp" suffix used by the download task and are
					// skipped. Files whose package name cannot be read are neither listed nor
					// deleted.
					if (appArray[i].getAbsolutePath().endsWith(".temp")) {
						continue;
					}
					String packageName = CtxUtil
							.getLocalApkPackageName(context,
									appArray[i]
											.getAbsolutePath());
					if (!TextUtils.isEmpty(packageName)) {
						boolean flag = CtxUtil
								.checkApkExist(context,
										packageName);
						// Only the presence of the package name is checked, and an installed one
						// makes the file obsolete.
						if (flag) {
							// already installed, skip installing
							appArray[i].delete();
						} else {
							unInstallAppFileList.add(appArray[i]
									.getAbsolutePath());
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			checkLocalNotInstall(context);
		}catch(Exception e){
			CrashlyticsUtil.logException(e);
		}
	}

	public static void checkLocalNotInstall(Context context) {
		// Passing i*2 gives each file two PendingIntent request codes: i*2 for install and i*2+1
		// for the cancel button. For example, file 1 uses 2 and 3, so no two files' PendingIntents
		// replace each other under FLAG_UPDATE_CURRENT.
		for (int i =0; i<unInstallAppFileList.size();i++) {
			String installAppPath = unInstallAppFileList.get(i);
			ApkInfo apkinfo = getAppInfo(context, installAppPath);
			startInstallNotification(context, apkinfo, installAppPath, i * 2);
		}
		unInstallAppFileList.clear();
	}

	public static void startInstallNotification(Context context,
			ApkInfo apkinfo, String apkPath, int index) {
		String appName = apkinfo.appName;
		// An app name already tracked returns without posting, which keeps one reminder per app.
		if(ApkDownUtil.mDownloadingApps.get(appName) == null){
			int mNotifyId = ApkDownUtil.generateSoleId();
			// Recording the id before posting is what lets onDestory cancel this notification
			// later.
			ApkDownUtil.mDownloadingApps.put(appName, mNotifyId);
			Intent intent = new Intent();
					intent.setClass(context, InstallAppActivity.class);
					intent.putExtra("apkPath", apkPath);
					intent.putExtra("appName", appName);
					intent.putExtra("notifyId", mNotifyId);
					PendingIntent pi = PendingIntent.getActivity(context, index,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = new Notification(R.drawable.ic_launcher,
							context.getString(R.string.app_install_title), System.currentTimeMillis());
					notification.contentIntent = pi;
					notification.deleteIntent = InstallAppBoardcast.getDeletePendingIntent(context, appName, apkPath, mNotifyId);
					if (InstallAppDb == null) {
						InstallAppDb = InstallAppBoardcast.regester(context.getApplicationContext());
					}
					// FLAG_AUTO_CANCEL makes tapping the notification body remove it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = new RemoteViews(context
							.getPackageName(), R.layout.install_notification_layout);
					notification.contentView.setTextViewText(
							R.id.notification_text,
							"\""+appName+"\"" + context.getString(R.string.app_install_tip));
					notification.contentView.setImageViewBitmap(R.id.notification_icon, apkinfo.appIcon);
					// From API 11 the layout's install button reuses the InstallAppActivity
					// intent, and the cancel button opens ApkSelectActivity with the same extras.
					// Older versions hide the button row, leaving only a tap on the notification
					// body.
					if (VerUtil.sdkSupport(11)) {
						notification.contentView.setOnClickPendingIntent(R.id.app_install, pi);
						intent = new Intent(context, ApkSelectActivity.class);
						intent.putExtra("notifyId", mNotifyId);
						intent.putExtra("appName", appName);
						intent.putExtra("apkPath", apkPath);
						pi = PendingIntent.getActivity(context, index + 1,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentView.setOnClickPendingIntent(R.id.app_cancel_install, pi);
					} else {
						notification.contentView.setViewVisibility(R.id.app_btn,
								View.GONE);
					}
					NotificationManager nManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nManager.notify(mNotifyId, notification);
					AnalysisUtil.eventHasEventURL("apk_install_notification_show", appName);
					MobclickAgent.onEvent(context, "apk_install_notification_show");;
		}
	}
	
	/**
	 * Does nothing unless the receiver is registered. When it is, every id in
	 * ApkDownUtil.mDownloadingApps is cancelled, and then the map is cleared.
	 */
	public static void onDestory(Context context){
		try{
			if(InstallAppDb != null){
				InstallAppBoardcast.unregester(context.getApplicationContext(), InstallAppDb);
				InstallAppDb = null;
				NotificationManager nManager;
				nManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				for(int key : ApkDownUtil.mDownloadingApps.values()){
					nManager.cancel(key);
				}
				ApkDownUtil.mDownloadingApps.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the label and icon from the archive without installing it. Setting sourceDir and
	 * publicSourceDir to the path lets loadLabel and loadIcon read that file's resources. The icon
	 * is scaled to 70dp square. If the icon is not a BitmapDrawable, the cast throws and the
	 * caught exception leaves appName set but appIcon null. An unreadable archive leaves both
	 * fields null, and an OutOfMemoryError triggers System.gc before returning.
	 */
	public static ApkInfo getAppInfo(Context context, String apkPath) {
		ApkInfo apkinfo = new ApkInfo();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
				apkinfo.appName = appInfo.loadLabel(pm).toString();
				apkinfo.appIcon = ImgUtil.getScaledBitmap(((BitmapDrawable)appInfo.loadIcon(pm)).getBitmap(), DeviceUtil.dip2px(context, 70), DeviceUtil.dip2px(context, 70), false); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			if(e instanceof OutOfMemoryError){
				System.gc();
			}
		}
		return apkinfo;
	}
	
	/**
	 * Holds the label and scaled icon of an APK file. Either field may be null when getAppInfo
	 * could not read it.
	 */
	static class ApkInfo {
		public Bitmap appIcon;
		public String appName;
	}
}
