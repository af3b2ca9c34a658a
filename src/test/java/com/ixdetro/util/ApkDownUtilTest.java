package com.ixdetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.receiver.AppChangeReceiver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkDownUtilTest {

	private static final String FILES = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/";

	private Application mApp;
	private WebClient mBridge;
	private ShadowNotificationManager mNotes;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		// The download manager lives as long as the process: each test starts with a new one.
		DownloadCommonUtils.stopDownloadService(mApp);
		WebActivity page = Robolectric.buildActivity(WebActivity.class, WebActivity.getLaunchIntent(mApp,
				System.getProperty("wallpaper.server") + "/www.wallpaper.example/apps.html")).setup().get();
		mBridge = (WebClient) shadowOf(page.getWebView()).getJavascriptInterface(InnerWebPage.JS_INTERFACE_NAME);
		mNotes = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * A page's downloadApk: the apk comes down under a progress notification, the installer is
	 * opened on it through the FileProvider, and the installed package is matched back to it.
	 */
	@Test
	public void pageDownloadsAnApkWithProgressAndOpensTheInstaller() throws Exception {
		String id = "d" + System.nanoTime();
		String name = "Demo " + id;
		File apk = new File(String.format(Const.Dir.AD_APK_PATH, id));

		assertTrue(mBridge.downloadApk(FILES + "demo.apk", name, id));
		int notifyId = ApkDownUtil.mDownloadingApps.get(name);
		assertEquals(mApp.getString(R.string.start_download), mNotes.getNotification(notifyId).tickerText.toString());
		List<Integer> shown = watchProgress(id, notifyId);
		Intent install = waitForStartedActivity(10000);

		assertNotNull(install);
		assertEquals(100, (int) shown.get(shown.size() - 1));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals(mApp.getPackageName() + ".fileprovider", install.getData().getAuthority());
		assertTrue(install.getData().getPath().endsWith(id + ".apk"));
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(StandInRecords.read(FILES + "demo.apk"), Files.readAllBytes(apk.toPath()));
		assertNull(mNotes.getNotification(notifyId));
		assertFalse(ApkDownUtil.mDownloadingApps.containsKey(name));
		assertTrue(AppInstallManager.contains("com.example.demo"));

		// The system reports the new package to the manifest's receiver: the apk is done with.
		AppStart.run(1000);
		new AppChangeReceiver().onReceive(mApp,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
		assertFalse(AppInstallManager.contains("com.example.demo"));
		assertFalse(apk.exists());
	}

	/** A missing file ends with the failure toast, frees its name and notification, and installs nothing. */
	@Test
	public void failedDownloadDoesNotInstall() throws Exception {
		String id = "m" + System.nanoTime();
		assertTrue(mBridge.downloadApk(FILES + "missing.apk", "Missing " + id, id));
		int notifyId = ApkDownUtil.mDownloadingApps.get("Missing " + id);
		assertTrue(Screens.until(() -> !ApkDownUtil.mDownloadingApps.containsKey("Missing " + id)));
		assertEquals(mApp.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
		assertNull(mNotes.getNotification(notifyId));
		assertNull(waitForStartedActivity(1000));
	}

	/** Pausing all downloads stops each of two running ones and takes down both notifications. */
	@Test
	public void pausingAllStopsEveryRunningDownload() throws Exception {
		String first = "a" + System.nanoTime();
		String second = "b" + System.nanoTime();
		assertTrue(mBridge.downloadApk(FILES + "demo.apk", "First " + first, first));
		assertTrue(mBridge.downloadApk(FILES + "demo.apk", "Second " + second, second));
		int[] notifyIds = { ApkDownUtil.mDownloadingApps.get("First " + first), ApkDownUtil.mDownloadingApps.get("Second " + second) };
		// the manager's thread has taken both off its queue once the second one's file is written;
		// the main looper is held meanwhile, so neither is reported done
		File secondApk = new File(String.format(Const.Dir.AD_APK_PATH, second));
		for (int i = 0; i < 100 && !secondApk.exists(); i++) {
			Thread.sleep(100);
		}

		DownloadCommonUtils.pauseAll(mApp);
		AppStart.run(300);
		assertFalse(ApkDownUtil.mDownloadingApps.containsKey("First " + first));
		assertFalse(ApkDownUtil.mDownloadingApps.containsKey("Second " + second));
		for (int notifyId : notifyIds) {
			assertNull(mNotes.getNotification(notifyId));
		}
	}

	/** A paused download shows as failed and is let go, so the same app can be fetched again. */
	@Test
	public void aPausedDownloadCanBeFetchedAgain() throws Exception {
		String id = "p" + System.nanoTime();
		String name = "Paused " + id;
		assertTrue(mBridge.downloadApk(FILES + "demo.apk", name, id));
		// the main looper is held, so the download is not reported done before the pause
		File apk = new File(String.format(Const.Dir.AD_APK_PATH, id));
		for (int i = 0; i < 100 && !apk.exists(); i++) {
			Thread.sleep(100);
		}
		AppBean item = new AppBean();
		item.id = id;
		DownloadCommonUtils.pause(mApp, item);
		AppStart.run(300);
		assertEquals(mApp.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(ApkDownUtil.mDownloadingApps.containsKey(name));

		assertTrue(mBridge.downloadApk(FILES + "demo.apk", name, id));
		assertNotNull(waitForStartedActivity(10000));
	}

	/** The progress values the download's notification was showing when each progress event arrived. */
	private List<Integer> watchProgress(final String id, final int notifyId) {
		final List<Integer> shown = new ArrayList<Integer>();
		DownloadReceiver.addDownloadListener(new DownloadListener() {
			@Override
			public void downloadProgressUpdate(String downloadId, int type, int progress, int totalLength) {
				if (id.equals(downloadId) && mNotes.getNotification(notifyId) != null) {
					shown.add(progress);
				}
			}

			@Override
			public void downloadCompleted(String downloadId, int type) {
			}

			@Override
			public void downloadPaused(String downloadId, int type) {
			}

			@Override
			public void downloadContinued(String downloadId, int type) {
			}

			@Override
			public void downloadStoped(String downloadId, int type) {
			}

			@Override
			public void downloadError(String downloadId, int type) {
			}
		});
		return shown;
	}

	private Intent waitForStartedActivity(long millis) throws InterruptedException {
		Intent started = null;
		for (long end = System.currentTimeMillis() + millis; started == null && System.currentTimeMillis() < end;) {
			AppStart.run(100);
			started = shadowOf(mApp).getNextStartedActivity();
		}
		return started;
	}
}
