package com.ixdetro.picasso.view.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void aPagesLinkCommandsOpenTheirScreens() throws Exception {
		String page = com.ixdetro.picasso.Const.URL.host("http://www.wallpaper.example/about");
		WebActivity.launch(Screens.from(), page);
		WebActivity web = Screens.open(200);
		WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.web_container)).getChildAt(0);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		WebClient client = (WebClient) shadowOf(view).getWebViewClient();

		// #t21: the link opens in a new in-app web screen, without the command
		assertTrue(client.shouldOverrideUrlLoading(view, page + "/news#t21"));
		Intent next = Screens.started();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(page + "/news", next.getStringExtra("Url"));

		// #t18: the system browser
		assertTrue(client.shouldOverrideUrlLoading(view, page + "/out#t18"));
		next = Screens.started();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(page + "/out", next.getDataString());

		// a plain link stays in this web view
		assertEquals(false, client.shouldOverrideUrlLoading(view, page + "/plain"));
	}
}
