/*
 * Extends the shared response parsing with an own flag and a list of medals, and can be rebuilt
 * from a Parcel through CREATOR.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTitleResponseBean extends ResponseBean{

	private static final long serialVersionUID = 262107598058607575L;
    public Boolean own;
    
    public List<MedalBean> medalBeans;

	public SendTitleResponseBean() {
	}

	public void readJson(JSONObject orginJson) throws JSONException {
		super.readJson(orginJson);
        JSONObject resJson = orginJson.optJSONObject("res");
        // own is false when "res" is missing or lacks the key, so it is never null after parsing.
        own = resJson != null && resJson.optBoolean("own");
        
        // The medal list is parsed from the whole original JSON text, not from the "res" object.
        medalBeans = MedalBean.getMetaInfo().getItemListFromJson(orginJson.toString());
	}

	public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps a null own distinct from false, and the Parcel constructor reads it
        // back right after the parent's fields.
        dest.writeValue(own);
    }

    public static final Parcelable.Creator<SendTitleResponseBean> CREATOR = new Parcelable.Creator<SendTitleResponseBean>() {
        public SendTitleResponseBean createFromParcel(Parcel source) {
            return new SendTitleResponseBean(source);
        }

        public SendTitleResponseBean[] newArray(int size) {
            return new SendTitleResponseBean[size];
        }
    };

    public SendTitleResponseBean(Parcel in) {
        super(in);
        own = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

}
