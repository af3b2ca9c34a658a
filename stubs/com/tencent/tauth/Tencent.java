package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's entry point. It keeps the session token the app restores, but no QQ
 * client is installed here: a share answers through the listener's onError on the main thread.
 */
public class Tencent {
	/** Error code the stand-in reports: the QQ client is not installed. */
	public static final int ERROR_NOT_INSTALLED = -6;

	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/** Sign-in with QQ; no client here, so it answers "not installed". */
	public int login(Activity activity, String scope, IUiListener listener) {
		reportNotInstalled(listener);
		return 0;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportNotInstalled(listener);
	}

	/** Answers a request with the "QQ client not installed" error, on the main thread. */
	public static void reportNotInstalled(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ client not installed", null));
			}
		});
	}
}
