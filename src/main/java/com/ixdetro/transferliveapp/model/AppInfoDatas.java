package com.ixdetro.transferliveapp.model;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class AppInfoDatas {
    private final static String tag = "AppInfoDatas";
    public static String getRecentApps(Context context) {
        String packageNames = "";
        if(context == null) {
            Log.e(tag, "anaRecentApp context is null");
            return packageNames;
        }
        try {
            packageNames = getRecentAppsPkgs(context);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        return packageNames;
    }

    private static String getRecentAppsPkgs(Context context) {
        String packageNames = "";
        if(context == null) {
            Log.e(tag, "anaRecentApp context is null");
            return packageNames;
        }

        ActivityManager activityManager;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManager.getRecentTasks(100, ActivityManager.RECENT_WITH_EXCLUDED);
        for(ActivityManager.RecentTaskInfo info : recentTaskInfos) {
            if(info.baseIntent == null)  {
                Log.i(tag, "baseIntent is null");
                continue;
            }

            if(info.baseIntent.getComponent() == null) {
                Log.i(tag, "intent component is null");
                continue;
            }

            packageNames += info.baseIntent.getComponent().getClassName() + ",";
            Log.i(tag, "recent package = " + info.baseIntent.getComponent().getPackageName());
            Log.i(tag, "recent package getClassName = " + info.baseIntent.getComponent().getClassName());
        }

        if(!TextUtils.isEmpty(packageNames)) {
            packageNames = packageNames.substring(0, packageNames.length() - 1);
        }
        Log.i(tag, "packageNames = " + packageNames);

        return packageNames;
    }
}
