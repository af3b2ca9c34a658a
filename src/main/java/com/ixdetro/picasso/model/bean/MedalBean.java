/*
 * Medal data parsed exactly as its HonorBean parent parses it, plus a lazily built meta info with
 * type 101 and with "medal" as both its name and its module.
 */
package com.ixdetro.picasso.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalBean extends HonorBean {

	private static final long serialVersionUID = -3852123635231644762L;
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
	}
	
    private static ItemMetaInfo<MedalBean> sMetaInfo = null;

    /**
     * Creates the meta info on the first call and returns that same instance on every later call.
     */
    public static ItemMetaInfo<MedalBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<MedalBean>();
            sMetaInfo.cls = MedalBean.class;
            sMetaInfo.type = 101;
            sMetaInfo.name = "medal";
            sMetaInfo.module = "medal";
        }
        return sMetaInfo;
    }
}
