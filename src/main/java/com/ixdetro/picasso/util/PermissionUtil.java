/*
 * Checks runtime permissions and, when one is missing, asks the system to prompt the user for it.
 * Every check method casts its Context to Activity before requesting, so callers must pass an
 * Activity. A false result only means a request was started. The user's answer arrives later
 * through the Activity's permission result callback, under request code 11, or 10 for the
 * storage-and-phone check. A separate dialog path explains the need for permissions and, on
 * confirm, opens this app's system settings page, where the user can grant them by hand.
 */
package com.ixdetro.picasso.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

/**
 * 权限相关
 */

public class PermissionUtil {
    private static final String tag = PermissionUtil.class.getSimpleName();
    /**
     * Prefixed to the package name to build the uri that selects this app's details screen in
     * system settings.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    /**
     * Returns true at once when write storage is granted; otherwise it starts a request and
     * returns false, so the caller should wait for the permission callback rather than retry in a
     * loop. It throws ClassCastException when ctx is not an Activity, but only on the denied path,
     * since the granted path never casts.
     */
    public static boolean hasPermission(Context ctx) {
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            LogUtil.i(tag, "granted user write storage permission");
            return true;
        }
        LogUtil.i(tag, "denied  user write storage permission");
        // The rationale check only picks which line is logged; both branches send the same
        // single-permission request with code 11.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.i(tag, "shouldShowRequestPermissionRationale");
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        } else {
            LogUtil.i(tag, "showPermissionDialog");
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        return false;
    }

    /**
     * Manifest.permission.WRITE_EXTERNAL_STORAGE
     */
    public static boolean requestWriteExternalStorage(Context ctx) {
        // Same flow as hasPermission for write storage: true when already granted, otherwise a
        // request with code 11 and false.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            LogUtil.i(tag, "granted user write storage permission");
            return true;
        }
        LogUtil.i(tag, "denied  user write storage permission");
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.i(tag, "shouldShowRequestPermissionRationale");
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        } else {
            LogUtil.i(tag, "showPermissionDialog");
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        return false;
    }

    /**
     * Manifest.permission.READ_EXTERNAL_STORAGE
     */
    public static boolean requestReadExternalStorage(Context ctx) {
        // Read storage variant of the same flow. It shares request code 11 with the write and
        // camera requests, so the callback cannot tell them apart by code alone and must inspect
        // the permission names it receives.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            LogUtil.i(tag, "granted user write storage permission");
            return true;
        }
        LogUtil.i(tag, "denied  user write storage permission");
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            LogUtil.i(tag, "shouldShowRequestPermissionRationale");
            ActivityCompat.requestPermissions((Activity) ctx,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        } else {
            LogUtil.i(tag, "showPermissionDialog");
            ActivityCompat.requestPermissions((Activity) ctx,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        }
        return false;
    }

    /**
     * Camera variant of the same flow, again under request code 11.
     */
    public static boolean requestCamera(Context ctx) {
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA);
        if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            LogUtil.i(tag, "granted user write storage permission");
            return true;
        }
        LogUtil.i(tag, "denied  user write storage permission");
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                Manifest.permission.CAMERA)) {
            LogUtil.i(tag, "shouldShowRequestPermissionRationale");
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.CAMERA}, 11);
        } else {
            LogUtil.i(tag, "showPermissionDialog");
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.CAMERA}, 11);
        }
        return false;
    }

    public static boolean checkAllPermisssion(Context ctx) {
        int hasStorage = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasPhone = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
        int hasFineLoc = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION);

        // Only storage, phone state and fine location decide the result. The request below also
        // asks for coarse location and camera, so a true return says nothing about those two.
        if (hasStorage == PackageManager.PERMISSION_GRANTED
                && hasPhone == PackageManager.PERMISSION_GRANTED
                && hasFineLoc == PackageManager.PERMISSION_GRANTED
                ) {
            LogUtil.i(tag, "granted user write storage permission");
            return true;
        }

        // Requests all five together even if some are already granted; the system only prompts for
        // the ones still missing.
        ActivityCompat.requestPermissions((Activity) ctx,
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA}, 11);
        return false;
    }

    public static boolean checkADPermisssion(Context ctx) {
        int hasStorage = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasPhone = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
        if (hasStorage == PackageManager.PERMISSION_GRANTED && hasPhone == PackageManager.PERMISSION_GRANTED) {
            LogUtil.i(tag, "granted user write storage permission");
            return true;
        }
        // Uses request code 10, unlike the other requests here, so the callback can tell this
        // storage-and-phone request apart.
        ActivityCompat.requestPermissions((Activity) ctx,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 10);
        return false;
    }

    public static void showPermissionDialog(final Context ctx) {
        CustomAlertDialog.Builder builder; // 定义自定义对话框
        builder = new CustomAlertDialog.Builder(ctx); // 创建对话框
        builder.setTitle(R.string.help_guide); // 设置标题
        builder.setMessage(R.string.permission_msg); // 设置内容
        // Confirm closes the dialog first and then opens the app's settings page; cancel below
        // only closes it. The caller gets no callback either way.
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() { // 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // 关闭dialog
                        showAppSettings(ctx);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() { // 设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show(); // 显示对话框
    }


    private static void showAppSettings(Context ctx) {
        LogUtil.i(tag, "startAppSettings");
        // Both Exception and Error are caught, so a missing settings screen, or any other failure
        // to start it, only prints a stack trace and the method returns normally.
        try{
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse(PACKAGE_URL_SCHEME + ctx.getPackageName());
            intent.setData(uri);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
