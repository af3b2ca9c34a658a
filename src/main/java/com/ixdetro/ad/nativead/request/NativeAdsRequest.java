/*
 * Builds, but does not send, a Volley GET for native ads. Device parameters plus posid and limit
 * are appended to the given URL, and the response string is parsed into IxdetroNativeAd items for
 * the listener. The caller must add the returned request to a queue for it to run.
 */
package com.ixdetro.ad.nativead.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.JSONParseManager;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.ad.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class NativeAdsRequest {
	private static final String tag = "NativeAdsRequest";
	
    public static Request requestAds(Context ctx, String url, String adPosid, int adLimit,
                                        final OnHttpResponseListener<IxdetroNativeAd> listener) {

        HashMap<String,String> params = UrlParseUtil.createDefaultParams(ctx);
        if(params!=null){
            params.put("posid", adPosid);
            params.put("limit",""+adLimit);
        }
        // With an empty url, parseURL returns null, so onFailed runs synchronously right here and
        // null is returned instead of a request.
        String requestURL = UrlParseUtil.parseURL(url, params);
        LogUtil.i(tag, "request url = " + requestURL);
        if(TextUtils.isEmpty(requestURL)){
            if(listener!=null){
                listener.onFailed();
            }
            return null;
        }
        StringRequest stringrequest = new StringRequest(requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.i(tag, "response = " + response);
                if(listener!=null){
                    // An empty body counts as a failure rather than as a successful empty result.
                    if(TextUtils.isEmpty(response)){
                        listener.onFailed();
                        return;
                    }
                    listener.onSuccessed(JSONParseManager.getAdsItems(IxdetroNativeAd.class,response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error!=null){
                    error.printStackTrace();
                }
                // Every Volley error ends in onFailed, and no error details are passed on to the
                // listener.
                if(listener!=null){
                    listener.onFailed();
                }
            }
        }){};
        return stringrequest;
    }
	
	
	private NativeAdsRequest(){}
}
