package com.ixdetro.picasso.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixdetro.util.LogUtil;

/**
 * Watches one download notification. Its delete intent is broadcast when the user dismisses the
 * notification; the receiver registered for that notification id then counts as interrupted, and
 * the download that owns it stops at its next progress update.
 */
public class DownloadingBoardcast extends BroadcastReceiver {
	private static final String tag = DownloadingBoardcast.class.getSimpleName();

	private static final String ACTION_DELETE = "com.ixdetro.picasso.download.DownloadingBoardcast.DELETE";
	private static final String EXTRA_NOTIFY_ID = "notifyId";

	private int mNotifyId;
	private boolean mInterrupted = false;

	private DownloadingBoardcast(int notifyId) {
		mNotifyId = notifyId;
	}

	public static DownloadingBoardcast regester(Context context, int notifyId) {
		DownloadingBoardcast receiver = new DownloadingBoardcast(notifyId);
		context.registerReceiver(receiver, new IntentFilter(ACTION_DELETE));
		return receiver;
	}

	public static void unregester(Context context, DownloadingBoardcast receiver) {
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
	 * The request code is the notification id, so each notification keeps its own intent.
	 */
	public static PendingIntent getDeletePendingIntent(Context context, int notifyId) {
		Intent intent = new Intent(ACTION_DELETE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
		return PendingIntent.getBroadcast(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public boolean isInterrupted() {
		return mInterrupted;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION_DELETE.equals(intent.getAction())) {
			return;
		}
		if (intent.getIntExtra(EXTRA_NOTIFY_ID, -1) == mNotifyId) {
			LogUtil.i(tag, "notification deleted, notifyId = " + mNotifyId);
			mInterrupted = true;
		}
	}
}
