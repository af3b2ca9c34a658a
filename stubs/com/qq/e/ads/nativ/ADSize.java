package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT ad SDK's native express ad size, in dp.
 */
public class ADSize {
	private final int mWidth;
	private final int mHeight;

	public ADSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

}
