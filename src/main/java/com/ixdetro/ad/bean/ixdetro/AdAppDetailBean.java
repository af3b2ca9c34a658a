package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;

import java.io.Serializable;

/**
 * An app page shown as an extra tab: its name is the tab title and target the page it opens.
 */
public class AdAppDetailBean implements Serializable {
	private static final long serialVersionUID = 2968851270950104781L;
	private String id;
	private String name;
	/**
	 * 应用包名，已安装的应用不再展示
	 */
	private String pkg;
	/**
	 * 应用详情页地址
	 */
	private String target;
	private TrackerBean tracker;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPkg() {
		return pkg;
	}

	public String getTarget() {
		return target;
	}

	public TrackerBean getTracker() {
		return tracker;
	}
}
