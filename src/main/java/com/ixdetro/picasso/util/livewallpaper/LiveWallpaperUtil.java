/*
 * Static helpers for live wallpapers. isExistWp checks whether any wallpaper recorded in
 * LwDbAdapter also has an entry in the local live-wallpaper directory. installLiveWallpaper
 * installs a package file from the bean's path. startOtherLWApp opens the system live wallpaper
 * picker for a third-party wallpaper, falling back through several picker screens. toastTip shows
 * a custom toast with the wallpaper's icon and shortened name for the user to pick.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperUtil {


    /**
     * 检测是否存在我们的动态壁纸内容
     */
    public static boolean isExistWp(Context context) {
        File ladscapeDirF = new File(Const.Dir.LOCAL_LW);
        // Creates the directory if it is missing; a fresh directory is empty, so the method then
        // returns false.
        if (!ladscapeDirF.exists()) {
            ladscapeDirF.mkdirs();
        }
        // list() returns null when the path is not a readable directory. Null and empty both count
        // as no wallpaper.
        String[] names = ladscapeDirF.list();
        List<String> nameList = new ArrayList<String>();
        if (names == null || names.length == 0) {
            return false;
        }
        for (String name : names) {
            nameList.add(name);
        }
        Cursor cursor = null;
        try {
            // A failed query is only logged and treated like a missing cursor.
            cursor = LwDbAdapter.getInstance().findAll(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        try {
            // Scans rows from last to first and returns on the first cid that names an entry in
            // the directory. E.g. with cids "a","b" and entries ["b"], the last row matches at
            // once.
            if (cursor.moveToLast()) {
                if (nameList.contains(cursor.getString(cursor
                        .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID)))) {
                    return true;
                }
            }
            // Continues from the row before the last down to the first. With no rows, moveToLast
            // and this call both return false.
            while (cursor.moveToPrevious()) {
                if (nameList.contains(cursor.getString(cursor
                        .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID)))) {
                    return true;
                }
            }
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
            return false;
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
            return false;
        } finally {
            // Closes the cursor on every path once it was obtained, including the early true
            // returns.
            CtxUtil.closeDBCursor(cursor);
        }
        return false;
    }



    public static void installLiveWallpaper(Context context, LwLocalThirdBean curWallpaperBean) {
        try {
            // A missing installer activity gives an install-failed toast. Any other exception is
            // reported and gives a generic failure toast.
            AppInstallUtil.appInstall(context, curWallpaperBean.filePath);
            LogUtil.i(context, "install live wallpaper");

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.install_failed);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            ToastUtil.showToast(context, R.string.op_failed);
        }
    }


    /**
     * 设置第三方应用的动态壁纸
     */
    public static void startOtherLWApp(LwLocalThirdBean bean,Context context) {
        LogUtil.i(context, "start live wallpaper");
        // One hard-coded package is handed to CtxUtil.launchTelraraLW instead of the system
        // picker.
        if (bean.packageName.equals("com.telrara.livewallpaper")) {
            CtxUtil.launchTelraraLW(context);
        } else {
            // On JELLY_BEAN and later it first opens the picker's change screen with the bean's
            // component as the live wallpaper component extra. It returns on success and falls
            // through to the chooser on any exception.
            if (VerUtil.sdkSupport(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
                try {
                    ComponentName cn = bean.componentName;

                    Intent launch = new Intent();
                    launch.setClassName("com.android.wallpaper.livepicker",
                            "com.android.wallpaper.livepicker.LiveWallpaperChange");
                    launch.putExtra(
                            "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            cn);
                    context.startActivity(launch);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without that direct route, the toast shows the user which wallpaper to choose before
            // the generic chooser opens.
            toastTip(context,bean);
            try {
                Intent in = new Intent();
                in.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                context.startActivity(in);
            } catch (Exception e) {

                // If the chooser action cannot start, it tries the picker's LiveWallpaperActivity,
                // then its LiveWallpaperListActivity, each only if the package manager resolves
                // it. The last resort is a chooser over ACTION_SET_WALLPAPER.
                Intent intent = new Intent();
                Intent intent2 = new Intent();
                intent.setClassName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
                intent2.setClassName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperActivity");
                if (context.getPackageManager().resolveActivity(
                        intent2, 0) != null) {
                    context.startActivity(intent2);
                } else if (context.getPackageManager().resolveActivity(
                        intent, 0) != null) {
                    try {
                        context.startActivity(intent);
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                } else {
                    Intent intent3 = new Intent(Intent.ACTION_SET_WALLPAPER);
                    intent3 = Intent.createChooser(intent3, context.getResources()
                            .getString(R.string.choose_live_wallpaper));
                    context.startActivity(intent3);
                }
            }
        }
    }


    public static void toastTip(Context context,LwLocalThirdBean bean) {
        String currentName = bean.name;
        // Names longer than 13 characters are cut to 13 plus an ellipsis, e.g. a 15-character name
        // becomes its first 13 characters followed by "…".
        if (currentName.length() > 13) {
            currentName = currentName.substring(0, 13) + "…";
        }
        View layout = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);
        ImageView image = (ImageView) layout.findViewById(R.id.tvImageToast);
        image.setImageBitmap(bean.icon);
        TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
        title.setText(R.string.please_chose);
        TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
        text.setText(currentName);

        Toast toast = new Toast(context);
        // The inflated custom layout replaces the standard text view; the toast shows centred
        // vertically at the right edge for the long duration.
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
