package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutLinkTest {

	@Test
	public void aPicassoLinkOfABannerOpensItsAlbumFromThePageAndFromTheShortcutThePageMakes() throws Exception {
		// the link carries a banner (an album banner of the stand-in's wallpapers)
		String banner = "{\"id\":\"9001\",\"type\":7,\"value\":{\"id\":\"7001\",\"type\":1,\"module\":\"wallpaper\",\"name\":\"Outdoors\"}}";
		String link = "picasso://banner?detail=" + Base64.encodeToString(banner.getBytes("UTF-8"), Base64.NO_WRAP);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = AppStart.launch();
		WebActivity.launch(home, Const.URL.host("http://www.wallpaper.example/about"));
		WebActivity web = Screens.open(200);
		WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.web_container)).getChildAt(0);
		WebClient client = (WebClient) shadowOf(view).getWebViewClient();

		// tapped in the page
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		assertEquals(AlbumDetailActivity.class.getName(), Screens.started().getComponent().getClassName());

		// the page's bridge call puts it on the launcher (with the icon it downloads); the
		// shortcut opens the album
		String icon = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/wp3.png";
		client.createShortcut("Outdoors", icon, link);
		Intent[] install = new Intent[1];
		assertTrue(Screens.until(() -> (install[0] = installed()) != null));
		assertEquals("Outdoors", install[0].getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = install[0].getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		RuntimeEnvironment.getApplication().startActivity(shortcut);
		WebActivity opened = Screens.open(100);
		assertTrue(opened.isFinishing());
		AlbumDetailActivity album = Screens.open(500);
		assertEquals("Outdoors", ((TextView) album.findViewById(R.id.title)).getText().toString());
		ItemListView page = (ItemListView) ((FrameLayout) album.findViewById(R.id.page_container)).getChildAt(0);
		assertTrue(Screens.until(() -> page.mItems.size() == 3));
	}

	private static Intent installed() {
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				return sent;
			}
		}
		return null;
	}
}
