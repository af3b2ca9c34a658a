package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.transferliveapp.TLDownloadTest;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LwDownloadTest {

	@Test
	public void downloadFromTheDetailBarUnpacksThePackageWhereLwServiceReadsIt() throws Exception {
		LwSetTest.freshStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DetailActivity detail = LwSetTest.openDetail(LwSetTest.item("2002"));
		AppStart.run(300);
		View bar = detail.findViewById(R.id.lw_down_not_downloaded);
		bar.performClick();
		assertTrue(LwDbAdapter.getInstance().hasContent(detail, "2002"));

		// the receiver's completion event moves the bar to its preview state
		Screens.until(() -> detail.findViewById(R.id.previewLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.previewLayout).getVisibility());
		File dir = new File(Const.Dir.LOCAL_LW, "2002");
		assertTrue(new File(dir, "adklwp.lwp").exists());
		assertTrue(new File(dir, "preview.png").exists());
	}

	@Test
	public void aLongPressOnTheLocalListDeletesThePackageAndItsRow() throws Exception {
		LwSetTest.freshStorage();
		File dir = new File(Const.Dir.LOCAL_LW, "2001");
		dir.mkdirs();
		new File(dir, "adklwp.lwp").createNewFile();
		LwDbAdapter.getInstance().safeInsertLiveWallpaper(RuntimeEnvironment.getApplication(), "2001",
				"Deep water", "", "", 0);

		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		LocalActivity.launch(home, 2);
		Activity local = Robolectric.buildActivity(LocalActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) local.findViewById(R.id.list);
		Screens.until(() -> list.getAdapter() != null);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.getChildAt(0).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		TLDownloadTest.findText(confirm.getWindow().getDecorView(), local.getString(R.string.ok)).performClick();
		Screens.until(() -> !dir.exists() && !LwDbAdapter.getInstance().hasContent(local, "2001"));
		assertFalse(dir.exists());
		assertFalse(LwDbAdapter.getInstance().hasContent(local, "2001"));
	}
}
