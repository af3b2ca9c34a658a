/*
 * Runs one widget command per start and then stops itself, keeping the large widget's WidgetInfo
 * in a static field that is shared across starts. A start with no action refreshes the widget.
 * Each named click action goes to the matching WidgetInfo handler and records an analytics event.
 * The auto-change action instead toggles the small widget's state through
 * IxdetroWidgetOnekayWallpaper. WidgetInfo is built on first use, and if building it throws
 * IOException the service stops without running the command.
 */
package com.ixdetro.picasso.view.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.io.IOException;

public class WidgetService extends Service {

	/**
	 * WpChangeCategoryActivity also reads this field; onDeleteWidget sets it back to null when the
	 * last large widget is removed.
	 */
	public static WidgetInfo widget = null;
	public static void onDeleteWidget(Context context){
		if(widget!=null){
			widget = null;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * A null intent makes the service stop at once.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if(intent==null){
			stopSelf();
			return;
		}
		
		Context context = getApplicationContext();
		String action = intent.getAction();
		LogUtil.i(context, "onStart", action);
		
		// The auto-change action never uses WidgetInfo, so it is not built for it. If building
		// fails, the service stops without handling the command.
		if(widget==null && !"com.ixdetro.widget.onekey.auto.change".equals(action)){
			try {
				widget = new WidgetInfo(context);
			} catch (IOException e) {
				widget = null;
				e.printStackTrace();
				this.stopSelf();
				return;
			}
		}
		
		// The providers start the service with no action, so here the action is null; in that case
		// the widget is built first when needed, before it is refreshed.
		if(action==null){
			widget.refresh(context);
		}
		// 打开设置页面	
		else if(action.equals("com.ixdetro.widget.click.setting")){
			widget.onClickSetting(context);
			AnalysisUtil.event("LargeWidgetSetting");
		}
		//设为壁纸
		else if(action.equals("com.ixdetro.widget.click.setwallpaper")){
			widget.onClickSetWallpaper(context);
			AnalysisUtil.event("LargeWidgetSetWallpaper");
		}
		//刷新 
		else if(action.equals("com.ixdetro.widget.click.refresh")){
			widget.onClickRefresh(context);
			AnalysisUtil.event("LargeWidgetRefresh");
		}
		//全屏预览 
		else if(action.equals("com.ixdetro.widget.click.preview")){
			widget.onClickPreview(context);
			AnalysisUtil.event("LargeWidgetPreview");
		}

		//点击"前一页" 
		else if(action.equals("com.ixdetro.widget.click.prev")){
			widget.onClickPrev(context);
			AnalysisUtil.event("LargeWidgetPrev");
		}

		//点击"后一页" 
		else if(action.equals("com.ixdetro.widget.click.next")){
			widget.onClickNext(context);
			AnalysisUtil.event("LargeWidgetNext");
		}

		//点击小图
		else if(action.startsWith("com.ixdetro.widget.click.thumb")){
			int id = intent.getIntExtra("thumbId", -1);
			if(id>=0){
				widget.onClickThumb(context, id);
			}
			AnalysisUtil.event("LargeWidgetThumb");
		}else if(action.equals("com.ixdetro.widget.onekey.auto.change")){
			// autoChange with true flips and saves the state; the RemoteViews passed here is
			// thrown away, and update then redraws every small widget from the saved value.
			IxdetroWidgetOnekayWallpaper.autoChange(context, new RemoteViews(context.getPackageName(), R.layout.widget_onekey_wallpaper_new), true);
			IxdetroWidgetOnekayWallpaper.update(context);
			AnalysisUtil.event("LargeWidgetAutoChangeWp");
		}
		
		// stopSelf() without a start id ends the service after each command, including unknown
		// actions, which do nothing.
		this.stopSelf();
	}
}
