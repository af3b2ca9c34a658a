package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.os.Environment;

import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WpOnekeyChangeTest {

	@Test
	public void oneKeyOnlineLoadsTheCategoriesSetsARandomWallpaperAndFetchesTheNext() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Screens.onWifi();
		// online chosen before in this version's chooser
		PrefUtil.putInt(app, "ONEKEY_SETTING", CtxUtil.getVersionCode(app));

		Robolectric.buildActivity(WpOnekeyChangeActivity.class).setup();
		WallpaperManager wm = WallpaperManager.getInstance(app);
		assertTrue(Screens.until(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
		assertTrue(PrefUtil.getString(app, "CATEGORY_ID", "").length() > 0);
		// the next one is fetched ahead and waits on disk
		assertTrue(Screens.until(() -> new File(PrefUtil.getString(app, "NEXT_ONEKEY_WALLPAPER", "")).length() > 0));
	}
}
