/*
 * A screen-less activity launched with "apkPath", "appName" and "notifyId" extras: it hands the
 * APK to the installer, drops the app from the list of apps being downloaded, cancels the download
 * notification, finishes, and logs an install event to two analytics services.
 */
package com.ixdetro.picasso.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.ApkDownUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计安装包
 *
 */
public class InstallAppActivity extends Activity {

    /**
     * 创建时安装应用并统计
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String apkPath = intent.getStringExtra("apkPath");
        String aPkName = intent.getStringExtra("appName");
        // -1 marks that no notification id was passed.
        int notifyId = intent.getIntExtra("notifyId", -1);

        install(apkPath, aPkName, notifyId);

        AnalysisUtil.eventHasEventURL("apk_install_notification_install", aPkName);
        MobclickAgent.onEvent(this, "apk_install_notification_install");
    }

    /**
     * 安装应用
     * @param apkPath 应用路径
     * @param appName 应用名称
     * @param notifyId 提示的Id
     */
    public void install(String apkPath, String appName, int notifyId) {
        AppInstallUtil.appInstall(this, apkPath);
        // remove downloadingList
        ApkDownUtil.mDownloadingApps.remove(appName);
        dismissNotification(notifyId);

        // finish only schedules the close, so onCreate still logs both events after install
        // returns.
        finish();

    }

    /**
     * 关闭提醒
     * @param notificationId 提示的Id
     */
    public void dismissNotification(int notificationId) {
        // -1 is skipped so a missing id never cancels a notification.
        if (notificationId != -1) {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        }
    }

}
