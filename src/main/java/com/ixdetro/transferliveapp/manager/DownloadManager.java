package com.ixdetro.transferliveapp.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixdetro.transferliveapp.R;
import com.ixdetro.transferliveapp.TLActivity;
import com.ixdetro.transferliveapp.download.DownloadTask;
import com.ixdetro.transferliveapp.download.DownloadTaskListener;
import com.ixdetro.transferliveapp.model.NotificationConfig;
import com.ixdetro.transferliveapp.util.AppUtil;
import com.ixdetro.transferliveapp.util.FilenameUtils;

import java.io.File;

public class DownloadManager {
    private final static String tag = "DownloadManager";

    public static void downloadAppForMarket(Context c, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        c.startActivity(intent);
    }

    public static void downloadLiveAppForMarket(Context c, String schemeStr) {
        String packageName = "com.telrara.livewallpaper";
        downloadAppForMarket(c, packageName);

        if(!TextUtils.isEmpty(schemeStr)) {
            NotificationConfig config = new NotificationConfig();
            config.shcemeStr = schemeStr;
            AppManager.putNotifyConfig(packageName, config);
        }
    }

    public static boolean downloadFileSysDownloadManager(Context context, String url, String mimetype) {
        if (Build.VERSION.SDK_INT < 9) {
            return false;
        }

        try {
            String fileName = getFileNameOfUrl(url);
            if (TextUtils.isEmpty(fileName) || fileName.equals(url)) {
                fileName = url.hashCode() + "";
            }
            android.app.DownloadManager downloadManager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDescription("下载中，请稍候");
            request.setVisibleInDownloadsUi(true);
            request.setShowRunningNotification(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    public static String getFileNameOfUrl(String url) {
        try {
            String fileName = FilenameUtils.getBaseName(url);
            String ext = FilenameUtils.getExtension(url);
            return fileName + "." + ext;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void downloadAppForHttp(final Context c, final String url, final String schemeStr) {
        Log.i(tag, "BuildConfig.DEBUG = false");

        if(DownloadTask.sInstance != null && !DownloadTask.sInstance.isCancelled() && !DownloadTask.sInstance.isInterrupt() && DownloadTask.sInstance.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(c, "开始下载", 0).show();
            return;
        }

        TLActivity.sCancelDownload = false;

        String appName = getFileNameOfUrl(url);
        if (TextUtils.isEmpty(appName) || appName.equals(url)) {
            appName = url.hashCode() + "";
        }

        final String appPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + appName;
        File file = new File(appPath);
        if(file.exists()) {
            file.delete();
        }

        final NotificationManager mNotifyManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder notifyBuilder;
        notifyBuilder = new NotificationCompat.Builder(c);
        notifyBuilder.setContentTitle("下载：安卓动态壁纸锁屏")
                .setContentText("下载进度")
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher);

        Intent intent = new Intent(c, TLActivity.class);
        intent.putExtra("key_action", "action_install");
        intent.putExtra("key_notify_id", -2015928);
        intent.putExtra("key_app_path", appPath);
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 201, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(pendingIntent);

        Intent cancelIntent = new Intent(c, TLActivity.class);
        cancelIntent.putExtra("key_action", "action_cancel");
        cancelIntent.putExtra("key_notify_id", -2015928);
        cancelIntent.putExtra("key_app_path", appPath);
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(c, 101, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notifyBuilder.setDeleteIntent(cancelPendingIntent);

        notifyBuilder.setAutoCancel(true);

        notifyBuilder.setContentText("下载进度" + "(" + "链接中，请稍候" + ")");
        notifyBuilder.setProgress(100, 0, false);
        mNotifyManager.notify(-2015928, notifyBuilder.build());

        NotificationConfig config = new NotificationConfig();
        config.builder = notifyBuilder;
        config.notifyID = -2015928;
        config.url = url;
        config.path = appPath;
        config.shcemeStr = schemeStr;
        AppManager.putNotifyConfig(appPath, config);
        Toast.makeText(c, "开始下载", 0).show();

        final Context appContext = c;
        DownloadTask downloadTask = new DownloadTask(c, url, appPath, new DownloadTaskListener() {
            @Override
            public void preDownload(DownloadTask task) {
                Log.i(tag, "preDownload");
            }

            @Override
            public void updateProcess(DownloadTask task) {
                Log.i(tag, "updateProcess downloadPercent = " + task.getDownloadPercent());
                if(task.isCancelled() || TLActivity.sCancelDownload) {
                    Log.i(tag, "updateProcess isCancelled = " + task.isCancelled() + " isInterrupt = " + task.isInterrupt() + " sCancelDownload = " + TLActivity.sCancelDownload);
                    mNotifyManager.cancel(-2015928);
                    return;
                }
                notifyBuilder.setContentText("下载进度" + "(" + (int)task.getDownloadPercent() + "%)");
                notifyBuilder.setProgress(100, (int)task.getDownloadPercent(), false);
                mNotifyManager.notify(-2015928, notifyBuilder.build());
            }

            @Override
            public void finishDownload(DownloadTask task) {
                Log.i(tag, "finishDownload");
                notifyBuilder.setContentText("下载完成，点击安装");
                mNotifyManager.notify(-2015928, notifyBuilder.build());
                File file = new File(appPath);
                if(file.exists()) {
                    String packageName = AppUtil.getApkPackageName(appContext, appPath);
                    AppManager.getNotifyConfig(appPath).packageName = packageName;
                    AppManager.putNotifyConfig(AppManager.getNotifyConfig(appPath).packageName, AppManager.getNotifyConfig(appPath));

                    AppUtil.installApp(appContext, file);
                }
            }

            @Override
            public void errorDownload(DownloadTask task, Throwable error, long code) {
                if(error != null) {
                    error.printStackTrace();
                }
                Log.i(tag, "errorDownload code = " + code);
                if(task.isCancelled() || TLActivity.sCancelDownload) {
                    mNotifyManager.cancel(-2015928);
                    return;
                }
                notifyBuilder.setContentText("下载失败");
                notifyBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(-2015928, notifyBuilder.build());
            }

            @Override
            public void networkException(DownloadTask task) {
                Log.i(tag, "networkException");
                if(task.isCancelled() || TLActivity.sCancelDownload) {
                    mNotifyManager.cancel(-2015928);
                    return;
                }
                notifyBuilder.setContentText("下载失败");
                notifyBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(-2015928, notifyBuilder.build());
            }

        });

        downloadTask.execute();
    }
}
