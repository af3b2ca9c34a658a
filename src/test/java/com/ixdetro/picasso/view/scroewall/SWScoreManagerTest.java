package com.ixdetro.picasso.view.scroewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.scorewall.SWLocalBean;
import com.ixdetro.picasso.receiver.AppChangeReceiver;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.util.FileUtil;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SWScoreManagerTest {

	/** A page sets the local score through the bridge: it is saved, read back and shown on the score page. */
	@Test
	public void pageSavesTheLocalScore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, WebActivity.getLaunchIntent(app,
				System.getProperty("wallpaper.server") + "/www.wallpaper.example/score.html")).setup().get();
		WebClient bridge = (WebClient) shadowOf(activity.getWebView())
				.getJavascriptInterface(InnerWebPage.JS_INTERFACE_NAME);

		assertTrue(bridge.setLocalScore(30));
		assertEquals(30, ((SWLocalBean) FileUtil.unSerializableFromFile(app, "sw_local_score")).totalScore);
		assertEquals(30, bridge.getLocalScore());

		assertTrue(bridge.launchScore());
		Intent next = shadowOf(activity).getNextStartedActivity();
		SWLocalScoreActivity page = Robolectric.buildActivity(SWLocalScoreActivity.class, next).setup().get();
		AppStart.run(300);
		assertEquals(app.getString(R.string.sw_local_score, 30),
				((TextView) page.findViewById(R.id.sw_score_text)).getText().toString());

		assertTrue(bridge.setLocalScore(-5));
		assertEquals(0, ((SWLocalBean) FileUtil.unSerializableFromFile(app, "sw_local_score")).totalScore);
	}

	/** An installed score app earns its points once, however often its package arrives. */
	@Test
	public void installedScoreAppEarnsItsPointsOnce() {
		Application app = RuntimeEnvironment.getApplication();
		int before = SWScoreManager.getLocalScore().totalScore;
		SWBean bean = new SWBean();
		bean.packageName = "com.example.scoreapp";
		bean.score = 20;
		SWScoreManager.getInstallingScoreApp().put(bean.packageName, bean);

		// The system hands the new package to the manifest's receiver.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + bean.packageName));
		new AppChangeReceiver().onReceive(app, added);
		SWScoreManager.getInstallingScoreApp().put(bean.packageName, bean);
		new AppChangeReceiver().onReceive(app, added);
		assertEquals(before + 20, SWScoreManager.getLocalScore().totalScore);
		assertEquals(before + 20, ((SWLocalBean) FileUtil.unSerializableFromFile(app, "sw_local_score")).totalScore);
	}
}
