/*
 * Loads drawables from file paths and can pair two of them into a selector keyed on the selected
 * state. It returns null for an empty path, a missing file or any load failure.
 */
package com.ixdetro.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.File;

public class DrawableUtil {
	private static final String tag = "DrawableUtil";

	public static Drawable getDrawable(String path){
		try {
			LogUtil.i(tag, "drawable path = " + path);
			if (TextUtils.isEmpty(path)) {
				return null;
			}
			if (!new File(path).exists()) {
				return null;
			}
			return Drawable.createFromPath(path);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static StateListDrawable getDrawable(String unSelectedPath,
			String selectedPath) {
		try {
			Drawable unSelectedDrawable = getDrawable(unSelectedPath);
			Drawable selectedDrawable = getDrawable(selectedPath);
			// Both images are required; if either path fails to load, no selector is built.
			if (unSelectedDrawable == null || selectedDrawable == null) {
				return null;
			}
			StateListDrawable stateListDrawable = new StateListDrawable();
			// The negated attribute matches the not-selected state, so the first image shows
			// unless the view is selected, and the second image shows when it is.
			stateListDrawable.addState(new int[] { -android.R.attr.state_selected}, unSelectedDrawable);
			stateListDrawable.addState(new int[] { android.R.attr.state_selected}, selectedDrawable);

			return stateListDrawable;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}
}
