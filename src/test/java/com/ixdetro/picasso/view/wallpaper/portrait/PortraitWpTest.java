package com.ixdetro.picasso.view.wallpaper.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.wallpaper.WpSetTest;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortraitWpTest {

	@Test
	public void aDownloadedPortraitShowsOnTheLocalPageWhichOpensItsDetail() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View page = WpSetTest.openDetailBar(PortraitWpBean.getMetaInfo(), 0);
		page.findViewById(R.id.down_btn).performClick();
		AppStart.run(1500);
		// the one picture in the portrait folder
		File[] saved = new File(PortraitWpWallpaperUtil.getPortraitWpPath(page.getContext(), "x")).getParentFile().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LocalActivity.launch(from, PortraitWpBean.getMetaInfo().type);
		LocalActivity local = WpSetTest.open(from, 1000);
		PortraitWpLocalPage list = (PortraitWpLocalPage) local.getSupportFragmentManager()
				.findFragmentById(R.id.page_container);
		assertEquals(1, list.getItems());
		list.onGridItemClicked(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PortraitWpDetailLocalActivity.class.getName(), detail.getComponent().getClassName());
	}
}
