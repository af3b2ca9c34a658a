package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	@Test
	public void opensTheNewListAndPagesToItsEnd() throws Exception {
		ContentActivity.launch(Screens.from(), WpBean.getMetaInfo(), 1);
		ContentActivity activity = Screens.open(500);
		ItemListView page = (ItemListView) activity.getCurrentPage();
		Screens.until(() -> !page.mItems.isEmpty());
		assertEquals(6, page.mItems.size());
		assertEquals("1001", ((WpBean) page.mItems.get(0)).id);
		// the last row shown asks for the next page after the six; the stand-in has no more, and the footer says so
		ItemListAdapter adapter = ((ContentPage) page).getItemListAdapter();
		assertTrue(Screens.until(() -> "6".equals(adapter.getRequestParams().get("skip"))));
		assertEquals("30", adapter.getRequestParams().get("limit"));
		String noMore = activity.getString(com.lovebizhi.wallpaper.R.string.no_more);
		assertTrue(Screens.until(() -> Screens.texts(activity).contains(noMore)));
		assertEquals(6, page.mItems.size());
	}

	@Test
	public void aListsFirstPageShowsItsBannersAndATapOpensOne() throws Exception {
		// the live wallpapers' newest list: the catalogue has two live banners
		ContentActivity.launch(Screens.from(), LwBean.getMetaInfo(), 1);
		ContentActivity activity = Screens.open(500);
		ContentPage page = (ContentPage) activity.getCurrentPage();
		assertTrue(Screens.until(() -> page.mBannerAdapter.getCount() == 2));
		ViewPager pager = page.mBannerViewPage.getViewPager();
		((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.thumb).performClick();
		Intent detail = Screens.started();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void scrollingToTheEndOfAFullPageAddsTheNextPage() throws Exception {
		// the avatar screen's third tab: all avatars, 30 a page; the stand-in has 33
		ContentActivity.launch(Screens.from(), AvatarBean.getMetaInfo(), 2);
		ContentActivity activity = Screens.open(500);
		ContentPage page = (ContentPage) activity.getCurrentPage();
		assertTrue(Screens.until(() -> avatarIds(page).size() == 30));
		assertEquals("5002", avatarIds(page).get(0));
		assertEquals("30", page.getItemListAdapter().getRequestParams().get("limit"));
		assertFalse(avatarIds(page).contains("5033"));

		// as the user scrolls, once the first request has finished: binding the last row asks for
		// the next page after the thirty
		com.ixdetro.picasso.AppStart.run(200);
		page.setSelection(page.getCount() - 1 - page.getFooterViewsCount());
		assertTrue(Screens.until(() -> avatarIds(page).size() == 33));
		assertEquals("30", page.getItemListAdapter().getRequestParams().get("skip"));
		assertEquals("[5031, 5032, 5033]", String.valueOf(avatarIds(page).subList(30, 33)));
	}

	private static List<String> avatarIds(ItemListView<?> page) {
		List<String> ids = new ArrayList<String>();
		for (Object item : page.mItems) {
			if (item instanceof AvatarBean) {
				ids.add(((AvatarBean) item).id);
			}
		}
		return ids;
	}
}
