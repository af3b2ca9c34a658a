package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.AppStart;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

	@Test
	public void startFetchesTheOnlineConfigAndTheOwnAdsFromTheStandIn() throws Exception {
		Activity home = AppStart.launch();

		// The online config: positions, platforms and the app's online parameters.
		assertFalse(IxdetroOnlineConfig.invalid());
		assertEquals(Arrays.asList("ixdetro"), IxdetroOnlineConfig.getSort(IxdetroOnlineConfig.PosType.Splash));
		assertEquals("stand-in", IxdetroOnlineConfig.getAppkey("ixdetro"));
		assertEquals("false", UmengOnlineUtil.getConfigParam(home, "close_ad_guide"));
		assertFalse(AdUtil.checkCloseAd(home));
		assertTrue(UmengOnlineUtil.isOpenVip(home));

		// The own ad list: the quit position's slots count from 1; nothing sits before them.
		AdBean quit = AdUtil.getAd(1, AdUtil.AdType.QUIT, null);
		assertNotNull(quit);
		assertEquals("Demo app", quit.getTitle());
		assertNotNull(quit.getMaterialBean());
		assertNull(AdUtil.getAd(-1, AdUtil.AdType.QUIT, null));

		// The app-detail and splash answers.
		assertEquals(1, AdUtil.getAppDetailConfig().getWallpaper());
		assertNotNull(AdUtil.getAppDetailBean());
		assertFalse(AdUtil.getSplashAds().isEmpty());

		// The feed split rows of the config ("new_3": [1, 4, 3]): rows 1, 4, 7 of rows 0..9.
		assertEquals(Arrays.asList(1, 4, 7), AdUtil.getGdtSplitRows(home, "new_3", 0, 9));
		assertTrue(AdUtil.getGdtSplitRows(home, "no_such_list", 0, 9).isEmpty());
	}
}
