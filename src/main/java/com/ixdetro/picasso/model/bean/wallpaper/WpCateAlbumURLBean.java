package com.ixdetro.picasso.model.bean.wallpaper;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An extra list tab of a wallpaper category (an album inside it): its id, its tab name and the url
 * its list is loaded from. Kept on disk between runs, so it is Serializable.
 */
public class WpCateAlbumURLBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String url;

	public WpCateAlbumURLBean() {
	}

	/** Reads {"id", "name", "url"}; a null object leaves all three null. */
	public WpCateAlbumURLBean(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id", null);
		name = json.optString("name", null);
		url = json.optString("url", null);
	}
}
