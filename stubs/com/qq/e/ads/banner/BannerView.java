package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's banner view. No ad service is reachable here: the view stays
 * empty, and each loadAD reports onNoAD to the listener on the main thread.
 */
public class BannerView extends FrameLayout {
	private final ADSize mSize;
	private BannerADListener mListener;
	private int mRefreshSeconds;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		mSize = size;
	}

	/** Seconds between automatic reloads; the stand-in never reloads, as nothing was filled. */
	public void setRefresh(int seconds) {
		mRefreshSeconds = seconds;
	}

	public void setADListener(BannerADListener listener) {
		mListener = listener;
	}

	public void loadAD() {
		final BannerADListener listener = mListener;
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(AdError.NO_AD, "no ad: ad service not available"));
			}
		});
	}
}
