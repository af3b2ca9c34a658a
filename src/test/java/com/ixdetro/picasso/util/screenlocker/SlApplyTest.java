package com.ixdetro.picasso.util.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.model.database.SlDbAdapter;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlFirstGuideActivity;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlService;
import com.ixdetro.util.FileUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Applying a downloaded lock-screen theme from the local list: the package is copied to the
 * app's files and the locker's keys and settings are set; the first apply opens the guide.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class SlApplyTest {
	private static final String ID = "4711";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's folder on the card, its database among its files, outlives a test
		DbHelper.closeDb();
		FileUtil.deleteFolder(Const.Dir.APP);
		// what a finished download leaves: the unpacked theme and its row
		File dir = new File(Const.Dir.LOCAL_SL, ID);
		dir.mkdirs();
		writePackage(dir, 1, "theme");
		SlDbAdapter.getInstance().safeInsertScreenLock(app, ID, "Night", null, null, 0);
	}

	@Test
	public void appliesADownloadedThemeFromTheLocalList() throws Exception {
		View apply = openLocalItem();
		apply.performClick();
		// not handed to the companion app: go on here
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_positive).performClick();
		AppStart.run(1000);

		KeyValueDbAdapter keys = KeyValueDbAdapter.getInstance();
		assertEquals(Const.Dir.LOCAL_SL + File.separator + ID, keys.getString(app, "sl_current_path"));
		String copy = keys.getString(app, "sl_dynamic_path");
		assertTrue(copy.startsWith(app.getFilesDir() + File.separator + "dynamic_sl"));
		assertTrue(FileUtil.readFile(new File(copy, "adklwp.lwp"), "UTF-8", false).endsWith("theme"));
		assertTrue(SlPrefs.isLockerEnabled(app));
		assertEquals(0, SlPrefs.getApplyType(app));
		assertEquals(SlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.GONE, apply.getVisibility());
	}

	@Test
	public void theDetailPagesApplyButtonAppliesADownloadedTheme() throws Exception {
		TextView apply = openDetail(ID, "Night");
		assertEquals(app.getString(R.string.apply), apply.getText().toString());
		apply.performClick();
		AppStart.run(1000);

		assertEquals(Const.Dir.LOCAL_SL + File.separator + ID, KeyValueDbAdapter.getInstance().getString(app, "sl_current_path"));
		String copy = KeyValueDbAdapter.getInstance().getString(app, "sl_dynamic_path");
		assertTrue(new File(copy, "adklwp.lwp").exists());
		assertTrue(SlPrefs.isLockerEnabled(app));
		// the first apply opens the guide, a second one not
		assertEquals(SlFirstGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		apply.performClick();
		AppStart.run(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aLockerNotYetHereIsDownloadedListedAndApplied() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TextView button = openDetail("3001", "Night lock");
		assertEquals(app.getString(R.string.download), button.getText().toString());
		button.performClick();
		assertEquals(app.getString(R.string.downloading_wait), button.getText().toString());
		Screens.until(() -> button.getText().toString().equals(app.getString(R.string.apply)));
		assertEquals(app.getString(R.string.apply), button.getText().toString());
		assertTrue(new File(Const.Dir.LOCAL_SL + File.separator + "3001", "adklwp.lwp").exists());

		LocalActivity.launch(app, SlBean.getMetaInfo().type);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AppStart.run(1000);
		ArrayList<SlBean> listed = ((LocalPage<SlBean>) local.getSupportFragmentManager()
				.findFragmentByTag(LocalPage.class.getSimpleName())).getAdapter().getItems();
		assertEquals("Night lock", listed.get(0).name);

		button.performClick();
		AppStart.run(1000);
		assertEquals(Const.Dir.LOCAL_SL + File.separator + "3001", KeyValueDbAdapter.getInstance().getString(app, "sl_current_path"));
	}

	/** Continue, pause and continue on a local row whose package is missing: the failure is told once. */
	@SuppressWarnings("unchecked")
	@Test
	public void aRowsFailedDownloadIsToldOnceAfterPauseAndContinue() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the download manager lives as long as the process: this test starts with a new one
		DownloadCommonUtils.stopDownloadService(app);
		SlDbAdapter.getInstance().safeInsertScreenLock(app, "3002", "Lost lock", null,
				System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/missing.zip", 0);
		LocalActivity.launch(app, SlBean.getMetaInfo().type);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AppStart.run(1000);
		ArrayList<SlBean> listed = ((LocalPage<SlBean>) local.getSupportFragmentManager()
				.findFragmentByTag(LocalPage.class.getSimpleName())).getAdapter().getItems();
		int index = listed.get(0).id.equals("3002") ? 0 : 1;
		int columns = SlBean.getMetaInfo().columns;
		ListView list = (ListView) local.findViewById(R.id.list);
		View cell = ((ViewGroup) list.getAdapter().getView(index / columns, null, list)).getChildAt(index % columns);
		TextView button = (TextView) cell.findViewById(R.id.continue_download);
		ShadowToast.reset();
		for (int i = 0; i < 3; i++) {
			button.performClick();
		}
		assertTrue(Screens.until(() -> ShadowToast.shownToastCount() > 0));
		AppStart.run(1000);
		assertEquals(app.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Opens the detail page of a locker as a list of lockers does; returns its bar's button. */
	private TextView openDetail(String id, String name) throws Exception {
		SlBean item = new SlBean();
		item.id = id;
		item.name = name;
		item.zipURL = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/sl1.zip";
		ArrayList<SlBean> items = new ArrayList<SlBean>();
		items.add(item);
		DetailActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), null, null, items, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		AppStart.run(1000);
		return (TextView) findBar(detail.getWindow().getDecorView()).getChildAt(0);
	}

	@Test
	public void theCurrentThemeIsNotAppliedTwiceAndAMissingOneNotAtAll() throws Exception {
		openLocalItem().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_positive).performClick();
		AppStart.run(1000);
		String copy = KeyValueDbAdapter.getInstance().getString(app, "sl_dynamic_path");

		// the current theme again, with the locker on: only named, not copied again; "don't ask
		// again" ticked in the dialog
		View apply = openLocalItem();
		ShadowDialog.reset();
		apply.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.transfer_live_cb).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_positive).performClick();
		AppStart.run(500);
		assertEquals(app.getString(R.string.has_set_sl), ShadowToast.getTextOfLatestToast());
		assertEquals(copy, KeyValueDbAdapter.getInstance().getString(app, "sl_dynamic_path"));

		// a package made for a newer engine (and no dialog any more)
		SlPrefs.setLockerEnabled(app, false);
		writePackage(new File(Const.Dir.LOCAL_SL, ID), 2, "theme");
		openLocalItem().performClick();
		AppStart.run(500);
		assertEquals(app.getString(R.string.need_update_sl), ShadowToast.getTextOfLatestToast());
		assertEquals(copy, KeyValueDbAdapter.getInstance().getString(app, "sl_dynamic_path"));

		// the package was deleted behind the list's back
		FileUtil.deleteFolder(Const.Dir.LOCAL_SL + File.separator + ID);
		openLocalItem().performClick();
		AppStart.run(500);
		assertEquals(app.getString(R.string.sl_res_not_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(copy, KeyValueDbAdapter.getInstance().getString(app, "sl_dynamic_path"));
	}

	private static SlDetailBottomBar findBar(View view) {
		if (view instanceof SlDetailBottomBar) {
			return (SlDetailBottomBar) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SlDetailBottomBar bar = findBar(((ViewGroup) view).getChildAt(i));
				if (bar != null) {
					return bar;
				}
			}
		}
		return null;
	}

	/** A theme package: the engine version it needs (two little-endian ints), then its data. */
	private static void writePackage(File dir, int version, String data) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, "adklwp.lwp"));
		out.write(new byte[] { (byte) version, 0, 0, 0, 0, 0, 0, 0 });
		out.write(data.getBytes());
		out.close();
	}

	/** Opens the locker's local list as the app does and taps the item; returns its apply button. */
	private View openLocalItem() throws Exception {
		LocalActivity.launch(app, SlBean.getMetaInfo().type);
		Intent intent = shadowOf(app).getNextStartedActivity();
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
		AppStart.run(1000);
		ListView list = (ListView) local.findViewById(R.id.list);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		View cell = row.getChildAt(0);
		cell.performClick();
		View apply = cell.findViewById(R.id.apply_sl);
		assertEquals(View.VISIBLE, apply.getVisibility());
		return apply;
	}
}
