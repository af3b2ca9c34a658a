/*
 * Runs the base APK download while showing progress in a status-bar notification instead of a
 * dialog. onPreExecute posts the notification under an id taken from the clock and registers a
 * DownloadingBoardcast for that id. The notification's delete intent is built by
 * DownloadingBoardcast for the same id. onProgressUpdate cancels the task once the receiver
 * reports an interruption. The hasCancel flag lets whichever of onProgressUpdate or onPostExecute
 * runs first unregister the receiver, and stops the other from doing it again. On success it
 * records an analytics event and, as configured, installs directly or after a prompt, then removes
 * the notification.
 */
package com.ixdetro.picasso.task.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class ApkDownloadNotificationNoticeTask extends ApkDownloadBaseTask {
	public Notification notification;
	public NotificationManager nManager;
	/**
	 * Holds the last percentage drawn. A redraw happens only when a higher value arrives, which
	 * limits notify calls to about 100 per download.
	 */
	private int downloadProgress = 0;
	private boolean mInstallAfterDownload;
	private boolean mAskForInstall;
	private boolean mExitBeforeInstall;
	public String name;

	private Handler mHandler;
	/**
	 * Used as the id for the notification, the broadcast receiver, and every notify and cancel
	 * call, so all of them refer to the same entry.
	 */
	public int mNotifyId;

	private DownloadingBoardcast downloadingBoardcast;

	/**
	 * Becomes true once the receiver has been unregistered, whether by a user interruption or at
	 * the end of the task, so unregister runs at most once.
	 */
	private boolean hasCancel = false;
	/**
	 * Set by the InterruptedListener when the base loop stops on cancellation. After that,
	 * progress is no longer redrawn, so the notification that was just removed is not posted
	 * again.
	 */
	private boolean hasInterrupted = false;

	public ApkDownloadNotificationNoticeTask(Context ctx, String name, String downloadURL, boolean installAfterDownload, boolean askForInstall, boolean exitBeforeInstall, Handler handler, boolean coverOldFile) {
		this.mContext = ctx;
		this.mDownloadURL = downloadURL;
		this.mInstallAfterDownload = installAfterDownload;
		this.mAskForInstall = askForInstall;
		this.mExitBeforeInstall = exitBeforeInstall;

		this.mHandler = handler;
		this.name = name;
		nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Unlike the dialog task, the caller decides whether an existing APK is replaced or reused
		// as a success.
		this.mCoverOldFile = coverOldFile;
	}

	@Override
	protected void onPreExecute() {
		LogUtil.i("ApkDownloadNotificationNoticeTask", "onPreExecute");
		mNotifyId = (int) System.currentTimeMillis();
		downloadingBoardcast = DownloadingBoardcast.regester(mContext.getApplicationContext(), mNotifyId);

		Intent newIntent = new Intent();
		// The wrapped Intent has no action or component, so tapping the notification body names no
		// target.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, newIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(R.drawable.ic_launcher,
				mContext.getString(R.string.start_download), System.currentTimeMillis());
		notification.contentIntent = pi;
		notification.deleteIntent = DownloadingBoardcast.getDeletePendingIntent(mContext, mNotifyId);
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_download);
		// Starts the bar at 1 of 100 so the user sees a bar before the first progress update
		// arrives.
		notification.contentView.setProgressBar(R.id.sync_pb, 100, 1, false);
		notification.contentView.setTextViewText(R.id.sync_text, this.name);
		nManager.notify(mNotifyId, notification);
		downloadProgress = 0;

		AnalysisUtil.eventHasXd("apk_start_download", name, "", mDownloadURL);
		// Registered before doInBackground runs, so the base loop finds it on cancellation. It
		// removes the notification, so a cancelled download leaves nothing in the status bar.
		this.setInterruptedListener(new InterruptedListener() {
			public void hasInterrupted() {
				hasInterrupted = true;
				nManager.cancel(mNotifyId);
			}
		});
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		LogUtil.i("ApkDownloadNotificationNoticeTask", "onProgressUpdate progress[0] = " + progress[0]);
		// The interruption is only checked when a progress update arrives. Progress is published
		// only when the server reports a content length, so without one, dismissing the
		// notification does not stop the download.
		if (downloadingBoardcast.isInterrupted() && !hasCancel) {
			cancel(true);
			hasCancel = true;
			DownloadingBoardcast.unregester(mContext.getApplicationContext(), downloadingBoardcast);
		} else if(progress[0] > downloadProgress && !hasInterrupted){
			int fp = progress[0];
			notification.contentView.setProgressBar(R.id.sync_pb, 100, fp, false);
			notification.contentView.setTextViewText(R.id.sync_progress_tv,
					String.format("(%d/100%%)", fp));
			nManager.notify(mNotifyId, notification);
			downloadProgress = fp;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.i("ApkDownloadNotificationNoticeTask", "onPostExecute result = " + result + " Const.OP.SUCC " + Const.OP.SUCC);
		// Unregisters the receiver when no interruption did so during progress, for example when
		// the download finished or failed.
		if (!hasCancel) {
			hasCancel = true;
			DownloadingBoardcast.unregester(mContext.getApplicationContext(), downloadingBoardcast);
		}
		switch (result) {
		// /////////////// 本地错误 - 停止展示 /////////////////////////
		case 257: // sdcard问题
			ToastUtil.showToast(mContext, R.string.sdcard_no_mount);
			break;
		case 272: // canceled
			LogUtil.i(this, "end", "stop by cancel");
			break;
		// /////////////// 本地错误 - 停止展示 /////////////////////////

		// ////////////// 网络或者服务器错误 - 展示 /////////////////////////

		case 258: // network error
			LogUtil.i(this, "end", "stop by network err");
			// The failure text replaces the app name in the same notification entry, and the
			// notification stays visible.
			notification.contentView.setTextViewText(
					R.id.sync_text,
					mContext.getString(
							R.string.alert_download_network_error));
			nManager.notify(mNotifyId, notification);
			break;
		case 259: // sdcard 存储或crc错误
			LogUtil.i(this, "end", "stop by io err");
			notification.contentView.setTextViewText(
					R.id.sync_text,
					mContext.getString(
							R.string.alert_download_io_error));
			nManager.notify(mNotifyId, notification);
			break;
		// /////////////// 网络或者服务器错误 - 展示 /////////////////////////

		case Const.OP.SUCC:
			LogUtil.i(this, "end", "progress bar finish");
			AnalysisUtil.eventHasXd("apk_down_finished", name, "", mDownloadURL);
			LogUtil.i("ApkDownloadNotificationNoticeTask", "this.mAskForInstall = " + this.mAskForInstall);
			LogUtil.i("ApkDownloadNotificationNoticeTask", "this.mInstallAfterDownload = " + this.mInstallAfterDownload);
			// Without install-after-download, the notification remains and shows the last progress
			// drawn.
			if (!mInstallAfterDownload) {
				break;
			}
			// Installation on the prompt path happens only if the user taps the positive button.
			// Otherwise the notification is not removed.
			if (mAskForInstall) {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
						mContext);
				builder.setCancelable(false);
				builder.setTitle(R.string.notice);
				builder.setMessage(R.string.install_now);
				builder.setCancelable(true);
				builder.setPositiveButton(
						R.string.alert_option_install_apk_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								install();
							}
						});
				builder.setNegativeButton(
						R.string.alert_option_install_apk_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			} else {
				install();
			}
			break;
		case 279: // 存储位置不在sd卡
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.toast_download_outof_sd_store),
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the installer start even when mContext is not an Activity.
	 * Unlike the dialog task, nothing is finished when no handler was given. The notification is
	 * removed only after the installer has been handed the file.
	 */
	private void install() {
		AppInstallUtil.appInstall(mContext, new File(Const.Dir.LOCAL_APK, mLocalFileStr), Intent.FLAG_ACTIVITY_NEW_TASK);

		if (mExitBeforeInstall) {
			if (mHandler != null) {
				mHandler.sendMessage(Message.obtain());
			}
		}
		LogUtil.i(this, "install", "start apkPath = " + Const.Dir.LOCAL_APK + "/" + mLocalFileStr);
		nManager.cancel(mNotifyId);
	}
}
