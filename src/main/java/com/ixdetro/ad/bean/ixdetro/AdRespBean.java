package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.PosBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Answer of the ad list request: {"res": {"ad": [...], "limit": n, "pos": {"&lt;position&gt;":
 * {"rule": [slots], ...}}}}; an answer with more ads than limit is ignored.
 */
public class AdRespBean implements Serializable {
	private static final long serialVersionUID = -8217013815683447720L;
	private ResBean res;

	public ResBean getRes() {
		return res;
	}

	public static class ResBean implements Serializable {
		private static final long serialVersionUID = 3046497404545386924L;
		private List<AdBean> ad;
		/**
		 * 广告数量上限
		 */
		private int limit;
		/**
		 * 各广告位的配置，以广告位名为键
		 */
		private HashMap<String, PosBean> pos;

		public List<AdBean> getAd() {
			return ad;
		}

		public int getLimit() {
			return limit;
		}

		public HashMap<String, PosBean> getPos() {
			return pos;
		}
	}
}
