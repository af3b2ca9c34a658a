package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.NavViewPager;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeCategoryActivityTest {

	@Test
	public void aWallpaperCategoryHasAPortraitAndALandscapeTab() throws Exception {
		CategoryBean landscape = new CategoryBean();
		landscape.id = "101";
		landscape.name = "Landscape";
		HomeCategoryActivity.launchActivity(Screens.from(), landscape, WpBean.getMetaInfo());
		HomeCategoryActivity<?> category = Screens.open(500);
		assertEquals("Landscape", ((TextView) category.findViewById(R.id.title)).getText().toString());
		assertTrue(Screens.texts(category).containsAll(java.util.Arrays.asList(
				category.getString(R.string.newest_portrait), category.getString(R.string.newest_horizontal))));

		// first the category's portrait wallpapers, then its landscape ones
		ContentPage portrait = (ContentPage) category.getCurrentPage();
		assertEquals(PortraitWpBean.getMetaInfo().type, metaType(portrait));
		assertTrue(portrait.getItemListAdapter().getRequestURL().endsWith("/vertical/category/101/vertical"));
		((NavViewPager) category.findViewById(R.id.pager)).setCurrentItem(1);
		ContentPage wallpapers = (ContentPage) category.getCurrentPage();
		assertTrue(Screens.until(() -> !wallpapers.mItems.isEmpty()));
		List<String> ids = new ArrayList<String>();
		for (Object item : wallpapers.mItems) {
			ids.add(((WpBean) item).id);
		}
		assertEquals("[1001, 1002, 1003]", String.valueOf(ids));
	}

	private static int metaType(ItemListView<?> page) {
		return page.mMetaInfo.type;
	}
}
