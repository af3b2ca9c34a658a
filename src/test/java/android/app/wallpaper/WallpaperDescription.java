package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Test helper: a stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager
 * names in its fields and methods. android-all 15 lacks it, so without this class WallpaperManager's
 * shadow fails to load. Only the member the shadow calls is here.
 */
public final class WallpaperDescription {
	private final SparseArray<Rect> mCropHints = new SparseArray<Rect>();

	public SparseArray<Rect> getCropHints() {
		return mCropHints;
	}
}
