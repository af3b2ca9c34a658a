package com.ixdetro.picasso.model.manager;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;

/**
 * The image heights wallpaper URLs ask the server for: a grid cell for thumbnails and the full
 * screen for the detail image, both taken from this device's display.
 */
public class WpImageSizeManager {

	/** The height of one wallpaper cell: the screen width over the grid's columns, at its ratio. */
	public static int getWpThumbHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int columns = Math.max(1, WpBean.getMetaInfo().columns);
		float aspectRatio = WpBean.getMetaInfo().aspectRatio;
		int cellWidth = Math.min(dm.widthPixels, dm.heightPixels) / columns;
		return aspectRatio > 0 ? (int) (cellWidth / aspectRatio) : cellWidth;
	}

	/** The height of the detail image: the screen's long side. */
	public static int getWpDetailHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}
}
