/*
 * A notification listener service for Android 4.3 and later. It records its binding state in a
 * static flag and broadcasts when it is bound or unbound. It forwards each posted or removed
 * notification as a broadcast limited to this app's package, carrying the source package name.
 * isServiceRunning checks through ActivityManager whether this class is listed among the running
 * services.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ixdetro.util.LogUtil;

/**
 * android 4.3+ 的原生通知监听服务
 */
@TargetApi(18)
public class NotificationListener extends NotificationListenerService {
    private static final String tag = NotificationListener.class.getSimpleName();

    public static final String ACTION_ONBIND = "notification_action_onbind";
    public static final String ACTION_ONUNBIND = "notification_action_onunbind";

    /**
     * Static, so it is shared across the process. It is true from onBind until onUnbind.
     */
    public static boolean isAccessNotification = false;

    /**
     * An instance field that holds this service while it is bound and is cleared in onUnbind.
     */
    public NotificationListener sService;

    @Override
    @TargetApi(18)
    public IBinder onBind(Intent intent) {
        LogUtil.i(tag, "onBind");
        isAccessNotification = true;
        sService = this;
        sendBroadcast(new Intent(ACTION_ONBIND));
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(tag, "onUnbind");
        sendBroadcast(new Intent(ACTION_ONUNBIND));
        isAccessNotification = false;
        sService = null;
        return super.onUnbind(intent);
    }

    public static boolean isServiceRunning(Context context) {
        // Matches on the fully qualified class name of each running service.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationListener.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc} 当系统收到新的通知后出发回调
     */
    @SuppressWarnings("deprecation")
    @Override
    @TargetApi(19)
    public void onNotificationPosted(StatusBarNotification sbn) 
    {
        Notification mNotification;
        mNotification = sbn.getNotification();
        if (mNotification != null) 
        {
            // setPackage limits delivery to this app's own receivers. The notification's extras
            // are copied on API 19 and later so receivers get its title and text.
            Intent i = new Intent("com.telrara.screenlocker.notification.ADD");
            i.setPackage(getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                i.putExtras(mNotification.extras);
            }
            // Written after the copied extras, so it replaces any extra of the same key taken from
            // the notification.
            i.putExtra("packageName", sbn.getPackageName());
            sendBroadcast(i);
        }
    }

    /**
     * {@inheritDoc} 当有通知取消后出发回调
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Notification mNotification;
        mNotification = sbn.getNotification();
        if (mNotification != null) {
            // Unlike the post broadcast, this one carries only the source package, not the
            // notification's extras.
            Intent i = new Intent("com.telrara.screenlocker.notification.REMOVE");
            i.setPackage(getPackageName());
            i.putExtra("packageName", sbn.getPackageName());
            sendBroadcast(i);
        }
    }
}
