package com.ixdetro.ad.onlineconfig.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.JSONParseManager;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.request.UrlParseUtil;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.ad.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlingConfigRequest {
	private static final String tag = "OnlingConfigRequest";

	/**
	 * Builds, but does not enqueue, the request for the online config. On success the listener
	 * gets a list holding the one parsed config; an answer without "res" or one that does not
	 * parse counts as failure. Returns null, after onFailed, when no URL can be built.
	 */
	public static Request createOnlineConfigRequest(Context ctx, String url,
			final OnHttpResponseListener<IxdetroOnlineConfig> listener) {
		String requestURL = UrlParseUtil.parseURL(url, UrlParseUtil.createDefaultParams(ctx));
		LogUtil.i(tag, "request url = " + requestURL);
		if (TextUtils.isEmpty(requestURL)) {
			if (listener != null) {
				listener.onFailed();
			}
			return null;
		}
		return new StringRequest(requestURL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.i(tag, "response = " + response);
				IxdetroOnlineConfig config = null;
				try {
					JSONObject res = JSONParseManager.getResJSONObject(response);
					if (res != null) {
						config = new IxdetroOnlineConfig();
						config.parseJson(res);
					}
				} catch (Exception e) {
					e.printStackTrace();
					config = null;
				}
				if (listener != null) {
					if (config == null) {
						listener.onFailed();
					} else {
						List<IxdetroOnlineConfig> list = new ArrayList<IxdetroOnlineConfig>();
						list.add(config);
						listener.onSuccessed(list);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					error.printStackTrace();
				}
				if (listener != null) {
					listener.onFailed();
				}
			}
		});
	}

	private OnlingConfigRequest() {
	}
}
