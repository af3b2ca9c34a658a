package com.ixdetro.picasso.view.guide;

/**
 * The first-run guide's pages. The app builds no guide (HomeActivity.isGuideShow() is false), so
 * it holds no page bitmaps, and recycleBitmap, called when the app quits, has none to free.
 */
public class GuideFragmentAdapter {

	/** Frees the bitmaps of the guide pages. */
	public static void recycleBitmap() {
	}
}
