/*
 * Requests the list of bundle ads for one position and passes that list to a callback. Both public
 * methods delegate to requestAdApp and differ only in the position constant: requestIxdetroAPP
 * sends BUNDLE_POSITION_APP (3) and requestAd sends BUNDLE_POSITION_GUIDE (1). requestAdApp adds
 * that value as the position parameter to the shared parameters. It then builds an unqueued Volley
 * GET request to the bundle endpoint and parses the reply with Gson.
 */
package com.ixdetro.ad.ixdetro.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleRespBean;
import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class IxdetroBundleRequest {
	private final static String tag = IxdetroBundleRequest.class.getSimpleName();

	public static interface OnSuccessListener {
		public void onSuccess(List<AdBundleBean> list);
	}

	public static StringRequest requestIxdetroAPP(Context context,
			String platFormId, String ch, final OnSuccessListener listener) {
		return requestAdApp(context, platFormId, ch,
				ConfigIxdetroAd.BUNDLE_POSITION_APP, listener);
	}

	public static StringRequest requestAd(Context context, String platFormId,
			String ch, final OnSuccessListener listener) {
		return requestAdApp(context, platFormId, ch,
				ConfigIxdetroAd.BUNDLE_POSITION_GUIDE, listener);
	}

	/**
	 * Returns null when context is null. The position is put after requestParams returns, so it is
	 * present even when the shared lookups failed partway.
	 */
	private static StringRequest requestAdApp(Context context,
			String platFormId, String ch, int position,
			final OnSuccessListener listener) {
		if (context == null) {
			return null;
		}
		HashMap<String, String> requestParams = ConfigIxdetroAd.requestParams(
				context, platFormId, ch);
		requestParams.put("position", "" + position);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				URLUtil.createURL(ConfigIxdetroAd.AD_BUNDLE_URL, requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.i(tag, "ad response = " + response);
						// Empty bodies are ignored. If the parsed bean has no res,
						// getRes().getBundle() throws NullPointerException, which the catch below
						// prints, and the listener is not called. A null bundle list, however, is
						// passed to the listener as it is.
						if (TextUtils.isEmpty(response))
							return;
						try {
							AdBundleRespBean adRespBean = new Gson()
									.fromJson(
											response,
											new TypeToken<AdBundleRespBean>() {
											}.getType());
							if (adRespBean != null) {
								if (listener != null) {
									listener.onSuccess(adRespBean.getRes()
											.getBundle());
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
