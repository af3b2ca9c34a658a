package com.ixdetro.picasso.view.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.manager.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebClientPayTest {

	/**
	 * A page pays through the bridge with Alipay and with WeChat: neither stand-in takes the
	 * money, so each time the page's fail URL loads, and the user stays unpaid.
	 */
	@Test
	public void unpaidOrderLoadsThePagesFailUrl() throws Exception {
		String base = System.getProperty("wallpaper.server") + "/www.wallpaper.example/vip";
		WebActivity activity = Robolectric.buildActivity(WebActivity.class,
				WebActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), base + "/buy.html")).setup().get();
		WebClient bridge = (WebClient) shadowOf(activity.getWebView())
				.getJavascriptInterface(InnerWebPage.JS_INTERFACE_NAME);

		bridge.alipay("out_trade_no=1&total_fee=10", base + "/ok.html", base + "/alipay-fail.html",
				base + "/wait.html");
		for (long end = System.currentTimeMillis() + 10000; !(base + "/alipay-fail.html").equals(lastUrl(activity))
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertEquals(base + "/alipay-fail.html", lastUrl(activity));

		bridge.wxpay("{\"appid\":\"wx1\",\"prepayid\":\"p1\"}", base + "/ok.html", base + "/wx-fail.html",
				base + "/cancel.html");
		AppStart.run(200);
		assertEquals(base + "/wx-fail.html", lastUrl(activity));
		assertFalse(VipManager.isVipLocal(activity));
	}

	private static String lastUrl(WebActivity activity) {
		return shadowOf(activity.getWebView()).getLastLoadedUrl();
	}
}
