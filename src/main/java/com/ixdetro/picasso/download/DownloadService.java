/*
 * Routes command intents to one lazily created, process-wide DownloadManager held in a static
 * field. It is a plain class with static methods, not an Android component, and callers reach it
 * through start. Each intent must carry the download action, and its "type" extra picks the
 * manager call; a missing or unmatched type does nothing. Commands 7 and 9 close the manager and
 * drop it, so the next start builds a fresh, stopped one.
 */
package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;

public class DownloadService {
	private static String tag = DownloadService.class.getSimpleName();
	/**
	 * Created on first use with the context given at that time; later calls keep that first
	 * context.
	 */
	private static DownloadManager mDownloadManager;

	public static void create(Context context) {
		if (mDownloadManager == null)
			mDownloadManager = new DownloadManager(context);
	}

	public static void start(Context context, Intent intent) {
		if (mDownloadManager == null)
			DownloadService.create(context);
		// create runs before the intent checks, so even a rejected intent leaves a manager behind.
		if (intent == null || intent.getAction() == null) {
			LogUtil.e(tag, "intent == null || intent.getAction() == null");
			return;
		}
		if (!intent.getAction().equals("com.ixdetro.picasso.download.DownloadService")) {
			LogUtil.e(tag, "intent action not equals Const.DOWNLOAD.INTENT_SERVICE ");
			return;
		}

		int type = intent.getIntExtra("type", -1);
		String id = intent.getStringExtra("id");

		switch (type) {
		case 7: // 关闭
			mDownloadManager.close();
			// Clearing the reference means the next command builds a new manager rather than
			// reusing the closed one.
			mDownloadManager = null;
			break;
		case 3: {
			int downType = intent.getIntExtra("down_type", 0);
			LogUtil.d(tag, "PAUSE", "id=" + id + ", downType=" + downType);
			if (TextUtils.isEmpty(id)) {
				break;
			}

			mDownloadManager.pauseTask(id);

			break;
		}
		case 9:
			pauseAll();
			break;

		case 10:
			if (TextUtils.isEmpty(id)) {
				break;
			}
			
			 mDownloadManager.stopApkTask(id);

			break;

		case 6: {
			String name = intent.getStringExtra("name");
			String imgUrl = intent.getStringExtra("imgUrl");
			String url = intent.getStringExtra("url");
			int flag = intent.getIntExtra("flag", 0);
			int downType = intent.getIntExtra("down_type", 0);
			LogUtil.d(tag, "ADD", "add id = " + id + " name = " + name
					+ ", url = " + url + ", imgUrl = " + imgUrl + ", flag = "
					+ flag + ", downType = " + downType);
			LogUtil.d(tag, "ADD", "add  mDownloadManager.isRunning() = "
					+ mDownloadManager.isRunning());

			// Empty ids and ids already waiting in the queue are dropped, so repeating the add of
			// a queued item does nothing.
			if (TextUtils.isEmpty(id) || mDownloadManager.hasTask(id)) {
				break;
			}

			mDownloadManager.addTask(id, name, imgUrl, url, flag, downType,
					true);
			break;
		}
		case 5: {
			String name1 = intent.getStringExtra("name");
			String imgUrl = intent.getStringExtra("imgUrl");
			String url = intent.getStringExtra("url");
			int downType = intent.getIntExtra("down_type", 0);

			// Resume also needs a non-empty url and always passes flag 0. isNewAdd false makes the
			// manager broadcast event 5 instead of 6.
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)
					|| mDownloadManager.hasTask(id)) {
				break;
			}

			mDownloadManager.addTask(id, name1, imgUrl, url, 0, downType, false);
			break;
		}

		case 2: // 开始下载
			// A running manager re-announces its waiting tasks; a stopped one is started instead.
			if (mDownloadManager.isRunning()) {
				mDownloadManager.reBroadcastAddAllTask();
			} else {
				mDownloadManager.startManage();
			}
			break;
		case 4: {// 删除
			// delete_type defaults to -1, which matches neither temp-file branch in deleteTask.
			int deleteType = intent.getIntExtra("delete_type", -1);
			if (TextUtils.isEmpty(id)) {
				break;
			}

			mDownloadManager.deleteTask(id, deleteType);
			break;
		}

		}
	}

	public static void pauseAll() {
		// When no manager exists, only the already-null field is cleared.
		if (mDownloadManager != null)
			mDownloadManager.close();

		mDownloadManager = null;
	}

}
