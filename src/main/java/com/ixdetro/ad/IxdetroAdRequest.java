/*
 * Static entry points that build an online-config or native-ads Volley request and add it to the
 * shared queue from HttpManager. The private request helper applies one retry policy to both. It
 * calls onFailed when no request could be built or no queue is available; otherwise the request
 * and its listener handle the outcome.
 */
package com.ixdetro.ad;

import android.content.Context;

import com.ixdetro.ad.http.HttpManager;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.request.NativeAdsRequest;
import com.ixdetro.ad.onlineconfig.request.OnlingConfigRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class IxdetroAdRequest{
	/**
	 * Under Volley's DefaultRetryPolicy, each retry adds timeout times the multiplier to the
	 * timeout. Here that gives attempts of 2500, 5000, 10000 and 20000 ms: the first try plus 3
	 * retries.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 3;
    public static final float DEFAULT_BACKOFF_MULT = 1f;
	

    
    /**
     * 请求在线参数配置表
     * @param context
     * @param listener
     */
    public static void requestOnlineConfig(Context context, OnHttpResponseListener listener){
    	Request request = OnlingConfigRequest.createOnlineConfigRequest(context, AdConfig.online_config_url, listener);
    	request(context, request, listener);
    }
    
    public static void requestNativeAds(Context context, String posid, int clickType, OnHttpResponseListener listener){
    	Request request = NativeAdsRequest.requestAds(context, AdConfig.native_ad_url, posid, clickType, listener);
    	request(context, request, listener);
    }
	

    private static void request(Context context, Request request, OnHttpResponseListener listener){
    	// A null request fails at once through the listener, and nothing is queued.
    	if(request == null){
			if (listener != null) {
				listener.onFailed();
			}
			return;
    	}
		RequestQueue queue = HttpManager.getRequestQueue(context);
		if (queue != null) {
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			queue.add(request);
		}else{
			if (listener != null) {
				listener.onFailed();
			}			
		}
    }

	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private IxdetroAdRequest(){}
}
