/*
 * Wraps one process-wide Volley request queue behind static methods and uses it to fire GET
 * requests whose results only reach the log. The queue sits in a lazily loaded holder singleton
 * and is itself created on first use from whichever Context arrives first.
 */
package com.ixdetro.ad.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class HttpManager {
	private static final String tag = "HttpManager";
	
	/**
	 * Null until the first getRequestQueuePrivate call, then reused for every later request.
	 */
	private RequestQueue mRequestQueue;
	
	public static RequestQueue getRequestQueue(Context ctx){
		return getInstance().getRequestQueuePrivate(ctx);
	}
	
	/**
	 * Fire-and-forget: nothing comes back to the caller, and success or failure only shows up in
	 * the log.
	 */
	public static void requestURL(Context ctx, String url){
		if(TextUtils.isEmpty(url)){
			LogUtil.i(tag, "url is null");
			return;
		}
		
		StringRequest stringrequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.i(tag, "response = " + response);
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.i(tag, "ErrorResponse = " + error);
				if(error != null){
					error.printStackTrace();
				}
			}
		});

		RequestQueue quqeue = getRequestQueue(ctx);
		if(quqeue != null){
			quqeue.add(stringrequest);
		}
	}
	
	/****************** 单例实现  **********************/
	private static HttpManager getInstance(){
		return HttpManagerHolder.sInstance;
	}
	
	private static class HttpManagerHolder{
		public static final HttpManager sInstance = new HttpManager();
	}
	
	private HttpManager(){
	}
	
	private RequestQueue getRequestQueuePrivate(Context ctx){
		if(mRequestQueue == null){
			// The Context passed on the first call builds the queue; contexts passed on later
			// calls are ignored.
			mRequestQueue = Volley.newRequestQueue(ctx);	
		}
		return mRequestQueue;
	}
}
