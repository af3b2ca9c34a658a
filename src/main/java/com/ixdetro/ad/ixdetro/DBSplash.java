package com.ixdetro.ad.ixdetro;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash ads of the server's latest answer, also written to the disk cache for the next
 * launch.
 */
public class DBSplash {

	private static List<AdSplashBean> sSplashBeans = new ArrayList<AdSplashBean>();

	public static void resetDBIxdetro(Context context, AdSplashRespBean data) {
		List<AdSplashBean> beans = new ArrayList<AdSplashBean>();
		if (data.getRes() != null && data.getRes().getSplash() != null) {
			beans.addAll(data.getRes().getSplash());
		}
		synchronized (DBSplash.class) {
			sSplashBeans = beans;
		}
		DBDiskCache.exceuteSaveSplashTask(context, beans);
	}

	public static synchronized List<AdSplashBean> getAdSplashBeans() {
		return sSplashBeans;
	}
}
