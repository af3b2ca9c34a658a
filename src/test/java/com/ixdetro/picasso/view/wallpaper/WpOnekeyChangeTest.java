package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WpOnekeyChangeTest {

	@Test
	public void oneKeyOnlineLoadsTheCategoriesSetsARandomWallpaperAndFetchesTheNext() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// online chosen before in this version's chooser
		PrefUtil.putInt(app, "ONEKEY_SETTING", CtxUtil.getVersionCode(app));

		Robolectric.buildActivity(WpOnekeyChangeActivity.class).setup();
		WallpaperManager wm = WallpaperManager.getInstance(app);
		Bitmap set = null;
		for (int t = 0; t < 40 && set == null; t++) {
			AppStart.run(100);
			set = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
		}
		assertNotNull(set);
		assertTrue(PrefUtil.getString(app, "CATEGORY_ID", "").length() > 0);
		// the next one is fetched ahead and waits on disk
		String next = null;
		for (int t = 0; t < 30 && (next == null || next.equals("downloading")); t++) {
			AppStart.run(100);
			next = PrefUtil.getString(app, "NEXT_ONEKEY_WALLPAPER", null);
		}
		assertTrue(String.valueOf(next), next != null && new File(next).length() > 0);
	}
}
