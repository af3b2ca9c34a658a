package com.ixdetro.picasso.util;

/**
 * The wallpaper settings under the package the item beans import; they live in
 * com.ixdetro.picasso.util.wallpaper.WpPrefUtil.
 */
public class WpPrefUtil extends com.ixdetro.picasso.util.wallpaper.WpPrefUtil {

	private WpPrefUtil() {
	}
}
