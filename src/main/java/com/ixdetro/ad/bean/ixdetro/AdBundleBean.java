package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;

import java.io.Serializable;

/**
 * An app recommended in a bundle (guide or app position).
 */
public class AdBundleBean implements Serializable {
	private static final long serialVersionUID = -2360264870463546361L;
	private String id;
	private String appname;
	/**
	 * 应用包名，已安装的应用不再推荐
	 */
	private String pkg;
	private String img;
	/**
	 * apk下载地址
	 */
	private String target;
	private String desc;
	private TrackerBean tracker;

	public String getId() {
		return id;
	}

	public String getAppname() {
		return appname;
	}

	public String getPkg() {
		return pkg;
	}

	public String getImg() {
		return img;
	}

	public String getTarget() {
		return target;
	}

	public String getDesc() {
		return desc;
	}

	public TrackerBean getTracker() {
		return tracker;
	}
}
