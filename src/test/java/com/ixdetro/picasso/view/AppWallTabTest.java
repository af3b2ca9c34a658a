package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppWallTabTest {

	@Test
	public void theAppsTabOfTheMainScreenShowsTheAppWallsWebPage() throws Exception {
		HomeActivity home = (HomeActivity) AppStart.launch();
		ViewGroup topTabs = (ViewGroup) home.findViewById(R.id.nav_layout);
		topTabs.getChildAt(AppWallBean.getMetaInfo().navIndex).performClick();
		AppStart.run(300);
		NavPagerAdapter pages = (NavPagerAdapter) home.getMainNavViewPager().getAdapter();
		PrimaryPage apps = (PrimaryPage) pages.getPage(home.getMainNavViewPager().getCurrentItem());
		assertTrue(Screens.until(() -> apps.getCurrentPage() instanceof InnerWebPage));
		InnerWebPage wall = (InnerWebPage) apps.getCurrentPage();
		// the page the ad server gives for the app wall (the stand-in's app), loaded once shown
		assertTrue(Screens.until(() -> shadowOf(wall.getWebView()).getLastLoadedUrl() != null));
		assertEquals(wall.getOriginURL(), shadowOf(wall.getWebView()).getLastLoadedUrl());
		assertTrue(wall.getOriginURL(), wall.getOriginURL().endsWith("/files/demo.apk"));
	}
}
