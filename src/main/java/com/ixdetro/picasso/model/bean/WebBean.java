/*
 * Carries a web link item whose url is read from JSON. A cached meta-info describes it to the item
 * framework, and the url, type and id are written to a Parcel.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBean extends ItemBean {
    private static final long serialVersionUID = -5990684258992204825L;

    public String url;

    @Override
    public void readJson(JSONObject js) throws JSONException {
        // optString returns an empty string when "url" is absent, so url is not null after
        // parsing.
        this.url = js.optString("url");
    }

    @Override
    public ItemMetaInfo<WebBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<WebBean> sMetaInfo = null;

    public static ItemMetaInfo<WebBean> getMetaInfo(){
        if ( sMetaInfo == null ){
            // Created on the first call and returned unchanged on every later call.
            sMetaInfo = new ItemMetaInfo<WebBean>(WebBean.class, 22, "web", "web",
                    0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, -1, -1, 1, 0.0F, 0) {
                private static final long serialVersionUID = -9165350272459638412L;
            };
        }

        return sMetaInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes url, resType and id in this order. Any reader of this parcel must read them in
        // the same order.
        dest.writeString(this.url);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }
}
