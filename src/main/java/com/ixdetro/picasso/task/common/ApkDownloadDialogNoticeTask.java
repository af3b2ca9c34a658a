/*
 * Shows a non-cancelable progress dialog while the base class downloads an APK, then reacts to the
 * result code. Failures produce a toast or an alert dialog. On success the file may be installed,
 * either directly or after an "install now" prompt. The dialog's Cancel button calls cancel(true),
 * which makes the base download loop return 272, so the task ends with only a log line. When the
 * caller asked to exit before installing, install() signals the given Handler, or, if there is
 * none, finishes the Context as an Activity.
 */
package com.ixdetro.picasso.task.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class ApkDownloadDialogNoticeTask extends ApkDownloadBaseTask {
	
	/**
	 * Created in onPreExecute and then used by onProgressUpdate, onPostExecute and install, so it
	 * is set for the rest of the task's life.
	 */
	private CustomAlertDialog mProgressDialog;
	
	private boolean mInstallAfterDownload = false;
	private boolean mAskForInstall = false;
	private boolean mExitBeforeInstall = false;
	
	private Handler mHandler;
	
	/**
	 * mCoverOldFile keeps its default of true here, so an existing APK with the same name is
	 * deleted and downloaded again. handler may be null, which changes how install() closes the
	 * caller.
	 */
	public ApkDownloadDialogNoticeTask(Context ctx, String downloadURL, boolean installAfterDownload, boolean askForInstall, boolean existBeforeInstall, Handler handler) {
		this.mContext = ctx;
		this.mDownloadURL = downloadURL;
		this.mInstallAfterDownload = installAfterDownload;
		this.mAskForInstall = askForInstall;
		this.mExitBeforeInstall = existBeforeInstall;
		
		this.mHandler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.downloading_wait);
		builder.setIsProgressDialog(true);
		// Because back cannot dismiss the dialog, the button is the only way out, and it also
		// cancels the download.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancel(true);
				
			}
		});
		mProgressDialog = builder.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// progress[0] is the percentage computed by the base class, between 0 and 100.
		mProgressDialog.setProgressBarProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The codes match those returned by the base doInBackground. Both network and rename
		// failures show a blocking alert, while the SD card case only shows a toast.
		switch (result) {
		///////////////// 本地错误 - 停止展示 /////////////////////////
		case 257: // sdcard问题
			ToastUtil.showToast(mContext, R.string.sdcard_no_mount);
			break;
		case 272: // canceled
			LogUtil.i(this, "end", "stop by cancel");
			break;
		///////////////// 本地错误 - 停止展示 /////////////////////////

		///////////////// 网络或者服务器错误 - 展示 /////////////////////////

		case 258: // network error
			LogUtil.i(this, "end", "stop by network err");
			new AlertDialog.Builder(mContext).setTitle(R.string.tip).setCancelable(false)
					.setMessage(mContext.getString(R.string.alert_version_connecting_err))
					.setPositiveButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case 259: // sdcard 存储或crc错误
			LogUtil.i(this, "end", "stop by io err");
			new AlertDialog.Builder(mContext).setTitle(R.string.tip).setCancelable(false)
					.setMessage(mContext.getString(R.string.alert_install_apk_badfile))
					.setPositiveButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		///////////////// 网络或者服务器错误 - 展示 /////////////////////////

		case Const.OP.SUCC:
			LogUtil.i(this, "end", "progress bar finish");
			// Without install-after-download, success only logs and the APK stays in
			// Const.Dir.LOCAL_APK.
			if(!mInstallAfterDownload){
				break;
			}
			// On the prompt path, installation happens only when the user taps the positive
			// button. The negative button just closes the prompt.
			if(mAskForInstall){
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
				builder.setCancelable(false);
				builder.setTitle(R.string.notice);
				builder.setMessage(R.string.install_now);		
				// This later call is the one in effect, so back can dismiss the prompt without
				// installing.
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.alert_option_install_apk_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						install();
					}
				});
				builder.setNegativeButton(R.string.alert_option_install_apk_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				
			}else{
				install();
			}
			break;
		case 279: // 存储位置不在sd卡
			Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_download_outof_sd_store), Toast.LENGTH_LONG).show();
			break;
		}
	}
	/**
	 * Hands the file named by mLocalFileStr, which the base task set, to the installer. With
	 * mExitBeforeInstall, the progress dialog is dismissed and the caller is told to close. An
	 * empty Message is sent to mHandler, or, when no handler was given, mContext is cast to
	 * Activity and finished, which needs the task to have been built with an Activity context.
	 */
	private void install(){
		AppInstallUtil.appInstall(mContext, new File(Const.Dir.LOCAL_APK, mLocalFileStr));
		if(mExitBeforeInstall){
			mProgressDialog.dismiss();
			if(mHandler != null){
				mHandler.sendMessage(Message.obtain());
			}else{
				((Activity)mContext).finish();
			}
		}
		LogUtil.i(this, "install", "start");
	}
}
