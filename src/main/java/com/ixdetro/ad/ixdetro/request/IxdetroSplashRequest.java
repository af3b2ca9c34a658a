/*
 * Fetches the splash ad from the splash endpoint with the shared parameters from ConfigIxdetroAd.
 * It delivers the Gson-parsed AdSplashRespBean to a callback, checking only that it is not null.
 * The caller still has to add the returned Volley request to a RequestQueue.
 */
package com.ixdetro.ad.ixdetro.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.ixdetro.ad.bean.ixdetro.AdSplashRespBean;
import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class IxdetroSplashRequest {
	private final static String tag = IxdetroSplashRequest.class.getSimpleName();

	public static interface OnSuccessListener {
		public void onSuccess(AdSplashRespBean bean);
	}

	/**
	 * Returns null for a null context. The parameter map is built when the request is created, not
	 * when it is sent, so its device and network values reflect that moment.
	 */
	public static StringRequest requestAd(Context context, String platFormId,
			String ch, final OnSuccessListener listener) {
		if (context == null) {
			return null;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				URLUtil.createURL(
						ConfigIxdetroAd.AD_SPLASH_URL,
						ConfigIxdetroAd.requestParams(context, platFormId, ch)),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.i(tag, "ad response = " + response);
						// Empty bodies, parse failures and null beans each end without calling the
						// listener. HTTP and network errors reach only the error listener, which
						// prints them.
						if (TextUtils.isEmpty(response))
							return;
						try {
							AdSplashRespBean bean = new Gson().fromJson(
									response,
									new TypeToken<AdSplashRespBean>() {
									}.getType());
							if (bean != null) {
								if (listener != null) {
									listener.onSuccess(bean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
		};
		return stringRequest;
	}
}
