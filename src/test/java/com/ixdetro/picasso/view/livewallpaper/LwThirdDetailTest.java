package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LwThirdDetailTest {

	@Test
	public void theHomeBannerOfAThirdPartyLiveWallpaperOpensItsDetailWhoseBarDownloadsItsApp() throws Exception {
		LwSetTest.freshStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = AppStart.launch();
		ViewPager[] banners = new ViewPager[1];
		assertTrue(Screens.until(() -> (banners[0] = thirdBanners(home.getWindow().getDecorView())) != null));
		ViewPager pager = banners[0];
		int index = thirdBanner(pager);
		while (Screens.started() != null) {
			// screens the start opened
		}
		View page = (View) pager.getAdapter().instantiateItem(pager, index);
		page.findViewById(R.id.thumb).performClick();

		DetailActivity detail = Screens.open(300);
		LwThridDetailBottomBar[] bar = new LwThridDetailBottomBar[1];
		assertTrue(Screens.until(() -> (bar[0] = find(detail.getWindow().getDecorView(), LwThridDetailBottomBar.class)) != null));
		assertTrue(find(detail.getWindow().getDecorView(), LwThridDetailHeader.class) != null);
		TextView button = find(bar[0], TextView.class);
		assertEquals(detail.getString(R.string.download), button.getText().toString());
		button.performClick();
		assertEquals(detail.getString(R.string.downloading_wait), ShadowToast.getTextOfLatestToast());
		// the app's package is stored where the installed-third-party page looks for packages
		File apk = new File(Const.Dir.LOCAL_LWT, "2101.apk");
		assertTrue(Screens.until(apk::exists));
		assertTrue(apk.length() > 0);
	}

	/** The banners' pager (of the feed's banner view) that shows a third-party live wallpaper. */
	private static ViewPager thirdBanners(View view) {
		if (view instanceof BannerViewPage && thirdBanner(((BannerViewPage) view).getViewPager()) >= 0) {
			return ((BannerViewPage) view).getViewPager();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = thirdBanners(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int thirdBanner(ViewPager pager) {
		BannerPagerAdapter adapter = (BannerPagerAdapter) pager.getAdapter();
		List<BannerBean> items = adapter == null ? null : adapter.getItems();
		for (int i = 0; items != null && i < items.size(); i++) {
			if (items.get(i).contentBean instanceof LwThirdBean) {
				return i;
			}
		}
		return -1;
	}

	private static <V> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
