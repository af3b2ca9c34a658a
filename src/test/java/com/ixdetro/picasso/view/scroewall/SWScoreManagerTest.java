package com.ixdetro.picasso.view.scroewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.scorewall.SWLocalBean;
import com.ixdetro.picasso.view.common.Screens;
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

	/**
	 * A page sets the local score through the bridge: it is saved, read back and shown on the score
	 * page, whose score wall lists the catalogue's app; an install of it earns its points once.
	 */
	@Test
	public void pageSavesTheLocalScoreAndAnInstalledScoreAppEarnsItsPointsOnce() throws Exception {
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

		ListView wall = (ListView) page.findViewById(R.id.sw_list);
		assertTrue(Screens.until(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 1));
		View item = wall.getAdapter().getView(0, null, wall);
		assertEquals(app.getString(R.string.sw_item_score, 20), ((TextView) item.findViewById(R.id.size)).getText().toString());
		item.findViewById(R.id.download).performClick();
		// the system hands the new package to the manifest's receivers, as often as it likes (sent
		// here, it would find none: Robolectric's manifest filters lose their package scheme)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo"))
				.putExtra(Intent.EXTRA_UID, 10099);
		for (int i = 0; i < 2; i++) {
			for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
				receiver.onReceive(app, added);
			}
		}
		assertEquals(50, SWScoreManager.getLocalScore().totalScore);
		assertEquals(50, ((SWLocalBean) FileUtil.unSerializableFromFile(app, "sw_local_score")).totalScore);

		assertTrue(bridge.setLocalScore(-5));
		assertEquals(0, ((SWLocalBean) FileUtil.unSerializableFromFile(app, "sw_local_score")).totalScore);
	}
}
