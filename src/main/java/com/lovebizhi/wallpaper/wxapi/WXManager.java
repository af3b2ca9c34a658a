package com.lovebizhi.wallpaper.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API used for payment. getWXAPI is null until initWXAPI has run once.
 */
public class WXManager {
	public static final String APP_ID = "YOUR_WX_APP_ID";

	private static IWXAPI sWXAPI = null;

	public static IWXAPI getWXAPI() {
		return sWXAPI;
	}

	/**
	 * Creates the API on the application context and registers the app id with WeChat.
	 */
	public static synchronized void initWXAPI(Context context) {
		if (sWXAPI == null) {
			IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
			api.registerApp(APP_ID);
			sWXAPI = api;
		}
	}
}
