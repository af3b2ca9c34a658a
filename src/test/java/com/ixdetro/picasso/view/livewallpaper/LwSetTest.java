package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.widget.Button;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LwSetTest {

	@Before
	public void setUp() {
		freshStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Mounts the external storage, empty: the app's folders (Const.Dir, fixed by the first test
	 * that loads Const) and its database there keep what an earlier test left.
	 */
	static void freshStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the helper of an earlier test holds a closed database
		DbHelper.closeDb();
		delete(new File(Const.Dir.APP));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Opens the detail screen of a live wallpaper as the list's item click does. */
	static DetailActivity openDetail(LwBean item) {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<LwBean> items = new ArrayList<LwBean>();
		items.add(item);
		DetailActivity.launch(list, null, null, items, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	static LwBean item(String id) {
		LwBean item = new LwBean();
		item.id = id;
		item.name = "Deep water";
		item.resType = LwBean.getMetaInfo().type;
		item.imageURL = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/lw1.png";
		item.zipURL = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/lw1.zip";
		return item;
	}

	@Test
	public void setFromTheDetailBarOpensTheSystemPreviewOfLwServiceWhichLoadsThePackage() throws Exception {
		// A package downloaded and unpacked before
		File dir = new File(Const.Dir.LOCAL_LW, "2001");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "adklwp.lwp"));
		out.write("lwp".getBytes());
		out.close();
		LwDbAdapter.getInstance().safeInsertLiveWallpaper(RuntimeEnvironment.getApplication(), "2001",
				"Deep water", "", "", 0);

		DetailActivity detail = openDetail(item("2001"));
		AppStart.run(500);
		detail.findViewById(R.id.lw_set_downloaded).performClick();
		Intent preview = shadowOf(detail).getNextStartedActivity();
		assertEquals(LwPreviewActivity.class.getName(), preview.getComponent().getClassName());

		LwPreviewActivity previewActivity = Robolectric.buildActivity(LwPreviewActivity.class, preview).setup().get();
		Button set = findButton(previewActivity);
		set.performClick();
		Intent change = shadowOf(previewActivity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
		assertEquals(new ComponentName(previewActivity, LwService.class),
				change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertEquals(dir.getPath(), LwPrefUtil.getLwpPath(previewActivity));
		assertTrue(LwPrefUtil.isLwpChanged(previewActivity));

		// The system starts the wallpaper: its engine loads the stored package once its surface is there
		ServiceController<LwService> controller = Robolectric.buildService(LwService.class).create();
		WallpaperService.Engine engine = controller.get().onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceChanged(null, 0, 480, 800);
		AppStart.run(300);
		assertFalse(LwPrefUtil.isLwpChanged(previewActivity));
		engine.onDestroy();
		controller.destroy();
	}

	@Test
	public void aFolderWithoutItsPackageRunsTheBuiltInWallpaperAndIsTriedAgainOnTheNextSurface() throws Exception {
		File dir = new File(Const.Dir.LOCAL_LW, "2002");
		dir.mkdirs();
		android.content.Context app = RuntimeEnvironment.getApplication();
		LwPrefUtil.setLwpPath(app, dir.getPath());
		ServiceController<LwService> controller = Robolectric.buildService(LwService.class).create();
		WallpaperService.Engine engine = controller.get().onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceChanged(null, 0, 480, 800);
		AppStart.run(300);
		assertTrue(LwPrefUtil.isLwpChanged(app));

		FileOutputStream out = new FileOutputStream(new File(dir, "adklwp.lwp"));
		out.write("lwp".getBytes());
		out.close();
		engine.onSurfaceChanged(null, 0, 800, 480);
		AppStart.run(300);
		assertFalse(LwPrefUtil.isLwpChanged(app));
		engine.onDestroy();
		controller.destroy();
	}

	/** The scene's share: its screenshot, saved as a JPEG, goes out through the system chooser. */
	@Test
	public void theSceneSharesAScreenshotOfItselfThroughTheChooser() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ServiceController<LwService> controller = Robolectric.buildService(LwService.class).create();
		WallpaperService.Engine engine = controller.get().onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceChanged(null, 0, 480, 800);
		AppStart.run(300);
		shadowOf(app).clearNextStartedActivities();

		controller.get().shareLwp();
		assertTrue(com.ixdetro.picasso.view.common.Screens.until(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shot = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] jpeg = java.nio.file.Files.readAllBytes(shot.toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		engine.onDestroy();
		controller.destroy();
	}

	private static Button findButton(Activity activity) {
		return findButton(activity.getWindow().getDecorView());
	}

	private static Button findButton(android.view.View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button b = findButton(group.getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
