package com.ixdetro.transferliveapp.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetro.transferliveapp.manager.AppManager;
import com.ixdetro.transferliveapp.model.NotificationConfig;

public class AppChangeReceiver extends BroadcastReceiver {
    private final static String tag = "AppChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(tag, "onReceive action = " + intent.getAction() + " package = " + intent.getDataString() + " context = " + context);

        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
            Log.i(tag, "app add");
            checkoutAppChange(context, intent);
        } else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
            // removals are ignored
        } else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.i(tag, "app replace");
            checkoutAppChange(context, intent);
        }
    }

    private void checkoutAppChange(Context context, Intent intent) {
        if(intent == null) {
            return;
        }

        if(intent.getDataString() == null) {
            return;
        }

        String packageName = intent.getDataString().replace("package:", "");
        if(TextUtils.isEmpty(packageName)) {
            return;
        }

        if(!packageName.equalsIgnoreCase("com.telrara.livewallpaper")) {
            return;
        }

        NotificationConfig config = AppManager.getNotifyConfig(packageName);
        removeNotify(context, packageName);

        Log.i(tag, "config  = " + config);
        if(config == null || TextUtils.isEmpty(config.shcemeStr)) {
            Log.i(tag, "onReceive ACTION_PACKAGE_ADDED = app install add packagename = " + packageName);
            return;
        }

        Log.i(tag, "config schemeStr = " + config.shcemeStr);
        Intent jump = new Intent(Intent.ACTION_VIEW, Uri.parse(config.shcemeStr));
        jump.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(jump);
    }

    private void removeNotify(Context context, String packageName) {
        NotificationConfig config = AppManager.getNotifyConfig(packageName);
        if (config != null) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyManager.cancel(config.notifyID);
        }
    }
}
