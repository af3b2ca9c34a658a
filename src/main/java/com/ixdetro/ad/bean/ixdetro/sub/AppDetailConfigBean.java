package com.ixdetro.ad.bean.ixdetro.sub;

import java.io.Serializable;

/**
 * How many app-detail pages to add to the tabs of each kind of content; 0 adds none.
 */
public class AppDetailConfigBean implements Serializable {
	private static final long serialVersionUID = -1737766530786620338L;
	private int wallpaper;
	private int ring;
	private int live;
	private int lock;
	private int l3_dv;
	private int appwall_dv;

	public int getWallpaper() {
		return wallpaper;
	}

	public int getRing() {
		return ring;
	}

	public int getLive() {
		return live;
	}

	public int getLock() {
		return lock;
	}

	public int getL3_dv() {
		return l3_dv;
	}

	public int getAppwall_dv() {
		return appwall_dv;
	}
}
