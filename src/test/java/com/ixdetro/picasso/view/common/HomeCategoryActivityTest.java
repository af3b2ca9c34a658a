package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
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
	public void homeShowAllCategoryOpensAWallpaperCategoryWithItsPortraitAndLandscapeTabs() throws Exception {
		// the first "Show all" shown on the home page: the wallpapers' unit
		Activity home = AppStart.launch();
		ArrayList<View> showAll = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(showAll, home.getString(R.string.all_search_show_all),
				View.FIND_VIEWS_WITH_TEXT);
		showAll.get(0).performClick();
		ContentActivity<?> wallpapers = Screens.open(500);
		((ViewGroup) wallpapers.findViewById(R.id.nav_layout)).getChildAt(0).performClick();
		AppStart.run(300);
		CategoryPage<?> categories = (CategoryPage<?>) wallpapers.getCurrentPage();
		assertTrue(Screens.until(() -> !categories.mItems.isEmpty()));
		int landscape = -1;
		for (int i = 0; i < categories.mItems.size(); i++) {
			if ("Landscape".equals(((CategoryBean) categories.mItems.get(i)).name)) {
				landscape = i;
			}
		}
		categories.onGridItemClicked(null, landscape, 0);

		HomeCategoryActivity<?> category = Screens.open(500);
		assertEquals("Landscape", ((TextView) category.findViewById(R.id.title)).getText().toString());
		assertTrue(Screens.texts(category).containsAll(java.util.Arrays.asList(
				category.getString(R.string.newest_portrait), category.getString(R.string.newest_horizontal))));
		// first the category's portrait wallpapers, then its landscape ones
		ItemListView<?> portrait = (ItemListView<?>) category.getCurrentPage();
		assertTrue(Screens.until(() -> "[6004]".equals(ids(portrait))));
		((NavViewPager) category.findViewById(R.id.pager)).setCurrentItem(1);
		ItemListView<?> landscapes = (ItemListView<?>) category.getCurrentPage();
		assertTrue(Screens.until(() -> "[1001, 1002, 1003]".equals(ids(landscapes))));
	}

	private static String ids(ItemListView<?> page) {
		List<String> ids = new ArrayList<String>();
		for (Object item : page.mItems) {
			ids.add(((ItemBean) item).id);
		}
		return String.valueOf(ids);
	}
}
