/*
 * Builds the intent that opens a live wallpaper picker, and records in preferences that the help
 * hint was closed. chooseIntent prefers the picker's LiveWallpaperActivity, then
 * LiveWallpaperListActivity. Only when neither resolves does it fall back to a chooser over
 * ACTION_SET_WALLPAPER, titled differently when the device brand ends with "samsung".
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

public class LwHelpUtil {

	/**
	 * 获得选择动态壁纸的intent
	 */
	public static Intent chooseIntent(Context ctx) {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.wallpaper.livepicker",
					"com.android.wallpaper.livepicker.LiveWallpaperListActivity");
			Intent intent2 = new Intent();
			intent2.setClassName("com.android.wallpaper.livepicker",
					"com.android.wallpaper.livepicker.LiveWallpaperActivity");

			Intent finalIntent = null;

			if (ctx.getPackageManager().resolveActivity(intent2, 0) != null) {
				finalIntent = intent2;
			} else if (ctx.getPackageManager().resolveActivity(intent, 0) != null) {
				finalIntent = intent;
			} else {
				Intent intent3 = new Intent(Intent.ACTION_SET_WALLPAPER);
				if (Build.BRAND.endsWith("samsung")) {
					intent3 = Intent.createChooser(intent3, ctx.getResources()
							.getString(R.string.select_livewallpaper_samsung));
				} else {
					intent3 = Intent.createChooser(intent3, ctx.getResources()
							.getString(R.string.select_livewallpaper));
				}
				finalIntent = intent3;
			}
			return finalIntent;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or resolving gives null, so callers must handle a
			// missing intent.
			return null;
		}
	}

	public static void hideHelp(Context ctx) {
		// Sets two flags together: isShowHelp off and ShowHelpClose on.
		PrefUtil.putBoolean(ctx, "isShowHelp", false);
		PrefUtil.putBoolean(ctx, "ShowHelpClose", true);
	}
}
