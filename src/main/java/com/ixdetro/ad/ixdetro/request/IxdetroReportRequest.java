package com.ixdetro.ad.ixdetro.request;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends one of an ad's tracker URLs. The position name and the slot index are added as pos and
 * index when known.
 */
public class IxdetroReportRequest {
	private final static String tag = IxdetroReportRequest.class.getSimpleName();

	/**
	 * Null when the ad has no URL for this report.
	 */
	public static StringRequest report(String url, String adPos, int index) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (!TextUtils.isEmpty(adPos)) {
			builder.appendQueryParameter("pos", adPos);
		}
		if (index > 0) {
			builder.appendQueryParameter("index", "" + index);
		}
		final String reportUrl = builder.build().toString();
		return new StringRequest(Request.Method.GET, reportUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.i(tag, "report " + reportUrl + " response = " + response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				});
	}
}
