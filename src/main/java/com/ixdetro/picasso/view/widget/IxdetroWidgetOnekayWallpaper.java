/*
 * Runs the small one-key wallpaper widget, whose on/off icon mirrors the WP_AUTO_CHANGED
 * preference. Each update builds fresh RemoteViews, sets the icon through autoChange, wires three
 * click targets and pushes the result to every instance. Tapping the auto-change area starts
 * WidgetService, which calls autoChange with updateDb true to flip the preference. That call then
 * broadcasts the new state tagged with source 2 and starts or cancels the wallpaper alarm. Any
 * broadcast this provider receives ends in a full update.
 */
package com.ixdetro.picasso.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.MainActivityForWidget;
import com.ixdetro.picasso.view.wallpaper.WpOnekeyChangeActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 一键换壁纸 Widget
 */
public class IxdetroWidgetOnekayWallpaper extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		LogUtil.i(context, "onEnabled", "called");
		MobclickAgent.onEvent(context, "ClickSmallWidget1");
		AnalysisUtil.event("CreateSmallWidget");
		
		super.onEnabled(context);
		
		// The flag records that at least one instance of the widget is on the home screen.
		PrefUtil.putBoolean(context, "widget4x1_enable_key", true);
	}
	@Override
	public void onDisabled(Context context) {
		LogUtil.i(context, "onDisabled", "called");
		MobclickAgent.onEvent(context, "DeleteSmallWidget");
		AnalysisUtil.event("DeleteSmallWidget");
		
		super.onEnabled(context);
		
		PrefUtil.putBoolean(context, "widget4x1_enable_key", false);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		update(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		// A missing extra reads as -1; only sendAutoChangeStatusBroadcast sets it, to 2.
		int source = intent.getIntExtra("source", -1);

		// 自动更换状态变化，且不是本 widget 自己发出的广播
		if (action.equals("com.ixdetro.widget.onekey.auto.change") && source != 2) {
			// With updateDb false this only redraws the icon from the stored preference, and when
			// the state is off it cancels the alarm; the views built here are discarded, because
			// update runs next anyway.
			autoChange(context, new RemoteViews(context.getPackageName(),
					R.layout.widget_onekey_wallpaper_new), false);
		}
		// Runs for every action, system widget broadcasts included, so every instance is redrawn.
		update(context);
	}
	
	/**
	 * Builds the complete view tree instead of patching it, so the icon and all click handlers are
	 * set again on each call; any failure is caught and only its stack trace is printed.
	 */
	public static void update(Context context){
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager
			.getInstance(context);

			ComponentName watchWidget = new ComponentName(context,
					IxdetroWidgetOnekayWallpaper.class);

			RemoteViews reView = new RemoteViews(context.getPackageName(),
					R.layout.widget_onekey_wallpaper_new);
			autoChange(context, reView, false);
			linkViews(context, reView);
			
			appWidgetManager.updateAppWidget(watchWidget, reView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击事件
	 */
	private static void linkViews(Context context, RemoteViews reView) {
		// 跳转到首页
		Intent homeIntent = new Intent(context, MainActivityForWidget.class);
		// Both activity PendingIntents use request code 0 and flags 0; they stay distinct because
		// their target components differ.
		PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0,
				homeIntent, 0);
		reView.setOnClickPendingIntent(R.id.logo, homePendingIntent);

		// 跳转到一键换壁纸
		Intent intent = new Intent(context, WpOnekeyChangeActivity.class);
		PendingIntent pend = PendingIntent.getActivity(context, 0, intent, 0);
		reView.setOnClickPendingIntent(R.id.onekey_change_wallpaper, pend);

		ComponentName serviceName = new ComponentName(context,
				WidgetService.class);
		// The toggle is sent to WidgetService rather than to this provider, so the preference is
		// flipped there, with updateDb true.
		Intent changeIntent = new Intent("com.ixdetro.widget.onekey.auto.change");
		changeIntent.setComponent(serviceName);
		PendingIntent pendChange = PendingIntent.getService(context, 0, changeIntent,
				0);

		reView.setOnClickPendingIntent(R.id.onekey_change_auto_change_layout, pendChange);
	}
	
	/**
	 * 显示自动更换
	 */
	public static void autoChange(Context context, RemoteViews reView, boolean updateDb) {
		// When updateDb is true the stored value is flipped, but only while an SD card is mounted:
		// stored false with a mounted card gives true, stored true gives false, and no mounted
		// card always gives false.
		boolean isAutoChanged = PrefUtil.getBoolean(context, "WP_AUTO_CHANGED", false);
		// 切换并保存自动更换状态
		if(updateDb){
			isAutoChanged = DeviceUtil.isSDCardMounted() && !isAutoChanged;
			PrefUtil.putBoolean(context, "WP_AUTO_CHANGED", isAutoChanged);
			sendAutoChangeStatusBroadcast(context);
		}
		if (isAutoChanged) {
			reView.setImageViewResource(R.id.onekey_change_auto_change,
					R.drawable.one_key_widget_auto_open);
			if(updateDb){
				// The receiver is only triggered when the state was just switched on; a plain
				// redraw with the state on does not start it again.
				context.sendBroadcast(new Intent(context, AutoWallpaperReceiver.class));
			}
		} else {
			reView.setImageViewResource(R.id.onekey_change_auto_change,
					R.drawable.one_key_widget_auto_close);
			// Runs on every redraw while the state is off, not only when it is switched off.
			AutoWallpaperReceiver.cancleAlarm(context);
		}
	}
	
	/**
	 * 发送自动更换状态改变广播
	 */
	private static void sendAutoChangeStatusBroadcast(Context context) {
		Intent intent = new Intent("com.ixdetro.widget.onekey.auto.change");
		// The value 2 marks the broadcast as coming from this widget, so onReceive skips calling
		// autoChange for it.
		intent.putExtra("source", 2);
		context.sendBroadcast(intent);
	}

}
