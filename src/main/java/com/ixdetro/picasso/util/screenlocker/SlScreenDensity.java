package com.ixdetro.picasso.util.screenlocker;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, for the lock screen's grids.
 */
public class SlScreenDensity {

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
