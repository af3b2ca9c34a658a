package com.ixdetro.picasso.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Widget4x4Test.ProviderUpdates.class)
public class Widget4x4Test {

	/** As the framework does, an update sent to a provider goes to each of its widgets (Robolectric lacks it). */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * A 4x4 and a 4x5 widget placed: the provider starts the widget service, which loads the
	 * categories and a page of pictures from the server and shows the current one on both; its
	 * "set as wallpaper" button sets that picture.
	 */
	@Test
	public void placedLargeWidgetsShowTheServersPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Application app = RuntimeEnvironment.getApplication();
		Screens.onWifi();
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		int big = shadowOf(awm).createWidget(IxdetroWidget4x4.class, R.layout.widget_4x4_4x5);
		int bigger = shadowOf(awm).createWidget(IxdetroWidget4x5.class, R.layout.widget_4x4_4x5);
		View widget = shadowOf(awm).getViewFor(big);
		assertNull(((ImageView) widget.findViewById(R.id.primary)).getDrawable());

		// the providers' update started the widget service
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
		WidgetService service = Robolectric.buildService(WidgetService.class, start).create().get();
		service.onStart(start, 1);

		for (int id : new int[] {big, bigger}) {
			ImageView primary = (ImageView) shadowOf(awm).getViewFor(id).findViewById(R.id.primary);
			assertTrue(Screens.until(() -> primary.getVisibility() == View.VISIBLE
					&& primary.getDrawable() instanceof BitmapDrawable));
			// the catalogue's pictures are 96 pixels wide
			assertEquals(96, ((BitmapDrawable) primary.getDrawable()).getBitmap().getWidth());
			assertEquals(View.GONE, shadowOf(awm).getViewFor(id).findViewById(R.id.primary_linearlayout).getVisibility());
		}
		// the server's wallpaper categories, each once, as the widget's category setting lists them
		assertEquals("[101, 102, 103]", Arrays.toString(WidgetService.widget.cataIds));

		// its "set as wallpaper" button fetches the full picture and sets it
		Intent set = new Intent("com.ixdetro.widget.click.setwallpaper").setClass(app, WidgetService.class);
		Robolectric.buildService(WidgetService.class, set).create().get().onStart(set, 2);
		WallpaperManager wm = WallpaperManager.getInstance(app);
		assertTrue(Screens.until(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
		assertEquals(96, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}
}
