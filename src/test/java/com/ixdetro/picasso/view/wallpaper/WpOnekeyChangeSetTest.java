package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WpOnekeyChangeSetTest {

	/**
	 * Settings, one-key change, "add shortcut": the launcher is asked for an icon that starts the
	 * one-key change, and on Wi-Fi the next wallpaper is fetched ahead.
	 */
	@Test
	public void addShortcutAsksTheLauncherForTheOneKeyIcon() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Screens.onWifi();
		LocalSetActivity settings = Robolectric.buildActivity(LocalSetActivity.class).setup().get();
		settings.findViewById(R.id.onekey_change_ll).performClick();
		WpOnekeyChangeSetActivity screen = Screens.open(300);
		assertTrue(Screens.until(() -> screen.findViewById(R.id.add_shortcut) != null));
		screen.findViewById(R.id.add_shortcut).performClick();

		Intent install = null;
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			actions.add(sent.getAction());
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				install = sent;
			}
		}
		assertNotNull(actions.toString(), install);
		assertEquals(app.getString(R.string.one_key_change_wallpaper_label), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.icon2), icon.resourceName);
		Intent start = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, start.getAction());
		assertEquals(WpOnekeyChangeActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(actions.toString(), actions.contains("Picasso_ACTION_ONEKEY_DOWNLOAD"));
	}
}
