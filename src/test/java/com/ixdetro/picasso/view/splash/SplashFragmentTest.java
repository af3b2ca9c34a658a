package com.ixdetro.picasso.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
	private static final String AD_HOST = "service.ad.example";

	@Test
	public void theNextStartShowsTheOwnSplashAdWhoseTapReportsAndInstallsItsApkButNotToAVip() throws Exception {
		// The first start fetches the splash ads from the stand-in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppStart.launch();
		NavFragmentManager.destoryFragment();

		int before = StandInRecords.of(AD_HOST).length();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppStart.run(1000);
		Fragment splash = home.getSupportFragmentManager().findFragmentByTag("SplashFragment");
		assertNotNull(splash);
		View root = splash.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.ad_tag_tv).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.splash_ixdetro_logo).getVisibility());
		// Its show went to its tracker (the home screen's native ad reports there too).
		assertTrue(StandInRecords.since(AD_HOST, before, "/track/view").length() > 0);

		// A tap reports the click and closes the splash; the main screen downloads the APK ad under
		// its notification and opens the installer on it.
		root.performClick();
		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(home.getString(R.string.start_download),
				shadowOf(notes).getAllNotifications().get(0).tickerText.toString());
		assertTrue(Screens.until(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null));
		assertEquals("application/vnd.android.package-archive", Screens.started().getType());
		assertEquals(1, StandInRecords.since(AD_HOST, before, "/track/clk").length());
		assertNull(AdManager.getSplashAdBean());
		assertNull(home.getSupportFragmentManager().findFragmentByTag("SplashFragment"));

		// A VIP gets the default splash: no own ad, and a tap only closes it.
		VipManager.saveVipInfo(home, true, 0L);
		NavFragmentManager.destoryFragment();
		HomeActivity vip = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppStart.run(1000);
		View vipRoot = vip.getSupportFragmentManager().findFragmentByTag("SplashFragment").getView();
		assertEquals(View.GONE, vipRoot.findViewById(R.id.splash_ixdetro_logo).getVisibility());
		vipRoot.performClick();
		AppStart.run(1000);
		assertEquals(1, StandInRecords.since(AD_HOST, before, "/track/clk").length());
		assertNull(AdManager.getSplashAdBean());
		assertNull(vip.getSupportFragmentManager().findFragmentByTag("SplashFragment"));
	}
}
