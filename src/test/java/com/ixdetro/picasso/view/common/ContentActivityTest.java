package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;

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
}
