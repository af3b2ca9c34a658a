package com.ixdetro.picasso.model.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The code and message every action reply carries at its top level: {"code": 0, "msg": ""}.
 * Code 0 means success.
 */
public class HttpCodeBean implements Serializable {
	private static final long serialVersionUID = 2512409126484262539L;

	public int code;
	public String msg;

	public boolean isOK() {
		return code == 0;
	}

	/**
	 * Reads the code and message of a reply body; null when the body is not a JSON object.
	 */
	public static HttpCodeBean getCodeBean(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			HttpCodeBean bean = new HttpCodeBean();
			bean.code = object.optInt("code");
			bean.msg = object.optString("msg");
			return bean;
		} catch (Exception e) {
			return null;
		}
	}
}
