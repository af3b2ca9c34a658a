package com.ixdetro.picasso.view.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.Screens;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.stubs.server.Server;
import com.lovebizhi.wallpaper.R;
import com.qiniu.android.common.AutoZone;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CPCreateActivityTest {

	/**
	 * The composer: a category from the chooser, a large photo of the gallery from the picker,
	 * then "finish" asks the server for keys and a token and sends the photo to the storage.
	 */
	@Test
	public void aPickedPhotoIsUploadedWithTheServersKeyAndToken() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the storage SDK asks its zone server for the upload host: that server is the stand-in here
		Field uc = AutoZone.class.getDeclaredField("ucServer");
		uc.setAccessible(true);
		uc.set(AutoZone.autoZone, System.getProperty("wallpaper.server") + "/" + Server.STORAGE_ZONE_HOST);
		AppStart.launch();
		assertTrue("logged in", Screens.until(() -> UserUtil.isLogin()));
		File photo = galleryPhoto();

		ActivityController<CPCreateActivity> controller = Robolectric.buildActivity(CPCreateActivity.class).setup();
		CPCreateActivity screen = controller.get();
		// the "add" cell opens the category chooser, filled from the server
		((GridLayout) screen.findViewById(R.id.upload_content_gl)).getChildAt(0).performClick();
		AppStart.run(200);
		CPCateChoseDialog chooser = (CPCateChoseDialog) screen.getSupportFragmentManager().findFragmentByTag("CPCateChoseDialog");
		GridView cates = (GridView) chooser.getView().findViewById(R.id.dialog_gridview);
		assertTrue(Screens.until(() -> cates.getAdapter().getCount() > 0));
		cates.performItemClick(null, 0, 0);

		// the picker lists the gallery's large pictures; the first is chosen
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		SelectedLocalImageActivity picker = Robolectric.buildActivity(SelectedLocalImageActivity.class, pick.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		picker.findViewById(R.id.finish_tv).performClick();
		controller.pause();
		shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		controller.resume();

		View finish = screen.findViewById(R.id.finish_tv);
		assertTrue(finish.isEnabled());
		finish.performClick();
		assertTrue(screen.isFinishing());

		String api = Uri.parse(UrlUtil.getWpUploadURL()).getPathSegments().get(0);
		assertTrue(Screens.until(() -> StandInRecords.of("upload.storage.example").length() > 0));
		JSONObject asked = last(StandInRecords.since(api, 0, "/wallpaper/upload")).getJSONObject("params");
		assertEquals("1", asked.getString("fnum"));
		assertEquals("101", asked.getString("cids"));
		JSONObject stored = last(StandInRecords.of("upload.storage.example")).getJSONObject("params");
		assertTrue(stored.getString("key").startsWith("upload/"));
		assertEquals(String.valueOf(photo.length()), stored.getString("size"));
		// the app's listener is told the last file is done
		assertTrue(Screens.until(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A 2000x1200 picture the camera saved to the gallery; returns its file. */
	private static File galleryPhoto() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = resolver.openOutputStream(uri);
		ImageIO.write(new BufferedImage(2000, 1200, BufferedImage.TYPE_INT_RGB), "png", out);
		out.close();
		Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File photo = new File(row.getString(0));
		row.close();
		return photo;
	}

	private static JSONObject last(JSONArray records) throws Exception {
		return records.getJSONObject(records.length() - 1);
	}
}
