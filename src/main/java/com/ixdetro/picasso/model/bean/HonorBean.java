package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A title or medal a user holds: its name and icon.
 */
public class HonorBean extends ItemBean {
	private static final long serialVersionUID = 6187734412896312209L;

	public String name;
	public String iconUrl;
	public String desc;

	public HonorBean() {
	}

	public HonorBean(Parcel in) {
		resType = in.readInt();
		id = in.readString();
		name = in.readString();
		iconUrl = in.readString();
		desc = in.readString();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		name = json.optString("name");
		iconUrl = json.optString("icon");
		desc = json.optString("desc");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resType);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeString(desc);
	}
}
