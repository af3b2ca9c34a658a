package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK's factory. No WeChat client is installed here: the API it makes
 * reports no client (not installed, API level 0), sends no request and gets no answer.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NoClientApi(appId);
	}

	private static class NoClientApi implements IWXAPI {
		private static final String TAG = "IWXAPI";
		private String mAppId;

		NoClientApi(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Log.w(TAG, "sendReq: WeChat client not installed, request " + (req == null ? null : req.getType()) + " not sent");
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Only the WeChat client sends these intents, and there is none.
			return false;
		}
	}
}
