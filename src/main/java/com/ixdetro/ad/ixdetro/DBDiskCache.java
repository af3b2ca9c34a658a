package com.ixdetro.ad.ixdetro;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.sub.PosBean;
import com.ixdetro.ad.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the position config and the splash ads in the app's files, so the next launch can use
 * them before the server answers. Reading and writing run in the background; the listeners are
 * called on the main thread.
 */
public class DBDiskCache {
	private static final String TAG = DBDiskCache.class.getSimpleName();

	private static final String FILE_POS_CONFIG = "ixdetro_ad_pos_config";
	private static final String FILE_SPLASH = "ixdetro_ad_splash";

	public static interface OnFinishListener {
		/**
		 * configMap is null when nothing is cached.
		 */
		public void onFinish(HashMap<String, PosBean> configMap);
	}

	public static interface OnSplashFinishListener {
		/**
		 * adSplashBean is null when no splash ad is valid today.
		 */
		public void onFinish(AdSplashBean adSplashBean);
	}

	public static void exceuteSaveTask(Context context, HashMap<String, PosBean> configMap) {
		save(context, FILE_POS_CONFIG, new HashMap<String, PosBean>(configMap));
	}

	public static void exceuteSaveSplashTask(Context context, List<AdSplashBean> splashBeans) {
		save(context, FILE_SPLASH, new ArrayList<AdSplashBean>(splashBeans));
	}

	public static void getPosConfig(Context context, final OnFinishListener listener) {
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, HashMap<String, PosBean>>() {
			@Override
			protected HashMap<String, PosBean> doInBackground(Void... params) {
				Object obj = FileUtil.unSerializableFromFile(appContext, FILE_POS_CONFIG);
				return obj instanceof HashMap ? (HashMap<String, PosBean>) obj : null;
			}

			@Override
			protected void onPostExecute(HashMap<String, PosBean> configMap) {
				if (listener != null) {
					listener.onFinish(configMap);
				}
			}
		}.execute();
	}

	/**
	 * Picks the splash ad to show: from the server's latest answer in this process, otherwise from
	 * the cache, the first one (lowest rank) whose time span includes today.
	 */
	public static void getSplashAd(Context context, final OnSplashFinishListener listener) {
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, AdSplashBean>() {
			@Override
			protected AdSplashBean doInBackground(Void... params) {
				List<AdSplashBean> beans = DBSplash.getAdSplashBeans();
				if (beans == null || beans.isEmpty()) {
					Object obj = FileUtil.unSerializableFromFile(appContext, FILE_SPLASH);
					beans = obj instanceof List ? (List<AdSplashBean>) obj : null;
				}
				if (beans == null) {
					return null;
				}
				List<AdSplashBean> sorted = new ArrayList<AdSplashBean>(beans);
				Collections.sort(sorted, new Comparator<AdSplashBean>() {
					@Override
					public int compare(AdSplashBean a, AdSplashBean b) {
						return a.getRank() - b.getRank();
					}
				});
				for (AdSplashBean bean : sorted) {
					if (bean != null && bean.isValidAd()) {
						return bean;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(AdSplashBean bean) {
				LogUtil.i(TAG, "splash ad = " + bean);
				if (listener != null) {
					listener.onFinish(bean);
				}
			}
		}.execute();
	}

	private static void save(Context context, final String fileName, final Object data) {
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				FileUtil.serializableToFile(appContext, fileName, data);
				return null;
			}
		}.execute();
	}
}
