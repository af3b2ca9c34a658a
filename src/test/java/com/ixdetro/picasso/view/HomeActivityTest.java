package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.nav.NavHomeFragment;
import com.ixdetro.picasso.view.nav.NavUserFragment2;
import com.ixdetro.picasso.view.nav.NavVideoWpFragment;
import com.ixdetro.picasso.view.nav.NavWpFragment;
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
			if (page instanceof NavWpFragment) {
				INavPage module = ((NavWpFragment) page).getAdapter().getPage(0);
				assertTrue(pages[i].getName(), Screens.until(() -> rowsShown(home, module)));
			}
		}

		ViewGroup topTabs = (ViewGroup) home.findViewById(R.id.nav_layout);
		for (int i = topTabs.getChildCount() - 1; i >= 0; i--) {
			topTabs.getChildAt(i).performClick();
			AppStart.run(300);
			assertEquals(i, home.getMainNavViewPager().getCurrentItem());
			// the content tabs between Home's feed and the Apps web page list their items
			INavPage tab = ((NavPagerAdapter) home.getMainNavViewPager().getAdapter()).getPage(i);
			if (i > 0 && i < topTabs.getChildCount() - 1) {
				assertTrue("tab " + i, Screens.until(() -> rowsShown(home, tab)));
			}
			if (i == 1) {
				// the Wallpaper tab opens on Recommended, whose banner strip shows the module's two banners
				ListView list = (ListView) ((PrimaryPage<?>) tab).getCurrentPage();
				assertTrue(Screens.until(() -> list.getChildAt(0) instanceof BannerViewPage
						&& ((BannerViewPage) list.getChildAt(0)).getViewPager().getAdapter().getCount() == 2));
			}
		}

		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** Whether the module page's current list has rows with a height, once a frame is drawn (a pager settles as it draws). */
	private static boolean rowsShown(HomeActivity home, INavPage module) {
		View screen = home.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		Object list = ((PrimaryPage<?>) module).getCurrentPage();
		return list instanceof ListView && ((ListView) list).getChildCount() > 0 && ((ListView) list).getChildAt(0).getHeight() > 0;
	}
}
