package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.shortcut.AppItem;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The lock screen's shortcuts, picked in the locker's settings: an app tapped among the others
 * becomes a shortcut, is saved and is there the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class SlShortcutActivityTest {

	@Test
	public void aPickedAppIsSavedAndShownAsShortcut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SlTestApps.install(app, "com.chat", Intent.CATEGORY_LAUNCHER);

		ActivityController<SlSettingActivity> settings = Robolectric.buildActivity(SlSettingActivity.class).setup();
		settings.get().findViewById(R.id.sl_setting_shortcut).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SlShortcutActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SlShortcutActivity> shortcuts = Robolectric.buildActivity(SlShortcutActivity.class, intent).setup();
		AppStart.run(1000);
		GridView others = (GridView) shortcuts.get().findViewById(R.id.otherGrid);
		int position = packages(others).indexOf("com.chat");
		others.performItemClick(others.getChildAt(position), position, position);
		assertEquals("com.chat", packages((GridView) shortcuts.get().findViewById(R.id.dragGrid)).get(0));
		assertFalse(packages(others).contains("com.chat"));
		shortcuts.pause().stop().destroy();
		settings.pause().stop().destroy();

		assertEquals("com.chat", AppItem.readJson(app).get(0).getPkgName());
		shortcuts = Robolectric.buildActivity(SlShortcutActivity.class).setup();
		AppStart.run(1000);
		assertEquals("com.chat", packages((GridView) shortcuts.get().findViewById(R.id.dragGrid)).get(0));
		assertFalse(packages((GridView) shortcuts.get().findViewById(R.id.otherGrid)).contains("com.chat"));
		shortcuts.pause().stop().destroy();
	}

	@Test
	public void atMostFiveShortcutsAndATappedOneGoesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 6; i++) {
			SlTestApps.install(app, "com.app" + i, Intent.CATEGORY_LAUNCHER);
		}
		ActivityController<SlShortcutActivity> shortcuts = Robolectric.buildActivity(SlShortcutActivity.class).setup();
		AppStart.run(1000);
		GridView mine = (GridView) shortcuts.get().findViewById(R.id.dragGrid);
		GridView others = (GridView) shortcuts.get().findViewById(R.id.otherGrid);
		for (int i = 0; i < 5; i++) {
			AppStart.run(100);
			others.performItemClick(others.getChildAt(0), 0, 0);
		}
		assertEquals(5, count(packages(mine)));
		// a sixth is refused
		int left = packages(others).size();
		AppStart.run(100);
		others.performItemClick(others.getChildAt(0), 0, 0);
		assertEquals(app.getString(R.string.sl_shortcut_add5), ShadowToast.getTextOfLatestToast());
		assertEquals(5, count(packages(mine)));
		assertEquals(left, packages(others).size());

		AppStart.run(100);
		String first = packages(mine).get(0);
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		assertEquals(4, count(packages(mine)));
		assertTrue(packages(others).contains(first));
		shortcuts.pause().stop().destroy();
		assertEquals(4, count(packages(AppItem.readJson(app))));
	}

	private static List<String> packages(GridView grid) {
		List<AppItem> items = new ArrayList<AppItem>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add((AppItem) grid.getAdapter().getItem(i));
		}
		return packages(items);
	}

	private static List<String> packages(List<AppItem> items) {
		List<String> pkgs = new ArrayList<String>();
		for (AppItem item : items) {
			pkgs.add(item.getPkgName());
		}
		return pkgs;
	}

	/** The places taken, blank ones left out. */
	private static int count(List<String> pkgs) {
		int n = 0;
		for (String pkg : pkgs) {
			if (pkg != null) {
				n++;
			}
		}
		return n;
	}
}
