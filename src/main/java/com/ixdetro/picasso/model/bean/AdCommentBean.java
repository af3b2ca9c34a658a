package com.ixdetro.picasso.model.bean;

import com.ixdetro.ad.model.BaseAd;

import org.json.JSONObject;

/**
 * An ad shown among the comments of a detail page, from res.news of the comment ad server. It
 * may be shown showTimes more times and clicked clickTimes more times.
 */
public class AdCommentBean extends BaseAd {

	public String id;
	public String title;
	public String imageUrl;
	public String url;
	public int showTimes;
	public int clickTimes;

	public AdCommentBean() {
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id");
		title = json.optString("title");
		imageUrl = json.optString("image");
		url = json.optString("url");
		showTimes = json.optInt("showtimes");
		clickTimes = json.optInt("clicktimes");
	}
}
