package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.view.ApkSelectActivity;
import com.ixdetro.picasso.view.InstallAppActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CheckLocalUnInstallAppTaskTest {

	/**
	 * Two downloaded apks that were never installed are reminded of at start; one reminder opens
	 * the installer, the other's "not now" closes it and keeps the apk.
	 */
	@Test
	public void leftOverApksAreRemindedAtStartAndAReminderInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(Const.Dir.LOCAL_APK);
		dir.mkdirs();
		for (String name : new String[] {"demo.apk", "other.apk"}) {
			Files.write(new File(dir, name).toPath(),
					StandInRecords.read(System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/" + name));
		}
		AppStart.launch();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		List<Notification> reminders = notes.getAllNotifications();
		assertEquals(2, reminders.size());
		assertEquals(app.getString(R.string.app_install_title), reminders.get(0).tickerText.toString());

		reminders.get(0).contentIntent.send();
		InstallAppActivity install = Screens.open(100);
		Intent installer = shadowOf(install).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith(new File(install.getIntent().getStringExtra("apkPath")).getName()));
		assertTrue(install.isFinishing());
		assertEquals(1, notes.getAllNotifications().size());

		View shown = reminders.get(1).contentView.apply(app, null);
		shown.findViewById(R.id.app_cancel_install).performClick();
		ApkSelectActivity notNow = Screens.open(100);
		assertTrue(notNow.isFinishing());
		assertTrue(notes.getAllNotifications().isEmpty());
		assertEquals(2, dir.listFiles().length);
	}
}
