package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens around the wallpapers: cache, about, and the single-screen setting. */
@RunWith(RobolectricTestRunner.class)
public class OtherLocalSetActivityTest {

	/**
	 * Me → other settings: the notification switch flips and keeps its state when the screen is
	 * opened again; "clear cache" empties the caches but keeps the saved wallpapers; "about" shows the version.
	 */
	@Test
	public void meTabOpensTheOtherSettingsWhoseSwitchKeepsItsStateAndClearCacheFreesTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = (HomeActivity) AppStart.launch();
		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		home.findViewById(R.id.nav_user_other_settings).performClick();
		OtherLocalSetActivity screen = Screens.open(100);
		assertEquals(screen.getString(R.string.open), notifyState(screen));
		screen.findViewById(R.id.notify_layout).performClick();
		assertEquals(screen.getString(R.string.close), notifyState(screen));
		screen.finish();
		home.findViewById(R.id.nav_user_other_settings).performClick();
		screen = Screens.open(100);
		assertEquals(screen.getString(R.string.close), notifyState(screen));

		File[] cached = {new File(Const.Dir.CACHE, "a.dat"), new File(Const.Dir.TEMP_WP_PREVIEW, "1001.jpg"),
				new File(screen.getCacheDir(), "b/c.dat")};
		for (File f : cached) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[1000]);
		}
		File saved = new File(Const.Dir.getLocalWp(), "1002.jpg");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), new byte[10]);
		screen.findViewById(R.id.clean_layout).performClick();
		assertTrue(Screens.until(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("Cache cleared")));
		for (File f : cached) {
			assertFalse(f.getPath(), f.exists());
		}
		assertTrue(saved.exists());

		screen.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Screens.open(100);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	private static String notifyState(OtherLocalSetActivity screen) {
		return ((TextView) screen.findViewById(R.id.notify_describle)).getText().toString();
	}

	/** On a square-wallpaper phone of that brand the settings offer the single-screen switch. */
	@Test
	public void squareWallpaperPhoneOpensTheSingleScreenSetting() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
		LocalSetActivity settings = Robolectric.buildActivity(LocalSetActivity.class).setup().get();
		View row = settings.findViewById(R.id.samsung_set);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		SetSamsungActivity screen = Screens.open(100);
		CheckBox on = (CheckBox) screen.findViewById(R.id.samsung_checkbox);
		assertTrue(on.isChecked());

		screen.findViewById(R.id.samsung_scroll).performClick();
		assertFalse(on.isChecked());
		assertFalse(PrefUtil.getBoolean(screen, "samsung_single", true));
		assertEquals(screen.getString(R.string.off_feature_aleady),
				((TextView) screen.findViewById(R.id.samsung_msg1)).getText().toString());
	}
}
