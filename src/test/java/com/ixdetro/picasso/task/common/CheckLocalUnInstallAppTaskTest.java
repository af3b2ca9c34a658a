package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.view.ApkSelectActivity;
import com.ixdetro.picasso.view.InstallAppActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.util.ApkDownUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CheckLocalUnInstallAppTaskTest {

	private Application mApp;
	private ShadowNotificationManager mNotes;
	private File mApk;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		mNotes = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
		// The apk folder holds one downloaded apk that was never installed.
		File dir = new File(Const.Dir.LOCAL_APK);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		ApkDownUtil.mDownloadingApps.clear();
		mApk = new File(dir, "r" + System.nanoTime() + ".apk");
		InputStream in = new URL(System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/demo.apk").openStream();
		Files.copy(in, mApk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	/**
	 * The check reminds of the apk; "not now" closes the reminder, and the next check's reminder
	 * installs it; once the package is installed, its apk is deleted. (One test: Const.Dir is
	 * worked out once per JVM, in the first test's storage folder.)
	 */
	@Test
	public void leftOverApkIsRemindedAndInstalledFromTheReminder() throws Exception {
		Notification reminder = check();
		View shown = reminder.contentView.apply(mApp, null);
		String text = ((TextView) shown.findViewById(R.id.notification_text)).getText().toString();
		assertTrue(text, text.endsWith(mApp.getString(R.string.app_install_tip)));
		assertEquals(mApp.getString(R.string.app_install_title), reminder.tickerText.toString());

		shown.findViewById(R.id.app_cancel_install).performClick();
		Intent notNow = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ApkSelectActivity.class.getName(), notNow.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(ApkSelectActivity.class, notNow).setup().get().isFinishing());
		assertTrue(mNotes.getAllNotifications().isEmpty());
		assertTrue(ApkDownUtil.mDownloadingApps.isEmpty());
		assertTrue(mApk.exists());

		reminder = check();
		Intent install = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(InstallAppActivity.class.getName(), install.getComponent().getClassName());
		assertEquals(mApk.getAbsolutePath(), install.getStringExtra("apkPath"));
		InstallAppActivity activity = Robolectric.buildActivity(InstallAppActivity.class, install).setup().get();
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertNotNull(installer);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith(mApk.getName()));
		assertTrue(activity.isFinishing());
		assertTrue(mNotes.getAllNotifications().isEmpty());

		// Once its package is installed, the next check deletes the apk rather than reminding.
		android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
		installed.packageName = "com.example.demo";
		shadowOf(mApp.getPackageManager()).installPackage(installed);
		new CheckLocalUnInstallAppTask(mApp).execute();
		assertTrue(Screens.until(() -> !mApk.exists()));
		AppStart.run(200);
		assertTrue(mNotes.getAllNotifications().isEmpty());
	}

	private Notification check() throws Exception {
		new CheckLocalUnInstallAppTask(mApp).execute();
		assertTrue(Screens.until(() -> !mNotes.getAllNotifications().isEmpty()));
		assertEquals(1, mNotes.getAllNotifications().size());
		return mNotes.getAllNotifications().get(0);
	}
}
