package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply to an action: its result code and message.
 */
public class ResponseBean extends ItemBean {
	private static final long serialVersionUID = -1824096337310569211L;

	public int code;
	public String msg;

	public ResponseBean() {
	}

	public ResponseBean(Parcel in) {
		resType = in.readInt();
		id = in.readString();
		code = in.readInt();
		msg = in.readString();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		code = json.optInt("code");
		msg = json.optString("msg");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resType);
		dest.writeString(id);
		dest.writeInt(code);
		dest.writeString(msg);
	}
}
