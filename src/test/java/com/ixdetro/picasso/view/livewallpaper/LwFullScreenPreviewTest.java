package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.transferliveapp.TLDownloadTest;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LwFullScreenPreviewTest {

	@Test
	public void theRunningWallpapersFullscreenCallOpensThePreviewOfItsFolderWhichSetsItAgain() throws Exception {
		LwSetTest.freshStorage();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File dir = new File(Const.Dir.LOCAL_LW, "2001");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "adklwp.lwp"));
		out.write("lwp".getBytes());
		out.close();
		LwPrefUtil.setLwpPath(app, dir.getPath());

		// the wallpaper's script calls its "fullscreen" selector
		ServiceController<LwService> controller = Robolectric.buildService(LwService.class).create();
		controller.get().fullscreen();
		AppStart.run(200);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LwPreviewActivity.ACTION_FULL_SCREEN_PREVIEW, intent.getAction());
		assertEquals(dir.getPath(), intent.getStringExtra(LwPreviewActivity.KEY_FOLDER_PATH));
		// the manifest's filter answers it
		assertEquals(LwPreviewActivity.class.getName(),
				app.getPackageManager().resolveActivity(new Intent(intent).setComponent(null)
						.setPackage(app.getPackageName()), 0).activityInfo.name);
		controller.destroy();

		LwPreviewActivity preview = Robolectric.buildActivity(LwPreviewActivity.class, intent).setup().get();
		TLDownloadTest.findText(preview.getWindow().getDecorView(), preview.getString(R.string.apply)).performClick();
		Intent change = shadowOf(preview).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
		assertEquals(new ComponentName(preview, LwService.class),
				change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void thePreviewSetsAPackageForItsEngineAndRefusesOneForANewerEngineOrAFolderThatIsGone() throws Exception {
		LwSetTest.freshStorage();
		File dir = new File(Const.Dir.LOCAL_LW, "2002");
		dir.mkdirs();
		Intent intent = new Intent(LwPreviewActivity.ACTION_FULL_SCREEN_PREVIEW)
				.setClass(RuntimeEnvironment.getApplication(), LwPreviewActivity.class)
				.putExtra(LwPreviewActivity.KEY_FOLDER_PATH, dir.getPath());
		LwPreviewActivity preview = Robolectric.buildActivity(LwPreviewActivity.class, intent).setup().get();
		View set = TLDownloadTest.findText(preview.getWindow().getDecorView(), preview.getString(R.string.apply));

		// the package's header: the engine version it needs, two little-endian ints
		writePackage(dir, 1, 0);
		set.performClick();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(preview).getNextStartedActivity().getAction());

		writePackage(dir, 1, 1);
		set.performClick();
		assertEquals(preview.getString(R.string.upload_engine), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(preview).getNextStartedActivity());

		new File(dir, "adklwp.lwp").delete();
		dir.delete();
		set.performClick();
		assertEquals(preview.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(preview).getNextStartedActivity());
	}

	private static void writePackage(File dir, int major, int minor) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, "adklwp.lwp"));
		out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(major).putInt(minor).array());
		out.close();
	}
}
