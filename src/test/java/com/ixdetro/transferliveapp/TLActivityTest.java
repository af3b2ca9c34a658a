package com.ixdetro.transferliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TLActivityTest {

	@Test
	public void aTransferliveDetailLinkOpensThatItemInTheCompanionApp() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(TLAgent.getDetailScheme("2001")));
		TLActivity activity = Robolectric.buildActivity(TLActivity.class, link).setup().get();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.telrara.livewallpaper", open.getComponent().getPackageName());
		assertEquals("com.telrara.livewallpaper.ACTION_PICASSO", open.getAction());
		assertEquals("detail", open.getStringExtra("type"));
		assertEquals("2001", open.getStringExtra("value"));
		assertTrue(activity.isFinishing());
	}
}
