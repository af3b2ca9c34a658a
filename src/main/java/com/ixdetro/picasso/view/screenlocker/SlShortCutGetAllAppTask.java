/*
 * Splits the apps returned by CtxUtil.getAllApp into the user's chosen shortcuts and all the
 * others, off the main thread. doInBackground builds an AppItem for each entry and sorts it
 * against the wanted list (defaultAppNames) and the already-chosen list (appList). onPostExecute
 * then appends the newly chosen items to appList on the main thread and hands both lists to the
 * listener under the two map keys. Items are matched by package and activity name only.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.CtxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlShortCutGetAllAppTask  extends AsyncTask<Void, Void, HashMap<String, Object>> {
	
	public OnTaskListener onTaskListener;
	private Context mContext;
	private List<AppItem> mAppPackageNames;
	private List<AppItem> mAppList;
	
	private static final String KEY_MY_APPS    = "key_my_apps"; 
	private static final String KEY_OTHER_APPS = "key_other_apps";
	
	public SlShortCutGetAllAppTask(Context context, List<AppItem> defaultAppNames, List<AppItem> appList) {
		mContext = context;
		mAppPackageNames = defaultAppNames;
		mAppList = appList;
	}
	
	public void setOnTaskListener(OnTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected HashMap<String, Object> doInBackground(Void... unuse) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// 其余的apps
		List<AppItem> otherApps = new ArrayList<AppItem>();
		List<AppItem> myApps = new ArrayList<AppItem>();
		if (mAppList == null) {
			mAppList = new ArrayList<AppItem>();
		}
        // 获取所有可以启动的Activity
		List<ResolveInfo> appInfoList;
		try {
			appInfoList = CtxUtil.getAllApp(mContext.getApplicationContext());
			for (int i = 0; i < appInfoList.size(); i++) {
				AppItem item = new AppItem();
				ResolveInfo info = appInfoList.get(i);
				item.setPkgName(info.activityInfo.packageName);  
				item.setActivityName(info.activityInfo.name);  
				item.setType(0); 
				item.setName(info.activityInfo.loadLabel(mContext.getPackageManager()).toString());
				if (!AppItemListContain(mAppPackageNames, item)) {
					otherApps.add(item);
				} else {
					// Wanted apps join myApps only while the chosen total is below the wanted
					// count. With three wanted and an empty appList, the first three matches are
					// taken, in getAllApp's order. Once that count is reached, a wanted app
					// already in appList is skipped so it is not duplicated, and any other goes to
					// otherApps.
					if (mAppPackageNames.size() > mAppList.size() + myApps.size()) {
						myApps.add(item);
					} else if (!AppItemListContain(mAppList, item)) {
						// one of the given list is already among mine
						otherApps.add(item);
					}
				}
			}
		} catch (Exception e) {
			// A failure keeps whatever was sorted so far; both lists are still returned, possibly
			// empty.
			e.printStackTrace();
		}
		result.put(KEY_MY_APPS, myApps);
		result.put(KEY_OTHER_APPS, otherApps);
		
		return result;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancel(true);
	}
	
	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		@SuppressWarnings("unchecked")
		List<AppItem> myApps = (List<AppItem>) result.get(KEY_MY_APPS);
		// appList is the caller's own list and is extended here. It is then put back under the
		// my-apps key so the listener gets the full chosen list, not just the new part.
		mAppList.addAll(myApps);
		result.put(KEY_MY_APPS, mAppList);
		if (onTaskListener != null) {
			onTaskListener.onFinish(result, KEY_MY_APPS, KEY_OTHER_APPS);
		}
	}
	
    private boolean AppItemEquals (AppItem appItem1, AppItem appItem2) {
    	if(appItem1 == null || appItem2 == null) {
    		return false;
    	}
    	// A null package or activity name on either side never matches, so such items equal
    	// nothing.
    	if(appItem1.getPkgName() == null || appItem2.getPkgName() == null) {
    		return false;
    	}
    	if(appItem1.getActivityName() == null || appItem2.getActivityName() == null) {
    		return false;
    	}
    	if(appItem1.getPkgName().equals(appItem2.getPkgName()) && 
    			appItem1.getActivityName().equals(appItem2.getActivityName())) {
    		return true;
    	}
    	return false;
    }
    
    private boolean AppItemListContain(List<AppItem> appItemList, AppItem appItem) {
    	for(AppItem item : appItemList) {
    		if(AppItemEquals(item, appItem)) {
    			return true;
    		}
    	}
    	return false;
    }

	public interface OnTaskListener {
		public void onFinish(HashMap<String, Object> result, String myAppsKey, String otherAppsKey);
	}
	
}
