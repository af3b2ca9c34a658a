package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.shortcut.AppItem;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The lock screen's shortcuts, picked in the locker's settings: an app tapped among the others
 * becomes a shortcut, is saved, is there the next time and shows on the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SlShortcutActivityTest {

	@Test
	public void pickedAppsAreSavedAndShownOnTheLockScreenWhereATapOpensOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SlTestApps.install(app, "com.chat", Intent.CATEGORY_LAUNCHER);
		ComponentName mail = SlTestApps.install(app, "com.mail", Intent.CATEGORY_LAUNCHER);

		ActivityController<SlSettingActivity> settings = Robolectric.buildActivity(SlSettingActivity.class).setup();
		settings.get().findViewById(R.id.sl_setting_locker).performClick();
		ServiceController<SlService> service = Robolectric.buildService(SlService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		settings.get().findViewById(R.id.sl_setting_shortcut).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SlShortcutActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SlShortcutActivity> shortcuts = Robolectric.buildActivity(SlShortcutActivity.class, intent).setup();
		AppStart.run(1000);
		GridView others = (GridView) shortcuts.get().findViewById(R.id.otherGrid);
		for (String pkg : new String[] { "com.chat", "com.mail" }) {
			AppStart.run(100);
			int position = packages(others).indexOf(pkg);
			others.performItemClick(others.getChildAt(position), position, position);
		}
		assertEquals(Arrays.asList("com.chat", "com.mail"), packages((GridView) shortcuts.get().findViewById(R.id.dragGrid)).subList(0, 2));
		assertFalse(packages(others).contains("com.chat"));
		shortcuts.pause().stop().destroy();

		shortcuts = Robolectric.buildActivity(SlShortcutActivity.class).setup();
		AppStart.run(1000);
		assertEquals("com.chat", packages((GridView) shortcuts.get().findViewById(R.id.dragGrid)).get(0));
		assertFalse(packages((GridView) shortcuts.get().findViewById(R.id.otherGrid)).contains("com.chat"));
		shortcuts.pause().stop().destroy();

		// the screen turns off: the lock screen shows both; a tap unlocks and opens the app
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		ActivityController<SlLockActivity> lock = Robolectric.buildActivity(SlLockActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ViewGroup shown = (ViewGroup) lock.get().findViewById(R.id.fragment_mainpage);
		assertEquals(2, shown.getChildCount());
		assertEquals("com.chat", ((TextView) shown.getChildAt(0).findViewById(R.id.toolText)).getText().toString());
		shown.getChildAt(1).performClick();
		assertTrue(lock.get().isFinishing());
		assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
		lock.pause().stop().destroy();
		settings.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void atMostFiveShortcutsAndATappedOneGoesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<SlShortcutActivity> shortcuts = pickFiveOfSixApps();
		GridView mine = (GridView) shortcuts.get().findViewById(R.id.dragGrid);
		GridView others = (GridView) shortcuts.get().findViewById(R.id.otherGrid);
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

	/** Five picked shortcuts are all there the next time the screen opens. */
	@Test
	public void allFivePickedShortcutsAreThereTheNextTime() throws Exception {
		ActivityController<SlShortcutActivity> shortcuts = pickFiveOfSixApps();
		List<String> picked = packages((GridView) shortcuts.get().findViewById(R.id.dragGrid));
		shortcuts.pause().stop().destroy();

		shortcuts = Robolectric.buildActivity(SlShortcutActivity.class).setup();
		AppStart.run(1000);
		List<String> mine = packages((GridView) shortcuts.get().findViewById(R.id.dragGrid));
		assertEquals(5, count(mine));
		assertTrue(mine.containsAll(picked));
		shortcuts.pause().stop().destroy();
	}

	/** The first time, the phone app is a shortcut, and it is not among the others as well. */
	@Test
	public void theDefaultPhoneAppIsAShortcutOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName phone = SlTestApps.install(app, "com.phone", Intent.CATEGORY_LAUNCHER);
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(phone, dial);
		ActivityController<SlShortcutActivity> shortcuts = Robolectric.buildActivity(SlShortcutActivity.class).setup();
		AppStart.run(1000);
		assertTrue(packages((GridView) shortcuts.get().findViewById(R.id.dragGrid)).contains("com.phone"));
		assertFalse(packages((GridView) shortcuts.get().findViewById(R.id.otherGrid)).contains("com.phone"));
		shortcuts.pause().stop().destroy();
	}

	/** Installs six launcher apps and opens the shortcut screen with five of them picked. */
	private ActivityController<SlShortcutActivity> pickFiveOfSixApps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 6; i++) {
			SlTestApps.install(app, "com.app" + i, Intent.CATEGORY_LAUNCHER);
		}
		ActivityController<SlShortcutActivity> shortcuts = Robolectric.buildActivity(SlShortcutActivity.class).setup();
		AppStart.run(1000);
		GridView others = (GridView) shortcuts.get().findViewById(R.id.otherGrid);
		for (int i = 0; i < 5; i++) {
			AppStart.run(100);
			others.performItemClick(others.getChildAt(0), 0, 0);
		}
		return shortcuts;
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
