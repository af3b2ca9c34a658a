package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilTest {
	private static final String HOST = "crash-report.example";

	@Test
	public void anUncaughtExceptionIsPostedAsACrashReport() throws Exception {
		AppStart.launch();
		int before = StandInRecords.of(HOST).length();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash for the test", new RuntimeException("the cause"));
			}
		});
		thread.start();
		thread.join();
		AppStart.run(1500);
		JSONArray reports = StandInRecords.since(HOST, before, "/crash");
		assertEquals(1, reports.length());
		JSONObject report = new JSONObject(reports.getJSONObject(0).getJSONObject("params").getString("key"));
		assertTrue(report.getString("msg").startsWith("java.lang.IllegalStateException: crash for the test"));
		assertTrue(report.getString("msg").contains("CrashUtilTest"));
		assertEquals("official", report.getString("channel"));
	}
}
