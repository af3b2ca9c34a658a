/*
 * Holds an avatar category's id and name from JSON and moves it through a Parcel; writeToParcel
 * and the private constructor handle id, name and resType in the same order, and CREATOR uses that
 * constructor to rebuild it.
 */
package com.ixdetro.picasso.model.bean.avatar;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.model.bean.ItemBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarCategoryBean extends ItemBean {
	public String name;

	public AvatarCategoryBean() {

	}

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		// Missing keys give empty strings rather than an exception.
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

	public static final Parcelable.Creator<AvatarCategoryBean> CREATOR = new Parcelable.Creator<AvatarCategoryBean>() {
		@Override
		public AvatarCategoryBean createFromParcel(Parcel in) {
			return new AvatarCategoryBean(in);
		}

		@Override
		public AvatarCategoryBean[] newArray(int size) {
			return new AvatarCategoryBean[size];
		}
	};
}
