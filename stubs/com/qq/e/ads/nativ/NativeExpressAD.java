package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Stand-in for the GDT ad SDK's native express ad loader. No ad service is reachable here: every
 * load reports onNoAD on the main thread and onADLoaded is never called, so the caller's pool
 * stays empty and its fallbacks run.
 */
public class NativeExpressAD {
	private final NativeExpressADListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public NativeExpressAD(Context context, ADSize adSize, String appId, String posId, NativeExpressADListener listener) {
		mListener = listener;
	}

	public void loadAD(int count) {
		if (mListener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onNoAD(new AdError(AdError.NO_AD, "no ad: ad service not available"));
			}
		});
	}

	public interface NativeExpressADListener {

		void onNoAD(AdError error);

		void onADLoaded(List<NativeExpressADView> list);

		void onRenderFail(NativeExpressADView view);

		void onRenderSuccess(NativeExpressADView view);

		void onADExposure(NativeExpressADView view);

		void onADClicked(NativeExpressADView view);

		void onADClosed(NativeExpressADView view);

		void onADLeftApplication(NativeExpressADView view);

		void onADOpenOverlay(NativeExpressADView view);

		void onADCloseOverlay(NativeExpressADView view);
	}
}
