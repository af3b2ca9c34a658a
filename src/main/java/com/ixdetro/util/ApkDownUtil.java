/*
 * Starts APK downloads with a progress notification. A static map from app name to notification id
 * keeps the same app from downloading twice at once. downApkWithNotification checks that map and
 * any file already on disk, registers the item, queues it through DownloadCommonUtils.add and
 * attaches a listener that updates the notification and installs on completion. On stop, pause,
 * error or completion, the listener unregisters the receiver, removes the map entry and cancels
 * the notification. The overloads differ only in the save path template and in the metaType that
 * progress events must carry.
 */
package com.ixdetro.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Apk 下载
 * 
 */
public class ApkDownUtil {

	
	/**
	 * Keys are item names and values are the notification ids in use. The map is static, so it is
	 * shared by every download in the process.
	 */
	public static HashMap<String, Integer> mDownloadingApps   = new LinkedHashMap<String, Integer>();
	public final static int INSTALL_APK = 15;

	/**
	 * Returns 150 if that id is free. Otherwise it draws random values in 150..349 until one is
	 * not in use. For example, with 150 taken, a free draw of 212 is returned.
	 */
	public static int generateSoleId() {
		int mNoteId = 150;
		Random random = new Random();
		while (mDownloadingApps.values().contains(mNoteId)) {
			mNoteId = random.nextInt(200) + 150;
		}
		return mNoteId;
	}

	public static void downloadScoreApkWithNotification(Context context,
			SWBean item, boolean existLocalInstall,
			boolean isAnalysisInstall, DownloadApkListener downloadApkListener) {
		// Score-wall items use their own save path and the event type 26. The AppBean overloads
		// below use the ad path and 17.
		downApkWithNotification(context, item, existLocalInstall,
				isAnalysisInstall, Const.Dir.SCORE_APK_PATH,
				downloadApkListener, 26);
	}

	public interface DownloadApkListener {
		public void onStartDownload();

		public void onDownloadError();

		public void onDownloadSuccess();

		public void onLocalExistInstall();

		public void onDownloadStop();
	}

	public static void downApkWithNotification(Context context,
			AppBean item, boolean existLocalInstall,
			DownloadApkListener downloadApkListener) {
		downApkWithNotification(context, item, existLocalInstall, false,
				downloadApkListener);
	}
	
	public static void downApkWithNotification(Context context,
			AppBean item, boolean existLocalInstall,
			boolean isAnalysisInstall, DownloadApkListener downloadApkListener) {
		downApkWithNotification(context, item, existLocalInstall,
				isAnalysisInstall, Const.Dir.AD_APK_PATH, downloadApkListener,
				17);
	}

	public static void downApkWithNotification(final Context context,
			final DownloadApkBean item, boolean existLocalInstall,
			final boolean isAnalysisInstall, final String apkFormatPath,
			final DownloadApkListener downloadApkListener, final int metaType) {
		UserActionManager.sendClickAdAction(context);
		if (context != null) {
			// apkFormatPath is a format string that takes the item id, so each item has one fixed
			// file location.
			String appPath = String.format(apkFormatPath, item.id);
			File appSaveFile = new File(appPath);
			// First duplicate check, which is possible only when the item already has a name.
			if (!TextUtils.isEmpty(item.name) && mDownloadingApps.get(item.name) != null) {
				// 相同消息已经在下载了
				ToastUtil.showToast(context, R.string.apk_has_downing);
				return;
			}
			// An existing file is either installed directly, skipping the download, or deleted so
			// the new download starts fresh.
			if (appSaveFile.exists()) {
				if (existLocalInstall) {
					if (downloadApkListener != null) {
						downloadApkListener.onLocalExistInstall();
					}
					item.install(context);
					return;
				}
				appSaveFile.delete();
			}
			item.mNotifyId = generateSoleId();
			if (TextUtils.isEmpty(item.name)) {
				// Unnamed items are keyed by their notification id as text, for example "173", so
				// the map always gets a non-empty key.
				item.name = "" + item.mNotifyId;
			}
			// This second check covers a name that was just assigned from the notification id.
			if (mDownloadingApps.get(item.name) != null) {
				// 相同消息已经在下载了
				ToastUtil.showToast(context, R.string.apk_has_downing);
				return;
			}
			mDownloadingApps.put(item.name, item.mNotifyId);
			// The receiver registered here is the object whose isInterrupted the progress callback
			// checks.
			item.mDownloadingReceiver = DownloadingBoardcast.regester(context, item.mNotifyId);
			if (downloadApkListener != null) {
				downloadApkListener.onStartDownload();
			}
			// 下载
			LogUtil.i("ApkDownUtil", "itemBean.metaInfo().type = " + item.metaInfo().type);
			DownloadCommonUtils.add(context, item);
			DownloadReceiver.addDownloadListener(new DownloadListener() {
				// Set by removeDownloadAppBean. After that, stop, progress, completion and error
				// events for this item are ignored.
				private boolean hasFinish = false;

				@Override
				public void downloadStoped(String downloadId, int type) {
					LogUtil.e(this, "downloadStop", "item id="+item.id);
					// Stop events are matched by id alone; the other callbacks also require the
					// type to equal metaType.
					if (item.id.equals(downloadId)) {
						if(hasFinish){
							return;
						}
						LogUtil.e(this, "downloadStop", "item id="+item.id);
						if (downloadApkListener != null) {
							downloadApkListener.onDownloadStop();
						}
						removeDownloadAppBean();
					}
				}

				@Override
				public void downloadProgressUpdate(String downloadId, int type,
						int progress, int totalLength) {
					if (item.id.equals(downloadId)
							&& type == metaType) {
						if(hasFinish){
							return;
						}
						// When the receiver reports an interruption, the download is asked to stop
						// and this progress update is dropped.
						if(item.mDownloadingReceiver !=null 
								&& item.mDownloadingReceiver.isInterrupted()){
							DownloadCommonUtils.stopApk(context, item.id);
							return;
						}
						item.notification.contentView.setProgressBar(
								R.id.sync_pb, 100, progress, false);
						if(totalLength >0){
							// Shows the done and total sizes to two decimals: totalLength 2048 at
							// progress 50 gives "(1.00M/2.00M)". It is skipped when totalLength is
							// zero or negative.
							item.notification.contentView.setTextViewText(R.id.sync_progress_tv, String.format("(%.2fM/%.2fM)", totalLength / 1024f * (progress / 100f), totalLength / 1024f));
						}
						item.nManager.notify(item.mNotifyId,
								item.notification);
					}
				}

				@Override
				public void downloadPaused(String downloadId, int type) {
					if (item.id.equals(downloadId)
							&& type == metaType) {
						item.notification.contentView.setTextViewText(
								R.id.sync_text, context.getString(R.string.down_fail));
						item.nManager.notify(item.mNotifyId,
								item.notification);
						// A pause is shown as a failure: the notification is cancelled and a toast
						// appears. The download is let go as on an error, so the user can retry it.
						item.nManager.cancel(item.mNotifyId);
						
						Toast.makeText(context,
								R.string.down_fail, Toast.LENGTH_SHORT)
								.show();
						removeDownloadAppBean();
					}
				}

				@Override
				public void downloadContinued(String downloadId, int type) {
					if (item.id.equals(downloadId)
							&& type == metaType) {
						item.notification.contentView.setTextViewText(
								R.id.sync_text, item.name);
						item.nManager.notify(item.mNotifyId,
								item.notification);
					}
				}

				@Override
				public void downloadCompleted(String downloadId, int type) {
					if (item.id.equals(downloadId)
							&& type == metaType) {
						if(hasFinish){
							return;
						}
						LogUtil.e(this, "app download success");
						item.notification.contentView.setProgressBar(
								R.id.sync_pb, 100, 100, false);
						item.nManager.notify(item.mNotifyId,
								item.notification);
						item.nManager.cancel(item.mNotifyId);
						if (downloadApkListener != null) {
							downloadApkListener.onDownloadSuccess();
						}
						// When requested, the package name read from the downloaded file is
						// registered with AppInstallManager for this item before the install
						// starts. An unreadable file gives an empty name and is skipped.
						if (isAnalysisInstall) {
							String packageName = CtxUtil
									.getLocalApkPackageName(
											context,
											String.format(apkFormatPath,
													item.id));
							if (!TextUtils.isEmpty(packageName)) {
								AppInstallManager.addPkg(packageName, item);
							}
						}
						// The install is started before cleanup. Cleanup then frees the name so
						// the same app can be downloaded again.
						item.install(context);
						removeDownloadAppBean();
					}
				}

				@Override
				public void downloadError(String downloadId, int type) {
					if (item.id.equals(downloadId)
							&& type == metaType) {
						if(hasFinish){
							return;
						}
						Toast.makeText(context,
								R.string.down_fail, Toast.LENGTH_SHORT)
								.show();
						if (downloadApkListener != null) {
							downloadApkListener.onDownloadError();
						}
						removeDownloadAppBean();
					}
				}

				private void removeDownloadAppBean() {
					try {
						// hasFinish is set first, so later events are ignored even if a step below
						// throws.
						hasFinish = true;
						if (item != null) {
							if(item.mDownloadingReceiver != null){
								DownloadingBoardcast.unregester(context, item.mDownloadingReceiver);
								item.mDownloadingReceiver = null;
							}
							mDownloadingApps.remove(item.name);
							item.nManager.cancel(item.mNotifyId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The notification manager is stored on the item here, and startNotification then
			// shows the first notification that the callbacks update.
			item.nManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			item.startNotification(context, null);

		} else {
			Toast.makeText(context, R.string.apk_download_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}   
}
