package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LwContinueDownloadTest {

	@Test
	public void anUnfinishedPackageOfTheLocalListContinuesAndIsUnpackedWhereLwServiceReadsIt() throws Exception {
		LwSetTest.freshStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// a download that was paused half way: its row is stored, part of the package is in the temp folder
		LwBean item = LwSetTest.item("2002");
		LwDbAdapter.getInstance().safeInsertLiveWallpaper(RuntimeEnvironment.getApplication(), item.id, item.name,
				item.imageURL, item.zipURL, 0);
		File temp = new File(Const.Dir.TEMP_LW, "2002.temp");
		temp.getParentFile().mkdirs();
		InputStream in = new URL(item.zipURL).openStream();
		byte[] part = new byte[100];
		int n = in.read(part);
		in.close();
		FileOutputStream out = new FileOutputStream(temp);
		out.write(part, 0, n);
		out.close();

		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		LocalActivity.launch(home, 2);
		Activity local = Robolectric.buildActivity(LocalActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) local.findViewById(R.id.list);
		assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		View cell = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		View layout = cell.findViewById(R.id.continue_download_layout);
		TextView button = (TextView) cell.findViewById(R.id.continue_download);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(local.getString(R.string.download_continue), button.getText().toString());

		button.performClick();
		assertEquals(local.getString(R.string.pause), button.getText().toString());
		assertTrue(Screens.until(() -> layout.getVisibility() == View.GONE));
		File dir = new File(Const.Dir.LOCAL_LW, "2002");
		assertTrue(new File(dir, "adklwp.lwp").exists());
		assertTrue(new File(dir, "preview.png").exists());
		assertFalse(temp.exists());
	}
}
