package com.ixdetro.picasso.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A class of its own: the app's folders are fixed by the first test of a run, and the installer
 * only takes files under the folders of the run's own storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWallLiveWallpaperTest {

	/**
	 * A page's third-party live wallpaper: its package is downloaded and the installer opened on
	 * it; once the package is installed, the same link opens the app instead.
	 */
	@Test
	public void aLiveWallpaperAppOfThePageIsDownloadedAndInstalledThenOpened() throws Exception {
		InnerWebPage wall = AppWallTabTest.appsTab();
		WebClient bridge = (WebClient) shadowOf(wall.getWebView()).getJavascriptInterface(InnerWebPage.JS_INTERFACE_NAME);
		String url = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/demo.apk";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();

		assertTrue(bridge.setLivapaper(url, "Waves app", "com.example.demo", 1, 0.1f, -1, null, 0f));
		assertTrue(Screens.until(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("/com.example.demo.apk"));
		assertArrayEquals(StandInRecords.read(url),
				Files.readAllBytes(new File(Const.Dir.LOCAL_LWT, "com.example.demo.apk").toPath()));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.demo");
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.example.demo";
		main.activityInfo.name = "com.example.demo.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, main);
		bridge.setLivapaper(url, "Waves app", "com.example.demo", 1, 0.1f, -1, null, 0f);
		AppStart.run(300);
		assertEquals("com.example.demo.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
