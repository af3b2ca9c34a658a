/*
 * ArrivalResponseBean extends the response bean with a score and a level, read from JSON and
 * carried through a Parcel.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalResponseBean extends ResponseBean {

	private static final long serialVersionUID = 1499351549963615427L;

	public int score;
	public String level;

	public ArrivalResponseBean() {
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		// Absent keys give a score of 0 and an empty level string.
		score=json.optInt("score");
		level=json.optString("level");
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(score);
		dest.writeString(level);
	}

	public ArrivalResponseBean(Parcel in) {
		// The parent's fields come first, then score, then level, in the same order writeToParcel
		// writes them.
		super(in);
		score=in.readInt();
		level=in.readString();
	}
}
