/*
 * Hands all drawing for the large home-screen widget to WidgetService and keeps a preference flag
 * that says whether any instance of it exists. Enabling records analytics events, shows toast
 * warnings when DeviceUtil reports no mounted SD card or too little space, and sets the flag to
 * true. Updates and options changes start WidgetService, and deleting an instance stops it.
 * Disabling clears the WidgetInfo that the service shares and sets the flag to false.
 */
package com.ixdetro.picasso.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

public class IxdetroWidget4x4 extends AppWidgetProvider {
	
	
	@Override
	public void onEnabled(Context context) {
		LogUtil.i(context, "onEnabled", "called");
		
		MobclickAgent.onEvent(context, "CreateWidget");
		AnalysisUtil.event("CreateLargeWidget");
		
		// The two storage checks only show warnings; the enable flag is still written whatever
		// they report.
		if(!DeviceUtil.isSDCardMounted()) {
			Toast.makeText(context, context.getString(R.string.not_found_sdcard), Toast.LENGTH_SHORT).show();
		}	
		if(!DeviceUtil.hasEnoughSpace(1024*32L)) {
			Toast.makeText(context, context.getString(R.string.sdcard_full), Toast.LENGTH_SHORT).show();
		}	
		
		PrefUtil.putBoolean(context, "widget4x4_enable_key", true);
	}
	@Override
	public void onDisabled(Context context) {
		
		LogUtil.i(context, "onDisabled", "called");
		MobclickAgent.onEvent(context, "DeleteBigWidget");
		AnalysisUtil.event("DeleteLargeWidget");
		
		// Drops the shared WidgetInfo so that the next service start builds a new one from
		// scratch.
		WidgetService.onDeleteWidget(context);
		
		PrefUtil.putBoolean(context, "widget4x4_enable_key", false);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		context.startService(new Intent(context.getApplicationContext(), WidgetService.class ));
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		context.stopService(new Intent(context.getApplicationContext(), WidgetService.class));
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.i(context, "onReceive", action);
		// Options-changed broadcasts are handled here and return early, so super.onReceive never
		// sees them; without extras nothing is started.
		if(action!=null && action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)){
			Bundle extras = intent.getExtras();
			LogUtil.i(context, "onReceive", "will onUpdateOptions");
            if (extras != null) {
            	LogUtil.i(context, "onReceive", "has extras");
                onOptionsChanged(context);
            }
            return;
		}
		// Every other action goes to the base dispatcher, which calls onEnabled, onUpdate,
		// onDeleted or onDisabled as needed.
		super.onReceive(context, intent);
	}
	public void onOptionsChanged(Context context){
		context.startService(new Intent(context.getApplicationContext(), WidgetService.class));
	}
}
