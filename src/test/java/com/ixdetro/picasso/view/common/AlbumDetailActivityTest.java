package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

	@Test
	public void opensAnAlbumFromTheAlbumTabAndShowsItsItems() throws Exception {
		ContentActivity.launch(Screens.from(), WpBean.getMetaInfo(), 4);
		ContentActivity list = Screens.open(500);
		AlbumPage albums = (AlbumPage) list.getCurrentPage();
		assertTrue(Screens.until(() -> !albums.mItems.isEmpty()));
		AlbumBean album = (AlbumBean) albums.mItems.get(0);
		assertEquals("Outdoors", album.title);

		albums.onGridItemClicked(null, 0, 0);
		AlbumDetailActivity detail = Screens.open(500);
		ItemListView page = (ItemListView) ((FrameLayout) detail.findViewById(R.id.page_container)).getChildAt(0);
		assertTrue(Screens.until(() -> page.mItems.size() == 3));
		assertEquals("Outdoors", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("1001", ((WpBean) page.mItems.get(0)).id);
	}
}
