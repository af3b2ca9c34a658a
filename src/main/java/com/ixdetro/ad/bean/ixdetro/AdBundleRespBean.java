package com.ixdetro.ad.bean.ixdetro;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the bundle request: {"res": {"bundle": [...]}}.
 */
public class AdBundleRespBean implements Serializable {
	private static final long serialVersionUID = 8760151939093413722L;
	private ResBean res;

	public ResBean getRes() {
		return res;
	}

	public static class ResBean implements Serializable {
		private static final long serialVersionUID = -6505496906424868416L;
		private List<AdBundleBean> bundle;

		public List<AdBundleBean> getBundle() {
			return bundle;
		}
	}
}
