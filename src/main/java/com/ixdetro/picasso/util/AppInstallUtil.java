/*
 * Launches the system package installer for an APK file and returns true once the installer
 * activity is started. On each failure it shows a toast and returns false: an empty path, a
 * missing file, no activity to handle the intent, or any other exception or error. The path and
 * File overloads both funnel into the three-argument method, which builds an ACTION_VIEW intent
 * with the APK MIME type. Before launching, putLocalApkInfo records the APK's package name against
 * its path in LocalAPKManager on a background thread, but only for files under Const.Dir.LOCAL_APK
 * or Const.Dir.LOCAL_SCORE_APK.
 */
package com.ixdetro.picasso.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.LocalAPKManager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class AppInstallUtil {

    private static final String tag = AppInstallUtil.class.getSimpleName();

    private static final String INSTALL_CMD = "application/vnd.android.package-archive";
    /**
     * A sentinel meaning "add no flags"; a caller that passes -1214 as real flags has them
     * ignored.
     */
    private static final int INTENT_FLAG＿NONE = -1214;

    public static boolean appInstall(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            ToastUtil.showToast(context, R.string.file_path_is_empty);
            return false;
        }

        File file = new File(apkPath);
        if (file.exists()) {
            return appInstall(context, file);
        }

        ToastUtil.showToast(context, R.string.file_not_exist);
        return false;
    }

    public static boolean appInstall(Context context, File apkFile) {
        // Passes the sentinel, so the intent gets no extra flags.
        return appInstall(context, apkFile, INTENT_FLAG＿NONE);
    }

    public static boolean appInstall(Context context, File apkFile, int flags) {
        try {
            if (apkFile != null && apkFile.exists()) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);

                if (flags != INTENT_FLAG＿NONE) {
                    intent.addFlags(flags);
                }

                // Registration happens before the activity is started, so the APK is recorded even
                // when startActivity then fails.
                putLocalApkInfo(context, apkFile);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { //SDK >= 24
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, INSTALL_CMD);
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), INSTALL_CMD);
                }

                context.startActivity(intent);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context, R.string.install_failed);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            ToastUtil.showToast(context, R.string.op_failed);
            e.printStackTrace();
            return false;
        } catch (Error e) {
            ToastUtil.showToast(context, R.string.op_failed);
            e.printStackTrace();
            return false;
        }

        // Reached when apkFile is null or missing.
        ToastUtil.showToast(context, R.string.file_not_exist);
        return false;
    }

    private static void putLocalApkInfo(final Context context, final File apkFile) {
        try {
            if (context == null || apkFile == null || !apkFile.exists()) {
                LogUtil.i(tag, "putLocalApkInfo context or apkFile is null or apkFile not exists");
                return;
            }

            String apkPath = apkFile.getAbsolutePath();
            String apkDirPath = Const.Dir.LOCAL_APK;
            String scoreApkDirPath = Const.Dir.LOCAL_SCORE_APK;

            if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(apkDirPath) || TextUtils.isEmpty(scoreApkDirPath)) {
                LogUtil.i(tag, "apkPath or apkDirPath is null");
                return;
            }

            // This is a prefix test on the absolute path. Only APKs under one of the two local
            // directories go on to registration; any other path is logged and returns.
            if (apkPath.startsWith(apkDirPath) || apkPath.startsWith(scoreApkDirPath)) {
            } else {
                LogUtil.i(tag, "apkPath not start with apkDirPath apkPath = " + apkPath);
                return;
            }

            // The package name is read from the APK on a new thread so the caller is not held up.
            // A failure there is printed and nothing is recorded.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        String pkgName = CtxUtil.getLocalApkPackageName(context, apkFile.getAbsolutePath());
                        LogUtil.i(tag, "pkgname = " + pkgName);
                        LocalAPKManager.put(pkgName, apkFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }.start();


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
