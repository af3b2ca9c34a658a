package com.ixdetro.picasso.view.user.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.UserFavWpDownloadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.wallpaper.WpSetTest;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The logged-in user's favourites, listed and copied to the device (on Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class UserFavSyncTest {

	private Activity home;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = AppStart.launch();
		assertTrue("logged in", Screens.until(() -> UserUtil.isLogin()));
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The portrait favourites page lists them; its switch copies each one into the portrait folder. */
	@Test
	public void portraitFavouritesPageListsThemAndItsSwitchDownloadsThem() throws Exception {
		favour("vertical", "6001", "6003");
		String module = PortraitWpBean.getMetaInfo().module;
		View page = UserFavPortraitWpPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(),
				UrlUtil.getFavBeanUrl(module, UserUtil.getInstance().getUid()), UserUtil.getInstance().getUser(), false)
				.createPage(home, null);
		home.setContentView(page);
		((UserFavPortraitWpPage<?>) page).onSwitchIn(0);
		ContentPage<?> list = (ContentPage<?>) WpSetTest.find(page, ContentPage.class);
		assertTrue(Screens.until(() -> ids(list.getItemListAdapter().getItems()).size() == 2));
		assertTrue(ids(list.getItemListAdapter().getItems()).contains("6003"));

		page.findViewById(R.id.fav_wp_sync_switcher).performClick();
		assertTrue(PrefUtil.getBoolean(home, "key_sync_fav_portrait_open", false));
		// when the run ends the switch's state is put back off
		assertTrue(Screens.until(() -> !PrefUtil.getBoolean(home, "key_sync_fav_portrait_open", true)));
		for (String id : new String[] {"6001", "6003"}) {
			assertTrue(id, new File(PortraitWpWallpaperUtil.getPortraitWpPath(home, id)).length() > 0);
		}
		assertEquals(home.getString(R.string.sync_wallpaper_finished, 2), ShadowToast.getTextOfLatestToast());
	}

	/** The wallpaper favourites task fetches the user's list and downloads each wallpaper. */
	@Test
	public void wallpaperFavouritesTaskDownloadsEachFavourite() throws Exception {
		favour("wallpaper", "1002", "1005");
		UserFavWpDownloadTask task = UserFavWpDownloadTask.getUserFavWpDownloadTask(home,
				UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, UserUtil.getInstance().getUid()), 30, "new");
		List<String> synced = new ArrayList<String>();
		task.setNotifySyncWpListener(new UserFavWpDownloadTask.NotifySyncWpListener() {
			@Override
			public void syncOneWpFinish(String id) {
				synced.add(id);
			}

			@Override
			public void syncAllFinish() {
				synced.add("all");
			}
		});
		task.execute();
		assertTrue(Screens.until(() -> synced.contains("all")));
		assertTrue(synced.toString(), synced.contains("1002") && synced.contains("1005"));
		for (String id : new String[] {"1002", "1005"}) {
			assertTrue(id, new File(WpWallpaperUtil.getWpPath(home, id)).length() > 0);
		}
		assertFalse(PrefUtil.getBoolean(home, "key_sync_fav_open", true));
	}

	/** Favours the items as the detail screen's heart does: a POST with the user's session. */
	private void favour(String module, String... ids) {
		for (String id : ids) {
			String answer = NetUtil.requestPostData(home, UrlUtil.getUserFav(module, module, id),
					new HashMap<String, String>(), true);
			assertTrue(answer, answer.contains("\"isfavor\":true"));
		}
	}

	private static List<String> ids(List<? extends ItemBean> items) {
		List<String> ids = new ArrayList<String>();
		for (ItemBean item : items) {
			ids.add(item.id);
		}
		return ids;
	}
}
