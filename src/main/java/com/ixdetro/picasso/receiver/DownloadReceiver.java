/*
 * Turns download-status broadcasts into callbacks on listeners registered through the static add
 * and remove methods. handleIntent accepts only intents whose action is the HomeActivity string
 * and reads id, down_type, sizes and a numeric type extra. It maps that type to one notify method,
 * and several types also drop the id from downingList. Each notify method walks the shared
 * listener list, skips null entries and calls one DownloadListener method per listener.
 */
package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接收下载状态的广播
 */
public class DownloadReceiver extends BroadcastReceiver {

	// 存放下载的资源ID，同时下载的id将会被保存到这里
	public static List<String> downingList = new ArrayList<String>();

	/**
	 * Static, so registrations outlive any receiver instance. Add and remove lock on the class.
	 * The notify loops walk a snapshot, so a listener may remove itself from its callback.
	 */
	private static List<DownloadListener> mDownloadListeners = new CopyOnWriteArrayList<DownloadListener>();

	/**
	 * Runs on the thread the receiver is dispatched on, by default the main thread, and every
	 * listener callback runs there too.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		if (!action.equals("com.ixdetro.picasso.view.HomeActivity")) {
			return;
		}

		// A missing type reads as -1 and reaches the default case, so such a broadcast is ignored;
		// name, imgUrl, url, diy and flag are read but not passed on.
		int type = intent.getIntExtra("type", -1);
		int down_type = 0;
		String id = null;
		String name = null;
		String imgUrl = null;
		String url = null;
		int diy = 0;
		int flag = 0;
		int total_size = 0;
		int _process_progress = 0;
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		imgUrl = intent.getStringExtra("imgUrl");
		url = intent.getStringExtra("url");
		diy = intent.getIntExtra("diy", 0);
		flag = intent.getIntExtra("flag", 0);
		down_type = intent.getIntExtra("down_type", 0);
		total_size = intent.getIntExtra("total_size", 0);
		LogUtil.i(this, "MyReceiver", "type=" + type);
		switch (type) {
		case 0: // 下载过程中
			// The progress extra is a long narrowed to int, so a value above 2147483647 wraps, for
			// example 2147483648 becomes -2147483648.
			_process_progress = (int)intent.getLongExtra("process_progress", 0);
			notifyDownloadProgressUpdate(id, down_type, _process_progress, total_size);
			break;
		case 1: // 下载完成
			LogUtil.i(this, "MyReceiver", "COMPLETE");
			LogUtil.i(this, "MyReceiver", "meta==" + down_type);
			notifyDownloadCompleted(id, down_type);
			// Ids leave downingList on complete, type 4, pause and stop, but stay there on error
			// (8) and continue (5).
			downingList.remove(id);
			break;
		case 4:
			downingList.remove(id);
			break;
		case 3:
			LogUtil.i(this, "MyReceiver", "PAUSE");
			notifyDownloadPaused(id, down_type);
			downingList.remove(id);
			break;
		// Type 6 only logs; nothing in this class adds the id to downingList.
		case 6:
			LogUtil.i(this, "MyReceiver", "ADD");
			LogUtil.i(this, "MyReceiver", "-----meta=" + down_type);
			break;
		case 8:
			notifyDownloadError(id, down_type);
			LogUtil.i(this, "MyReceiver", "ERROR");
			break;
		case 10:
			LogUtil.i(this, "MyReceiver", "STOPAPK");
			notifyDownloadStoped(id, down_type);
			downingList.remove(id);
			break;
		case 5:
			LogUtil.i(this, "MyReceiver", "CONTINUE");
			notifyDownloadContinued(id, down_type);
			break;
		default:
			break;
		}
	}

	/**
	 * Each callback is wrapped so a throwing listener is logged and reported to Crashlytics while
	 * the loop goes on to the rest.
	 */
	private void notifyDownloadProgressUpdate(String id, int meta, int _process_progress, int total_size) {
		for (DownloadListener listener : mDownloadListeners) {
			if (listener != null) {
				try {
					listener.downloadProgressUpdate(id, meta, _process_progress, total_size);
				} catch (Exception e) {
					e.printStackTrace();
					CrashlyticsUtil.logException(e);
				} catch (Error e) {
					e.printStackTrace();
					CrashlyticsUtil.logException(e);
				}
			}
		}
	}

	/**
	 * Unlike the progress loop, this loop and the four that follow do not catch; an exception from
	 * one listener leaves onReceive, and later listeners are not called for that event.
	 */
	private void notifyDownloadCompleted(String id, int meta) {
		for (DownloadListener listener : mDownloadListeners) {
			if (listener != null) {
				listener.downloadCompleted(id, meta);
			}
		}
	}

	private void notifyDownloadPaused(String id, int meta) {
		for (DownloadListener listener : mDownloadListeners) {
			if (listener != null) {
				listener.downloadPaused(id, meta);
			}
		}
	}

	private void notifyDownloadContinued(String id, int meta) {
		for (DownloadListener listener : mDownloadListeners) {
			if (listener != null) {
				listener.downloadContinued(id, meta);
			}
		}
	}

	private void notifyDownloadStoped(String id, int meta) {
		for (DownloadListener listener : mDownloadListeners) {
			if (listener != null) {
				listener.downloadStoped(id, meta);
			}
		}
	}

	private void notifyDownloadError(String id, int meta) {
		for (DownloadListener listener : mDownloadListeners) {
			if (listener != null) {
				listener.downloadError(id, meta);
			}
		}
	}

	/**
	 * Null is ignored; the list accepts duplicates, so a listener added twice is called twice per
	 * event and needs two removes.
	 */
	public synchronized static void addDownloadListener(DownloadListener downloadListener) {
		if (downloadListener != null) {
			mDownloadListeners.add(downloadListener);
		}
	}

	public synchronized static void removeDownloadListener(DownloadListener downloadListener) {
		if (mDownloadListeners != null) {
			mDownloadListeners.remove(downloadListener);
		}
	}

	/**
	 * Drops every registration without taking the class lock; the copy-on-write list itself keeps
	 * this consistent with concurrent adds and iterations.
	 */
	public static void clearListeners() {
		mDownloadListeners.clear();
	}
}
