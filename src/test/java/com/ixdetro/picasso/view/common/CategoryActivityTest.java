package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Test
	public void opensACategoryFromTheCategoryTabWithOnlyItsItems() throws Exception {
		ContentActivity.launch(Screens.from(), WpBean.getMetaInfo(), 0);
		ContentActivity list = Screens.open(500);
		CategoryPage categories = (CategoryPage) list.getCurrentPage();
		assertTrue(Screens.until(() -> !categories.mItems.isEmpty()));
		int landscape = -1;
		for (int i = 0; i < categories.mItems.size(); i++) {
			if ("Landscape".equals(((CategoryBean) categories.mItems.get(i)).name)) {
				landscape = i;
			}
		}
		categories.onGridItemClicked(null, landscape, 0);
		CategoryActivity category = Screens.open(500);
		assertEquals("Landscape", ((TextView) category.findViewById(R.id.title)).getText().toString());
		ItemListView page = (ItemListView) category.getCurrentPage();
		assertTrue(Screens.until(() -> !page.mItems.isEmpty()));
		assertEquals(3, page.mItems.size());
		for (Object item : page.mItems) {
			assertEquals("101", ((WpBean) item).cid);
		}
	}
}
