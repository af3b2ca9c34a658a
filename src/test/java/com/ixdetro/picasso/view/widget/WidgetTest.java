package com.ixdetro.picasso.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void oneKeyWidgetsSwitchTurnsAutoChangeOnThroughItsService() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// one wallpaper downloaded before, for auto change to take from
		File local = new File(Const.Dir.getLocalWp(), "1001.jpg");
		local.getParentFile().mkdirs();
		FileUtil.copyFile(new File("stubs/server/files/wp1.png"), local);
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		int id = shadowOf(awm).createWidget(IxdetroWidgetOnekayWallpaper.class, R.layout.widget_onekey_wallpaper_new);
		View widget = shadowOf(awm).getViewFor(id);
		assertEquals(R.drawable.one_key_widget_auto_close, autoIcon(widget));

		// the widget's auto-change switch (its PendingIntent starts WidgetService with this command)
		Intent command = new Intent("com.ixdetro.widget.onekey.auto.change").setClass(app, WidgetService.class);
		WidgetService service = Robolectric.buildService(WidgetService.class, command).create().get();
		service.onStart(command, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PrefUtil.getBoolean(app, "WP_AUTO_CHANGED", false));
		// the switch kicked the auto-change receiver, which armed its alarm
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
	}

	private static int autoIcon(View widget) {
		ImageView icon = (ImageView) widget.findViewById(R.id.onekey_change_auto_change);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
