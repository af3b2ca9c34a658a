package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.common.TagsFlowLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

	@Test
	public void aTagOfAnItemsDetailListsTheItemsWithThatTag() throws Exception {
		WpBean item = new WpBean();
		item.id = "1001";
		ArrayList<WpBean> items = new ArrayList<WpBean>();
		items.add(item);
		// as an inneropen://detail link opens it: the item is fetched by id
		DetailActivity.launch(Screens.from(), null, null, com.ixdetro.http.AsyncHttpClient.HTTP_TYPE.GET, items, 0, true);
		DetailActivity detail = Screens.open(500);
		// the detail page gets its view and its item's tags once the item has come
		assertTrue(Screens.until(() -> landscapeTag(detail) != null));
		Button landscape = landscapeTag(detail);
		landscape.performClick();

		TagActivity tag = Screens.open(500);
		NavViewPager pager = (NavViewPager) tag.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		ListView page = (ListView) ((NavPagerAdapter) pager.getAdapter()).getPage(0);
		assertTrue(Screens.until(() -> page.getAdapter() != null && !items(page).isEmpty()));
		List<String> ids = new ArrayList<String>();
		for (Object o : items(page)) {
			ids.add(((WpBean) o).id);
		}
		assertEquals("[1001, 1002, 1003]", String.valueOf(new java.util.TreeSet<String>(ids)));
	}

	private static Button landscapeTag(DetailActivity detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getView() != null && tagButton(f.getView(), "landscape") != null) {
				return tagButton(f.getView(), "landscape");
			}
		}
		return null;
	}

	private static List<?> items(ListView page) {
		Object adapter = page.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) page.getAdapter()).getWrappedAdapter() : page.getAdapter();
		return adapter instanceof ItemListAdapter ? ((ItemListAdapter<?>) adapter).getItems() : new ArrayList<Object>();
	}

	private static Button tagButton(View view, String text) {
		if (view instanceof Button && view.getParent() instanceof TagsFlowLayout
				&& text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = tagButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
