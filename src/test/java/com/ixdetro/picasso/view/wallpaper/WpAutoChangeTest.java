package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class WpAutoChangeTest {

	@Test
	public void switchingAutoChangeOnArmsTheAlarmWhoseTickSetsADownloadedWallpaper() throws Exception {
		oneDownloadedWallpaper();
		FunChangeActivity screen = Robolectric.buildActivity(FunChangeActivity.class).setup().get();
		AppStart.run(300);
		screen.findViewById(R.id.settings2_autoChange).performClick();
		AppStart.run(300);
		AlarmManager am = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals((long) (AutoWallpaperReceiver.getChangeImageTime(screen) * 60000), alarm.interval);
		WallpaperManager wm = WallpaperManager.getInstance(screen);

		// the alarm's tick
		alarm.operation.send();
		assertTrue(Screens.until(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
		assertEquals(96, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		// switched off, the alarm is cancelled
		screen.findViewById(R.id.settings2_autoChange).performClick();
		AppStart.run(300);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void theScreenOpensWithEachSwitchShownAsStored() throws Exception {
		oneDownloadedWallpaper();
		Context app = RuntimeEnvironment.getApplication();
		PrefUtil.putBoolean(app, "WP_AUTO_CHANGED", true);
		PrefUtil.putBoolean(app, "NIGHT_MODE", true);
		PrefUtil.putBoolean(app, "AUTO_WALLPAPERS_CUSTOM", true);
		FunChangeActivity screen = Robolectric.buildActivity(FunChangeActivity.class).setup().get();
		AppStart.run(300);
		for (int id : new int[] { R.id.checkBox_autoChange, R.id.checkBox_nightMode, R.id.checkBox_autoChange_Custom }) {
			ImageView box = screen.findViewById(id);
			assertEquals(R.drawable.sm_sl_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
		}
	}

	/** With auto change on and no wallpaper downloaded yet, the alarm's tick sets nothing and the alarm stays armed. */
	@Test
	public void aTickBeforeAnyDownloadSetsNothingAndKeepsTheAlarm() throws Exception {
		FileUtil.deleteFolder(Const.Dir.getLocalWp());
		Context app = RuntimeEnvironment.getApplication();
		PrefUtil.putBoolean(app, "WP_AUTO_CHANGED", true);
		// the boot re-arms the stored auto change
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		AppStart.run(300);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull(alarm);

		alarm.operation.send();
		AppStart.run(300);
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
	}

	private static void oneDownloadedWallpaper() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File local = new File(Const.Dir.getLocalWp(), "1001.jpg");
		local.getParentFile().mkdirs();
		FileUtil.copyFile(new File("stubs/server/files/wp1.png"), local);
	}
}
