package com.ixdetro.ad.bean.ixdetro.sub;

import java.io.Serializable;

/**
 * The image of an ad for one ad position, with its size in pixels (0 when unknown).
 */
public class MaterialBean implements Serializable {
	private static final long serialVersionUID = 6201349978417523011L;
	private String img;
	private int w;
	private int h;

	public String getImg() {
		return img;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}
}
