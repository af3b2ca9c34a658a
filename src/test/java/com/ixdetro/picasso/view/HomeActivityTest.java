package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.nav.NavHomeFragment;
import com.ixdetro.picasso.view.nav.NavUserFragment2;
import com.ixdetro.picasso.view.nav.NavVideoWpFragment;
import com.ixdetro.picasso.view.nav.portrait.NavPortraitFragment;
import com.lovebizhi.wallpaper.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launcherLeadsPastTheSplashToTheFeedTabsSwitchAndBackTwiceQuits() throws Exception {
		HomeActivity home = (HomeActivity) AppStart.launch();
		List<String> texts = AppStart.textsShown(home.getWindow().getDecorView());
		// A ringtone of the server stand-in's catalogue, listed in the home feed.
		assertTrue(texts.toString(), texts.contains("Beep A"));

		int[] tabs = { R.id.nav_portrait_ll, R.id.nav_discover_ll, R.id.nav_four_ll, R.id.nav_persion_ll, R.id.nav_home_ll };
		Class<?>[] pages = { NavPortraitFragment.class, NavDiscoverWebFragment.class, NavVideoWpFragment.class,
				NavUserFragment2.class, NavHomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			home.getBottomBar().findViewById(tabs[i]).performClick();
			AppStart.run(300);
			Fragment page = home.getSupportFragmentManager().findFragmentByTag(pages[i].getSimpleName());
			assertTrue(pages[i].getName(), page != null && page.isVisible());
		}

		ViewGroup topTabs = (ViewGroup) home.findViewById(R.id.nav_layout);
		for (int i = topTabs.getChildCount() - 1; i >= 0; i--) {
			topTabs.getChildAt(i).performClick();
			AppStart.run(300);
			assertEquals(i, home.getMainNavViewPager().getCurrentItem());
		}

		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
