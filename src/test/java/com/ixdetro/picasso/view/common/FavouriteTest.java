package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UserUtil;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	@Test
	public void theHeartOnAnItemsDetailPageKeepsItAmongTheUsersFavourites() throws Exception {
		Activity from = loggedIn();
		ContentActivity.launch(from, WpBean.getMetaInfo(), 1);
		ContentActivity list = Screens.open(500);
		ItemListView items = (ItemListView) list.getCurrentPage();
		assertTrue(Screens.until(() -> !items.mItems.isEmpty()));
		items.onGridItemClicked(null, 1, 0);
		DetailActivity detail = Screens.open(500);
		assertTrue(Screens.until(() -> heart(detail) != null));
		heart(detail).performClick();

		assertTrue(Screens.until(() -> detail.getString(R.string.fav_fav_successed).equals(ShadowToast.getTextOfLatestToast())));
		String favourites = new String(StandInRecords.read(Const.URL.HOST_MAIN + "/user/" + UserUtil.getInstance().getUid() + "/wallpaper"), "UTF-8");
		assertTrue(favourites, favourites.contains("\"id\":\"1002\""));
		assertTrue(((DetailHeaderView) heart(detail).getParent().getParent()).isFav());
	}

	@Test
	public void theAlbumsFavouriteButtonKeepsItAmongTheUsersFavouriteAlbums() throws Exception {
		Activity from = loggedIn();
		ContentActivity.launch(from, WpBean.getMetaInfo(), 4);
		ContentActivity list = Screens.open(500);
		AlbumPage albums = (AlbumPage) list.getCurrentPage();
		assertTrue(Screens.until(() -> !albums.mItems.isEmpty()));
		albums.onGridItemClicked(null, 0, 0);
		AlbumDetailActivity detail = Screens.open(500);
		View button = detail.findViewById(R.id.head_fav_album);
		assertTrue(Screens.until(() -> button.getVisibility() == View.VISIBLE));
		button.performClick();

		assertTrue(Screens.until(() -> detail.getString(R.string.fav_fav_successed).equals(ShadowToast.getTextOfLatestToast())));
		String favourites = new String(StandInRecords.read(Const.URL.HOST_MAIN + "/user/" + UserUtil.getInstance().getUid() + "/album"), "UTF-8");
		assertTrue(favourites, favourites.contains("\"id\":\"7001\""));
		assertEquals(detail.getString(R.string.title_unfav_op), ((FavAlbumButton) button).getText().toString());
	}

	/** As the home screen does on a device that never logged in: its guest account. */
	private static Activity loggedIn() throws Exception {
		Activity from = Screens.from();
		new UpdateUserTask(from, UpdateUserTask.DEFAULT, null).execute();
		assertTrue(Screens.until(() -> UserUtil.isLogin()));
		return from;
	}

	/** The favourite button in the header of the detail page shown. */
	private static FavImageButton heart(DetailActivity detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint() && f.getView() != null) {
				return find(f.getView());
			}
		}
		return null;
	}

	private static FavImageButton find(View view) {
		if (view instanceof FavImageButton) {
			return (FavImageButton) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				FavImageButton found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
