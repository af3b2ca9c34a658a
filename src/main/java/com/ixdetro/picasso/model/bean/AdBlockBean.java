package com.ixdetro.picasso.model.bean;

import java.io.Serializable;

/**
 * An ad block a list keeps at a row position: the row and the ad view's id.
 */
public class AdBlockBean implements Serializable {
	private static final long serialVersionUID = -6064437233339216806L;

	public int position;
	public String adId;

	public AdBlockBean() {
	}

	public AdBlockBean(int position, String adId) {
		this.position = position;
		this.adId = adId;
	}
}
