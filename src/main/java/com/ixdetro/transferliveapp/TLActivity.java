/*
 * Routes an incoming transferlive link to the matching screen, or otherwise acts on install or
 * cancel extras, and then finishes. onCreate first tries transfer with the intent's data URI; only
 * when there is no URI or it cannot be routed does it fall back to checkAppInstall, which either
 * installs a downloaded package and clears its notification or cancels the shared DownloadTask.
 */
package com.ixdetro.transferliveapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetro.transferliveapp.download.DownloadTask;
import com.ixdetro.transferliveapp.util.AppUtil;

import java.io.File;
import java.util.List;

public class TLActivity extends Activity {

    private static final String tag = "TLActivity";

    public static final String SCHEMEM = "transferlive";

    private static final String HOST_DETAIL = "detail";

    private static final String HOST_PREVIEW = "preview";

    /**
     * Raised by the cancel action; this class never clears it, so once set it stays true for the
     * life of the process.
     */
    public static boolean sCancelDownload = false;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        // transferlive://preview/msg
        // transferlive://detail/msg
        String actionString = null;
        if (null == intent) {
            return;
        }
        if (intent.getData() != null) {
            actionString = intent.getData().toString();
        }

        // A URI that transfer cannot route is not fatal; control falls through to the extras check
        // below.
        if (!TextUtils.isEmpty(actionString)) {
            boolean rs = transfer(this, Uri.parse(actionString));
            Log.i(tag, "rs = " + rs + " action string = " + actionString);
            if (rs) {
                finish();
                return;
            }
        }

        checkAppInstall();

        finish();
    }

    public boolean transfer(final Context context, final Uri uri) {
        if (null == context || null == uri) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        List<String> paths = uri.getPathSegments();
        if (paths.isEmpty()) {
            return false;
        }
        if (host.equalsIgnoreCase(HOST_DETAIL)) {
            TLAgent.launchLiveDetailActivity(context, paths.get(paths.size() - 1));
            return true;
        } else if (host.equalsIgnoreCase(HOST_PREVIEW)) {
            TLAgent.launchLivePreActivity(context, paths.get(paths.size() - 1));
            return true;
        }

        return false;
    }

    private void checkAppInstall() {
        String action = getIntent().getStringExtra("key_action");
        String appPath = getIntent().getStringExtra("key_app_path");
        // -1 when the extra is absent; used only to cancel the notification after an install.
        int notifyID = getIntent().getIntExtra("key_notify_id", -1);
        if (!TextUtils.isEmpty(action)) {
            if (action.equalsIgnoreCase("action_install")) {
                File apk = new File(appPath);
                // Install and notification cancel happen only while the package file is still on
                // disk.
                if (apk.exists()) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    AppUtil.installApp(this, appPath);
                    manager.cancel(notifyID);
                }
            } else if (action.equalsIgnoreCase("action_cancel")) {
                sCancelDownload = true;
                // Only a task that is running right now is cancelled, with interruption; pending
                // or finished tasks are left alone.
                if (DownloadTask.sInstance != null
                        && DownloadTask.sInstance.getStatus() == AsyncTask.Status.RUNNING) {
                    DownloadTask.sInstance.cancel(true);
                }
            }
        }
    }

}
