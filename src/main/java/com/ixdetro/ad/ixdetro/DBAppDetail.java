package com.ixdetro.ad.ixdetro;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailRespBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app-detail pages of the server's latest answer. Each get hands out the next one in turn,
 * preferring those not shown yet in this process and skipping apps already installed.
 */
public class DBAppDetail {

	private static List<AdAppDetailBean> sBeans = new ArrayList<AdAppDetailBean>();
	private static AppDetailConfigBean sConfig;
	private static HashSet<String> sShown = new HashSet<String>();
	private static int sNext = 0;

	public static synchronized void resetDBIxdetro(AdAppDetailRespBean data) {
		AdAppDetailRespBean.ResBean res = data.getRes();
		sBeans = new ArrayList<AdAppDetailBean>();
		if (res != null && res.getAppdetail() != null) {
			sBeans.addAll(res.getAppdetail());
		}
		sConfig = res == null ? null : res.getConfig();
		sNext = 0;
	}

	public static synchronized AppDetailConfigBean getAppDetailConfigBean() {
		return sConfig;
	}

	public static synchronized AdAppDetailBean getAdAppDetailBean(Context context) {
		AdAppDetailBean fallback = null;
		for (int i = 0; i < sBeans.size(); i++) {
			int index = (sNext + i) % sBeans.size();
			AdAppDetailBean bean = sBeans.get(index);
			if (!TextUtils.isEmpty(bean.getPkg()) && CtxUtil.checkApkExist(context, bean.getPkg())) {
				continue;
			}
			if (!sShown.contains(bean.getId())) {
				sNext = index + 1;
				return bean;
			}
			if (fallback == null) {
				fallback = bean;
				sNext = index + 1;
			}
		}
		return fallback;
	}

	public static synchronized void showAd(AdAppDetailBean bean) {
		sShown.add(bean.getId());
	}
}
