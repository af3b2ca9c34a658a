package com.ixdetro.picasso.view.scroewall;

import android.content.Context;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.scorewall.SWLocalBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.util.HashMap;

/**
 * The score wall's state: the local score (kept in the app's private file), the score apps being
 * downloaded or installed, keyed by package name. AppChangeReceiver moves an app from installing
 * to installed when its package arrives, then calculateScore adds its points once.
 */
public class SWScoreManager {
	private static final String tag = "SWScoreManager";
	private static final String LOCAL_SCORE_FILE = "sw_local_score";

	private static final SWScoreManager sInstance = new SWScoreManager();

	private static SWLocalBean sLocalBean;
	private static final HashMap<String, SWBean> sInstallingApps = new HashMap<String, SWBean>();
	private static final HashMap<String, SWBean> sInstalledApps = new HashMap<String, SWBean>();

	private SWScoreManager() {
	}

	public static SWScoreManager getInstance() {
		return sInstance;
	}

	private static Context getContext() {
		return IxdetroApplication.getInstance();
	}

	/**
	 * The local score, read from its file on first use; a fresh one (0 points) when there is none.
	 * Callers change its fields and then call saveLocalScore.
	 */
	public static synchronized SWLocalBean getLocalScore() {
		if (sLocalBean == null) {
			Object saved = FileUtil.unSerializableFromFile(getContext(), LOCAL_SCORE_FILE);
			sLocalBean = saved instanceof SWLocalBean ? (SWLocalBean) saved : new SWLocalBean();
		}
		return sLocalBean;
	}

	public static synchronized void saveLocalScore() {
		FileUtil.serializableToFile(getContext(), LOCAL_SCORE_FILE, getLocalScore());
		LogUtil.i(tag, "saveLocalScore totalScore = " + getLocalScore().totalScore);
	}

	/** Score apps whose download started, keyed by package name. */
	public static HashMap<String, SWBean> getInstallingScoreApp() {
		return sInstallingApps;
	}

	/** Score apps installed while the app ran, keyed by package name. */
	public static HashMap<String, SWBean> getInstalledScoreApp() {
		return sInstalledApps;
	}

	/**
	 * Adds the score of every installed score app that has not earned yet, and saves the total.
	 */
	public static synchronized void calculateScore() {
		SWLocalBean localBean = getLocalScore();
		boolean changed = false;
		for (SWBean bean : sInstalledApps.values()) {
			if (bean.packageName != null && localBean.scoredPackages.add(bean.packageName)) {
				localBean.totalScore += bean.score;
				changed = true;
				LogUtil.i(tag, "calculateScore " + bean.packageName + " +" + bean.score);
			}
		}
		if (changed) {
			saveLocalScore();
		}
	}

	/**
	 * Downloads a score app with a progress notification and remembers it as installing, so that
	 * its install is credited.
	 */
	public static void downloadScoreApp(final Context context, final SWBean item) {
		if (item.packageName != null) {
			sInstallingApps.put(item.packageName, item);
		}
		item.installType = "score_wall_installed";
		ApkDownUtil.downloadScoreApkWithNotification(context, item, true, false,
				new ApkDownUtil.DownloadApkListener() {
					@Override
					public void onStartDownload() {
						AnalysisUtil.eventHasEventURL("score_wall_start_download", item.apkURL);
					}

					@Override
					public void onDownloadError() {
					}

					@Override
					public void onDownloadSuccess() {
						AnalysisUtil.eventHasEventURL("score_wall_finish_download", item.apkURL);
					}

					@Override
					public void onLocalExistInstall() {
					}

					@Override
					public void onDownloadStop() {
					}
				});
	}
}
