package com.ixdetro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.view.HomeActivity;
import com.lovebizhi.wallpaper.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxdetroAnalysisTest {
	private static final String HOST = "analytic.vendor.example";

	@Test
	public void startAndBackSendUserVisitPageAndEventBatches() throws Exception {
		int before = StandInRecords.of(HOST).length();
		HomeActivity home = (HomeActivity) AppStart.launch();
		assertEquals(1, StandInRecords.since(HOST, before, "/user").length());
		assertTrue(StandInRecords.since(HOST, before, "/visit").length() > 0);

		// Pages and events are batched; Back on the first page sends them.
		ViewGroup topTabs = (ViewGroup) home.findViewById(R.id.nav_layout);
		topTabs.getChildAt(1).performClick();
		AppStart.run(300);
		topTabs.getChildAt(0).performClick();
		AppStart.run(300);
		home.onBackPressed();
		AppStart.run(1000);
		JSONArray pages = StandInRecords.since(HOST, before, "/page");
		// More than ten pages waiting go without Back; the last batch holds this visit's pages.
		assertTrue(pages.length() > 0);
		String batch = pages.getJSONObject(pages.length() - 1).getJSONObject("params").getString("key");
		assertTrue(batch, batch.contains(AnalysisVisit.getVisitID()));
		assertTrue(StandInRecords.since(HOST, before, "/event").length() > 0);
	}

	@Test
	public void pagesSeenOfflineAreKeptAndGoWithTheNextBatch() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		com.ixdetro.picasso.util.AnalysisUtil.init(activity);
		int before = StandInRecords.of(HOST).length();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		com.ixdetro.picasso.util.AnalysisUtil.eventPage(activity, "offline-page");
		com.ixdetro.picasso.util.AnalysisUtil.onBackPressed(activity);
		AppStart.run(500);
		assertEquals(0, StandInRecords.since(HOST, before, "/page").length());

		shadowOf(cm).setActiveNetworkInfo(online);
		com.ixdetro.picasso.util.AnalysisUtil.eventPage(activity, "online-page");
		com.ixdetro.picasso.util.AnalysisUtil.onBackPressed(activity);
		AppStart.run(1000);
		JSONArray pages = StandInRecords.since(HOST, before, "/page");
		assertEquals(1, pages.length());
		String batch = pages.getJSONObject(0).getJSONObject("params").getString("key");
		assertTrue(batch, batch.contains("offline-page") && batch.contains("online-page"));
	}
}
