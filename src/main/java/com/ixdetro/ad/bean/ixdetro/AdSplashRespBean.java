package com.ixdetro.ad.bean.ixdetro;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the splash request: {"res": {"splash": [...]}}, ontm and offtm as yyyyMMdd.
 */
public class AdSplashRespBean implements Serializable {
	private static final long serialVersionUID = 4414850740525914380L;
	private ResBean res;

	public ResBean getRes() {
		return res;
	}

	public static class ResBean implements Serializable {
		private static final long serialVersionUID = -1369420935302738040L;
		private List<AdSplashBean> splash;

		public List<AdSplashBean> getSplash() {
			return splash;
		}
	}
}
