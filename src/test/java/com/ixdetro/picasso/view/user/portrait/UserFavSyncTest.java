package com.ixdetro.picasso.view.user.portrait;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.FavImageButton;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.WpSetTest;
import com.ixdetro.util.NetUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The demo user's favourites, copied to the device (on Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class UserFavSyncTest {

	@Test
	public void aWallpaperFavouritedWithTheSettingOnAndThePortraitTabsSwitchDownloadTheFavourites() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Screens.onWifi();
		// the demo user logged in on this device before
		RequestParams login = new RequestParams();
		login.put("email", "demo@wallpaper.example");
		login.put("passwd", "demo");
		new UpdateUserTask(app, UpdateUserTask.WRITE, UrlUtil.getUserLogin()).execute(login);
		assertTrue(Screens.until(() -> new File(app.getFilesDir(), UpdateUserTask.USER_FILE).exists()));
		Activity home = AppStart.launch();
		assertTrue(Screens.until(() -> UserUtil.isLogin() && "demo".equals(UserUtil.getInstance().getUser().name)));

		// Me -> Settings -> download what I favourite
		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		home.findViewById(R.id.nav_user_settings).performClick();
		Screens.<Activity>open(500).findViewById(R.id.favour_layout).performClick();

		// a wallpaper of the home feed, favourited on its detail page, is downloaded
		home.findViewById(R.id.nav_home_ll).performClick();
		AppStart.run(300);
		ViewGroup grid = (ViewGroup) ((View) unitTitle(home.getWindow().getDecorView(), "wallpaper").getParent())
				.findViewById(R.id.unit_grid);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		DetailActivity<?> detail = Screens.open(500);
		View[] header = new View[1];
		assertTrue(Screens.until(() -> (header[0] = shownHeader(detail)) != null));
		WpSetTest.find(header[0], FavImageButton.class).performClick();
		String id = ((WpDetailHeader) header[0]).getItem().id;
		assertTrue(id, Screens.until(() -> new File(WpWallpaperUtil.getWpPath(home, id)).length() > 0));

		// Me -> my home -> my favourites -> portrait tab: its switch downloads them
		for (String portrait : new String[] {"6001", "6003"}) {
			NetUtil.requestPostData(home, UrlUtil.getUserFav("vertical", "vertical", portrait), new HashMap<String, String>(), true);
		}
		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		home.findViewById(R.id.nav_user_account).performClick();
		Screens.<Activity>open(500).findViewById(R.id.user_home_fav).performClick();
		Activity favourites = Screens.open(500);
		((ViewGroup) favourites.findViewById(R.id.nav_layout)).getChildAt(1).performClick();
		AppStart.run(300);
		favourites.findViewById(R.id.fav_wp_sync_switcher).performClick();
		for (String portrait : new String[] {"6001", "6003"}) {
			assertTrue(portrait, Screens.until(() -> new File(PortraitWpWallpaperUtil.getPortraitWpPath(home, portrait)).length() > 0));
		}
	}

	/** The title of the home feed's unit with the given text. */
	private static View unitTitle(View view, String text) {
		if (view.getId() == R.id.unit_title && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = unitTitle(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View shownHeader(DetailActivity<?> detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DetailPage && f.getUserVisibleHint() && f.getView() != null) {
				return WpSetTest.find(f.getView(), WpDetailHeader.class);
			}
		}
		return null;
	}
}
