package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the app-detail request: {"res": {"appdetail": [...], "config": {...}}}.
 */
public class AdAppDetailRespBean implements Serializable {
	private static final long serialVersionUID = -4906306566151254313L;
	private ResBean res;

	public ResBean getRes() {
		return res;
	}

	public static class ResBean implements Serializable {
		private static final long serialVersionUID = 1617353395812208424L;
		private List<AdAppDetailBean> appdetail;
		private AppDetailConfigBean config;

		public List<AdAppDetailBean> getAppdetail() {
			return appdetail;
		}

		public AppDetailConfigBean getConfig() {
			return config;
		}
	}
}
