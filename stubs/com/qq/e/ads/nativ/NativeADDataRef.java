package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT ad SDK's native ad data: whether the ad is an app, and that app's download
 * state (0 not installed, 1 installed, 2 update, 4 downloading, 8 downloaded, 16 failed) and
 * progress in percent.
 */
public interface NativeADDataRef {

	boolean isAPP();

	int getAPPStatus();

	int getProgress();
}
