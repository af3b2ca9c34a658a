package com.ixdetro.picasso.model.bean.avatar;

import android.os.Parcel;

import com.ixdetro.picasso.model.bean.ItemBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarCategoryBean extends ItemBean {
	public String name;

	public AvatarCategoryBean() {

	}

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		id = obj.optString("id");
		name = obj.optString("name");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(resType);
	}

	private AvatarCategoryBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		resType = in.readInt();
	}
}
