package com.ixdetro.picasso.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notice the home page pops up, read from res.alert of the home response. It is never a list
 * item, so its type is -1.
 */
public class AlertBean extends ItemBean {
	private static final long serialVersionUID = -5210783906516383962L;

	public String msg;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		msg = json.optString("msg");
	}

	@Override
	public ItemMetaInfo<AlertBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<AlertBean> sMetaInfo = null;

	public static ItemMetaInfo<AlertBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AlertBean>();
			sMetaInfo.cls = AlertBean.class;
			sMetaInfo.type = -1;
			sMetaInfo.name = "alert";
			sMetaInfo.module = "alert";
		}
		return sMetaInfo;
	}
}
