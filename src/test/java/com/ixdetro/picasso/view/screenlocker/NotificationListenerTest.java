package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.model.bean.screenlocker.MessageBean;
import com.lovebizhi.wallpaper.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The notifications of the apps picked in the locker's settings are listed on the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

	@Test
	public void aPostedNotificationOfAPickedAppIsListed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SlTestApps.install(app, "com.chat", Intent.CATEGORY_LAUNCHER);
		SlTestApps.install(app, "com.shop", Intent.CATEGORY_LAUNCHER);

		// the settings' list of apps: pick the chat app
		ActivityController<SlSettingActivity> settings = Robolectric.buildActivity(SlSettingActivity.class).setup();
		settings.get().findViewById(R.id.sl_setting_notify_apps).performClick();
		AppStart.run(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.sl_notify_apps_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("com.chat".equals(((AppBean) grid.getAdapter().getItem(i)).getPckName())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			}
		}
		dialog.findViewById(R.id.cad_negative).performClick();
		assertEquals(Arrays.asList("com.chat"), ((IxdetroApplication) app).getMyAppPkgs());
		settings.pause().stop().destroy();

		ActivityController<SlLockActivity> lock = Robolectric.buildActivity(SlLockActivity.class).setup();
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
		listener.onNotificationPosted(posted(app, "com.chat", "Anna", "See you at eight"));
		listener.onNotificationPosted(posted(app, "com.shop", "Sale", "Everything must go"));
		ShadowLooper.idleMainLooper();

		SlUnlockMainPage page = null;
		for (Fragment f : lock.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof SlUnlockMainPage) {
				page = (SlUnlockMainPage) f;
			}
		}
		ListView list = (ListView) page.getRootView().findViewById(R.id.list);
		HeaderViewListAdapter shown = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(1, shown.getWrappedAdapter().getCount());
		MessageBean message = (MessageBean) shown.getWrappedAdapter().getItem(0);
		assertEquals("com.chat", message.getPackageName());
		assertEquals("Anna", message.getTitle());
		assertEquals("See you at eight", message.getText());

		// the app's next one takes its row
		listener.onNotificationPosted(posted(app, "com.chat", "Anna", "Running late"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shown.getWrappedAdapter().getCount());
		assertEquals("Running late", ((MessageBean) shown.getWrappedAdapter().getItem(0)).getText());
		lock.pause().stop().destroy();
	}

	private static StatusBarNotification posted(Application app, String pkg, String title, String text) {
		Notification notification = new Notification.Builder(app, "messages")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.build();
		return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, notification,
				Process.myUserHandle(), null, System.currentTimeMillis());
	}
}
