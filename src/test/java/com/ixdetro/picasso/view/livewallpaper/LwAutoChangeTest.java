package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LwAutoChangeTest {

	@Test
	public void choosingWallpapersTurnsAutoChangeOnAndLwServiceSwitchesOnItsTick() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LwSetTest.freshStorage();
		String first = unpacked(app, "2001");
		String second = unpacked(app, "2002");

		// Me -> Settings -> live wallpaper auto change
		Activity home = AppStart.launch();
		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		home.findViewById(R.id.nav_user_settings).performClick();
		Screens.<Activity>open(500).findViewById(R.id.lw_auto_change_layout).performClick();
		LwAutoChangeActivity activity = Screens.open(200);
		assertFalse(LwPrefUtil.getAutoChangeLiveWallpaper(activity));
		activity.findViewById(R.id.settings2_autoChange_lw).performClick();
		assertTrue(LwPrefUtil.getAutoChangeLiveWallpaper(activity));
		assertTrue(PrefUtil.getBoolean(activity, "LW_AUTO_CHANGED", false));
		// switching on chose every local live wallpaper, as the choice page shows
		activity.findViewById(R.id.settings_autoChange_Custom_from_lw).performClick();
		AppStart.run(200);
		assertEquals(activity.getString(R.string.selected_all_cancel),
				((Button) activity.findViewById(R.id.select_all)).getText().toString());
		activity.findViewById(R.id.auto_finish).performClick();
		AppStart.run(200);
		assertTrue(LwPrefUtil.getAutoChangeLiveWallpaper(activity));
		assertEquals(2, LwDbAdapter.getInstance().getAutoChangeAll(activity).getCount());

		// The wallpaper runs the first package while a launcher is on top
		showLauncher(app);
		LwPrefUtil.setLwpPath(app, first);
		ServiceController<LwService> controller = Robolectric.buildService(LwService.class).create();
		WallpaperService.Engine engine = controller.get().onCreateEngine();
		engine.onCreate(null);
		AppStart.run(200);
		// one interval of the default frequency (index 3 of auto_change_frequency_value: 120 minutes)
		ShadowLooper.idleMainLooper(120, TimeUnit.MINUTES);
		AppStart.run(200);
		assertEquals(second, LwPrefUtil.getLwpPath(app));
		ShadowLooper.idleMainLooper(120, TimeUnit.MINUTES);
		assertEquals(first, LwPrefUtil.getLwpPath(app));

		engine.onDestroy();
		controller.destroy();
	}

	@Test
	public void withoutLocalLiveWallpapersAutoChangeCannotBeSwitchedOn() throws Exception {
		LwSetTest.freshStorage();
		LwAutoChangeActivity activity = Robolectric.buildActivity(LwAutoChangeActivity.class).setup().get();
		AppStart.run(200);
		activity.findViewById(R.id.settings2_autoChange_lw).performClick();
		assertEquals(activity.getString(R.string.local_no_livewallpaper_change), ShadowToast.getTextOfLatestToast());
		assertFalse(LwPrefUtil.getAutoChangeLiveWallpaper(activity));
		assertFalse(PrefUtil.getBoolean(activity, "LW_AUTO_CHANGED", true));
	}

	@Test
	public void theScreenOpensWithEachSwitchShownAsStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LwSetTest.freshStorage();
		unpacked(app, "2001");
		unpacked(app, "2002");
		LwPrefUtil.setAutoChangeLiveWallpaper(app, true);
		PrefUtil.putBoolean(app, "NIGHT_MODE", true);
		LwAutoChangeActivity activity = Robolectric.buildActivity(LwAutoChangeActivity.class).setup().get();
		AppStart.run(200);
		for (int id : new int[] { R.id.checkBox_autoChange_lw, R.id.checkBox_nightMode_lw }) {
			ImageView box = activity.findViewById(id);
			assertEquals(R.drawable.sm_sl_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
		}
	}

	private static String unpacked(Context context, String id) throws Exception {
		File dir = new File(Const.Dir.LOCAL_LW, id);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "adklwp.lwp"));
		out.write("lwp".getBytes());
		out.close();
		LwDbAdapter.getInstance().safeInsertLiveWallpaper(context, id, "lw" + id, "", "", 0);
		return dir.getPath();
	}

	private static void showLauncher(Application app) {
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = home;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}
}
