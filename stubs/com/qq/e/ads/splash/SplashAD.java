package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's splash ad. No ad service is reachable here: creating it starts a
 * request that fills nothing, and the listener's onNoAD is called on the main thread, so the
 * caller's fallback runs. Nothing is added to the container.
 */
public class SplashAD {

	public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(AdError.NO_AD, "no ad: ad service not available"));
			}
		});
	}
}
