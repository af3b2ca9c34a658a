package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppWallTabTest {

	@Test
	public void theAppsTabOfTheMainScreenShowsTheAppWallsWebPage() throws Exception {
		InnerWebPage wall = appsTab();
		// the page the ad server gives for the app wall (the stand-in's app list), loaded once shown
		assertTrue(Screens.until(() -> shadowOf(wall.getWebView()).getLastLoadedUrl() != null));
		assertEquals(wall.getOriginURL(), shadowOf(wall.getWebView()).getLastLoadedUrl());
		assertTrue(wall.getOriginURL(), wall.getOriginURL().endsWith("/app/list"));
		// its download button hands the app to the page's JS bridge, which fetches it
		String list = new String(StandInRecords.read(wall.getOriginURL()), "UTF-8");
		Matcher download = Pattern.compile("client\\.downloadApks\\('([^']*)', '([^']*)', '([^']*)'\\)").matcher(list);
		assertTrue(list, download.find());
		WebClient bridge = (WebClient) shadowOf(wall.getWebView()).getJavascriptInterface(InnerWebPage.JS_INTERFACE_NAME);
		bridge.downloadApks(download.group(1), download.group(2), download.group(3));
		File apk = new File(String.format(Const.Dir.AD_APK_PATH, download.group(3)));
		assertTrue(Screens.until(() -> apk.length() > 0));
	}

	/** Back steps through the page's history, also from a page that it stepped back from before. */
	@Test
	public void backStepsBackThroughTheAppsPages() throws Exception {
		InnerWebPage wall = appsTab();
		HomeActivity home = (HomeActivity) wall.getContext();
		ShadowWebView web = shadowOf(wall.getWebView());
		String page = wall.getOriginURL() + "?page=";
		web.pushEntryToHistory(wall.getOriginURL());
		web.pushEntryToHistory(page + 1);
		home.onBackPressed();
		assertEquals(wall.getOriginURL(), wall.getWebView().getUrl());
		web.pushEntryToHistory(page + 2);
		web.pushEntryToHistory(page + 1);
		home.onBackPressed();
		assertEquals(page + 2, wall.getWebView().getUrl());
	}

	/** The Apps tab of the main screen, reached from the app's start: the app wall's web page. */
	static InnerWebPage appsTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = (HomeActivity) AppStart.launch();
		ViewGroup topTabs = (ViewGroup) home.findViewById(R.id.nav_layout);
		topTabs.getChildAt(AppWallBean.getMetaInfo().navIndex).performClick();
		AppStart.run(300);
		NavPagerAdapter pages = (NavPagerAdapter) home.getMainNavViewPager().getAdapter();
		PrimaryPage apps = (PrimaryPage) pages.getPage(home.getMainNavViewPager().getCurrentItem());
		assertTrue(Screens.until(() -> apps.getCurrentPage() instanceof InnerWebPage));
		return (InnerWebPage) apps.getCurrentPage();
	}
}
