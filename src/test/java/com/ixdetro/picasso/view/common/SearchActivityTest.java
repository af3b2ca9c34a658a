package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.NavViewPager;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchesAWordShowsItsResultsAndKeepsItInTheHistory() throws Exception {
		// as the main screen's search button does
		SearchActivity.launch(Screens.from());
		SearchActivity search = Screens.open(100);
		// nothing typed: only a notice
		search.findViewById(R.id.search).performClick();
		assertEquals(search.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.started());

		((EditText) search.findViewById(R.id.edit)).setText(" sea ");
		search.findViewById(R.id.search).performClick();
		KeywordActivity results = Screens.open(500);
		assertEquals("sea", results.getKeyword());
		NavViewPager pager = (NavViewPager) results.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		ItemListView wallpapers = (ItemListView) ((NavPagerAdapter) pager.getAdapter()).getPage(1);
		assertTrue(Screens.until(() -> !wallpapers.mItems.isEmpty()));
		assertEquals(1, wallpapers.mItems.size());
		assertEquals("1001", ((WpBean) wallpapers.mItems.get(0)).id);

		// the history is kept: a search screen opened later lists the word first, and once
		SearchActivity later = Robolectric.buildActivity(SearchActivity.class).setup().get();
		LinearLayout history = (LinearLayout) later.findViewById(R.id.search_history_list);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < history.getChildCount(); i++) {
			words.add(((TextView) history.getChildAt(i)).getText().toString());
		}
		assertEquals("sea", words.get(0));
		assertEquals(1, Collections.frequency(words, "sea"));
	}
}
