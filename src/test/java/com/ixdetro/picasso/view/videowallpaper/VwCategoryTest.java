package com.ixdetro.picasso.view.videowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.nav.NavVideoWpFragment;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VwCategoryTest {

	@Test
	public void theVideoTabsCategoryPageOpensACategoryWithItsVideos() throws Exception {
		HomeActivity home = (HomeActivity) AppStart.launch();
		home.getBottomBar().findViewById(R.id.nav_four_ll).performClick();
		AppStart.run(300);
		NavVideoWpFragment tab = (NavVideoWpFragment) home.getSupportFragmentManager()
				.findFragmentByTag(NavVideoWpFragment.class.getSimpleName());
		PrimaryPage<?> primary = (PrimaryPage<?>) tab.getAdapter().getPage(0);
		// the second tab of the video wallpapers: their categories
		primary.onTabSelected(1);
		assertTrue(Screens.until(() -> primary.getCurrentPage() instanceof VwCategoryPage
				&& !items((ListView) primary.getCurrentPage()).isEmpty()));
		VwCategoryPage<?> categories = (VwCategoryPage<?>) primary.getCurrentPage();
		assertEquals("Nature", ((CategoryBean) items(categories).get(0)).name);

		while (Screens.started() != null) {
			// screens the start opened
		}
		categories.onGridItemClicked(null, 0, 0);
		VwCategoryActivity<?> category = Screens.open(300);
		assertEquals("Nature", ((TextView) category.findViewById(R.id.title)).getText().toString());
		// its newest videos, from the video wallpaper server
		assertTrue(Screens.until(() -> category.getCurrentPage() instanceof ContentPage
				&& ((ContentPage<?>) category.getCurrentPage()).getItemListAdapter() != null
				&& ((ContentPage<?>) category.getCurrentPage()).getItemListAdapter().getItems().size() == 2));
		ContentPage<?> videos = (ContentPage<?>) category.getCurrentPage();
		List<?> items = videos.getItemListAdapter().getItems();
		assertEquals("7101", ((VwBean) items.get(0)).id);
		assertEquals("7102", ((VwBean) items.get(1)).id);
	}

	private static List<ItemBean> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof ItemListAdapter ? new ArrayList<ItemBean>(((ItemListAdapter<?>) adapter).getItems())
				: new ArrayList<ItemBean>();
	}
}
