/*
 * A downloadable skin with a zip location and an active time window. JSON gives the window in
 * seconds, and the bean stores it in milliseconds. The window decides whether the skin is current
 * or expired.
 */
package com.ixdetro.picasso.model.bean;

import android.text.TextUtils;

import com.ixdetro.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinBean extends ItemBean{

	private static final long serialVersionUID = -6143969792755953364L;
    
	private static final String tag = "SkinBean";
	public String zip;
	public long onlineTimeMs;
	public long offlineTimeMs;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		// An empty id falls back to "_id". If both are empty, an id is built from the start time:
		// online_time 1500 gives id "b71500000b8" and zip file name "b71500000b8.zip".
		if(TextUtils.isEmpty(id))
			id = json.optString("_id");
		zip = json.optString("zip");
		onlineTimeMs = json.optLong("online_time") * 1000;
		offlineTimeMs = json.optLong("offline_time") * 1000;
		if(TextUtils.isEmpty(id)){
			id = "b7" + onlineTimeMs + "b8";
		}
		LogUtil.i(tag, "current time = " + System.currentTimeMillis());
		LogUtil.i(tag, "online time = " + onlineTimeMs);
		LogUtil.i(tag, "offline time = " + offlineTimeMs);
	}

	@Override
	public ItemMetaInfo<SkinBean> metaInfo() {
		return getMetaInfo();
	}
	

	public boolean isValidSkin(){
		long current = System.currentTimeMillis();
		// Both ends of the window count as valid. A missing offline_time reads as 0, so the skin
		// is then never valid and always offline.
		return current >= onlineTimeMs && current <= offlineTimeMs;
	}
	
	public boolean isOfflineSkin(){
		long current = System.currentTimeMillis();
		return current > offlineTimeMs;
	}
	
	public String zipFileName(){
		return id + ".zip";
	}
	
    private static ItemMetaInfo<SkinBean> sMetaInfo = null;

    public static ItemMetaInfo<SkinBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SkinBean>();
            sMetaInfo.cls = SkinBean.class;
            sMetaInfo.module = "skin";
            sMetaInfo.name = "skin";
        }
        return sMetaInfo;
    }
    
}
