package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The locker's setup: disabling Home unlock turns the locker's home component on and asks the
 * system which home to use.
 */
@RunWith(RobolectricTestRunner.class)
public class SlinitSettingActivityTest {

	@Test
	public void disablingHomeUnlockTogglesTheLauncherComponents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		ComponentName launcher = new ComponentName(app, SlLauncher.class);
		ComponentName launcher2 = new ComponentName(app, SlLauncher2.class);
		ComponentName other = SlTestApps.install(app, "com.home", Intent.CATEGORY_HOME);

		ActivityController<SlSettingActivity> settings = Robolectric.buildActivity(SlSettingActivity.class).setup();
		settings.get().findViewById(R.id.sl_setting_init).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SlinitSettingActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SlinitSettingActivity> setup = Robolectric.buildActivity(SlinitSettingActivity.class, intent).setup();

		setup.get().findViewById(R.id.disableHome_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_negative).performClick();

		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher2));
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// the locker's home, picked in the chooser, leads back to the setup
		Robolectric.buildActivity(SlLauncher2.class, home).create();
		assertEquals(SlinitSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// and is the default home from now on
		ResolveInfo picked = pm.resolveActivity(new Intent(app, SlLauncher2.class), 0);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), picked);
		setup.pause().resume();
		AppStart.run(500);
		// which real home to go on to behind the locker's
		SlLauncherListView homes = (SlLauncherListView) ShadowDialog.getLatestDialog().findViewById(R.id.launcherlist);
		assertEquals(1, homes.getChildCount());
		homes.getChildAt(0).performClick();
		assertEquals("com.home", SlPrefs.getChooseDesktopPkgName(app));

		// Home now goes through the locker's home to the picked one
		Robolectric.buildActivity(SlLauncher2.class, home).create();
		assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
		setup.pause().stop().destroy();
		settings.pause().stop().destroy();
	}

	@Test
	public void clearingTheSystemLockOpensItsSettingsUnderATip() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<SlinitSettingActivity> setup = Robolectric.buildActivity(SlinitSettingActivity.class).setup();
		setup.get().findViewById(R.id.removeDLockLayout).performClick();
		// the settings first, the tip over them (the latest started comes first)
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SlGuideTranActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(app).getNextStartedActivity().getAction());

		SlGuideTranActivity tip = Robolectric.buildActivity(SlGuideTranActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.close_sys_lock_tip), ((TextView) tip.findViewById(R.id.sl_guide_tip)).getText().toString());
		tip.findViewById(R.id.sl_guide_root).performClick();
		assertTrue(tip.isFinishing());
		setup.pause().stop().destroy();
	}
}
