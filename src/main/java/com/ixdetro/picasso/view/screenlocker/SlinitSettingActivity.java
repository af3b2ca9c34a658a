/*
 * Settings screen for the lock screen's setup steps: blocking Home-key unlock by making this app
 * the default home app, clearing the system lock, and granting auto-start on MIUI. Row taps call
 * static helpers that open a system screen followed by an SlGuideTranActivity tip, or show a
 * CustomAlertDialog. showHomeChooser raises the shared static progress flag and counts attempts.
 * When the user comes back, onResume checks whether this app is now the default launcher. It then
 * asks which real desktop to forward to, reopens the chooser, or after two tries offers to clear
 * the current default.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

public class SlinitSettingActivity extends Activity {

    /**
     * Created at construction, so it is bound to the thread that builds the activity; no code here
     * posts to it.
     */
    private final Handler mHandler = new Handler();

    private PackageManager mPackageManager;

    /**
     * Static, so the launcher picker outlives any one activity instance; onDestroy and the
     * picker's item click both dismiss it and null it out.
     */
    private static CustomAlertDialog mLauncherListDialog;

    /**
     * Filled once by GetAllLauncherTask and reused by every later showLauncherLists call; nothing
     * here clears it.
     */
    private static List<ResolveInfo> mLauncherInfoList;

    /**
     * True only between showHomeChooser opening the system chooser and one of the later steps
     * ending the flow. It is reset in onCreate, setMiuiAutoLaunch, showClearSysLock and when a
     * desktop is picked.
     */
    public static boolean isOnDisableHomeUnlockSettingProgress = false;

    /**
     * 0 before the first check, 1 while this app is not the default launcher, 2 once it is; used
     * to log the completion event only on a 1 to 2 change.
     */
    private int setDisableHomeState = 0;

    /**
     * Incremented by each showHomeChooser call and reset to 0 by onResume after the second failed
     * attempt.
     */
    public static int systemHomeChooserCount = 0;

    private View mBackLayout;

    private RelativeLayout removeDLockLayout;//清除系统锁屏

    private TextView removeDLockDescrible;//清除系统锁屏描述

    private RelativeLayout mDisableHomeLayout;

    private TextView mDisableHomeDescribe;

    private RelativeLayout mAdapterMiuiLayout;

    private TextView adapterMiuiTitle;

    private TextView mAdapterMiuiTitle;

    private TextView mAdapterMiuiDescribe;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_init_setting);
        // Starts every new screen outside the home-chooser flow, so a stale flag from an earlier
        // instance does not make onResume reopen the chooser.
        isOnDisableHomeUnlockSettingProgress = false;
        mPackageManager = getPackageManager();
        initView();

    }


    private void initView() {
        // Clears this preference every time the screen is built.
        SlPrefs.setSlDisableHomeAtFirstUnlockGuide(this, false);
        //结束界面
        mBackLayout = findViewById(R.id.back_layout);
        //禁用Home键
        mDisableHomeLayout = (RelativeLayout) findViewById(R.id.disableHome_layout);//禁用homekey解锁
        mDisableHomeDescribe = (TextView) findViewById(R.id.disableHome_describle);

        // On MIUI 9 the disable-Home row is hidden, so its click path is unreachable there.
        if (CtxUtil.isMIUIV9()) {
            //miui9隐藏禁用home跳转系统的选项
            mDisableHomeLayout.setVisibility(View.GONE);
        }

        mAdapterMiuiLayout = (RelativeLayout) findViewById(R.id.adapterMiuiLayout);//MIUI自启动设置
        mAdapterMiuiTitle = (TextView) findViewById(R.id.adapterMiuiTitle);
        mAdapterMiuiDescribe = (TextView) findViewById(R.id.adapterMiuiDescrible);
        //清除系统锁屏
        removeDLockLayout = (RelativeLayout) findViewById(R.id.removeDLockLayout);
        adapterMiuiTitle = (TextView) findViewById(R.id.adapterMiuiTitle);
        // Every row gets its own MyOnClickListener, which dispatches on the clicked view's id.
        mDisableHomeLayout.setOnClickListener(new MyOnClickListener());
        mAdapterMiuiLayout.setOnClickListener(new MyOnClickListener());
        removeDLockLayout.setOnClickListener(new MyOnClickListener());
        mBackLayout.setOnClickListener(new MyOnClickListener());

        //判断是否MIUI系统
        if (CtxUtil.isMIUI()) {
            mAdapterMiuiLayout.setVisibility(View.VISIBLE);
            if (CtxUtil.isMIUIV6()) {
                adapterMiuiTitle.setText(R.string.miui_v6_auto_launch_swither);
            }
        } else {
            mAdapterMiuiLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the description reflects a launcher change the user just made in
        // a system screen.
        setDisableHomeState();
        //设置MIUI
        if (!CtxUtil.isMIUIV6()) {
            setMiuiState();
        }

        // The rest only applies when the user is returning from the home chooser that
        // showHomeChooser opened.
        if (!isOnDisableHomeUnlockSettingProgress)
            return;

        // This app is now the default home app, so the user picks which real desktop it should
        // forward to.
        if (CtxUtil.isMyDefaultLauncher(this)) {
            showLauncherLists(this);
        } else {
            // Example: the first chooser sets the count to 1; the user returns without picking
            // this app, and since 1 < 2 the chooser opens again (count 2). On a second failed
            // return the count resets to 0 and, off MIUI, the clear-default dialog is shown
            // instead.
            if (systemHomeChooserCount < 2) {
                SlPrefs.setSlLauncherNotJumpToSystemLauncher(this, true);
                showHomeChooser(this);
            } else {
                systemHomeChooserCount = 0;
                if (!CtxUtil.isMIUI())
                    showClearDialog(this);
            }
        }

    }

    private void setDisableHomeState() {

        // Shows "settings" or "not set" from whether this app is the default launcher. The
        // analytics event only fires when an earlier check in this instance saw state 1, i.e. the
        // default changed while this screen was alive.
        if (CtxUtil.isMyDefaultLauncher(this)) {
            mDisableHomeDescribe.setText(getString(R.string.settings));
            if (setDisableHomeState == 1)
                AnalysisUtil.event("sl_first_sdh_done");
            setDisableHomeState = 2;
        } else {
            mDisableHomeDescribe.setText(getString(R.string.not_set));
            setDisableHomeState = 1;
        }
    }

    private void setMiuiState() {

    }

    @Override
    protected void onDestroy() {
        // The dialog field is static, so it is dismissed and released here to avoid holding this
        // activity's window after it is destroyed.
        if (mLauncherListDialog != null) {
            mLauncherListDialog.dismiss();
            mLauncherListDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the MIUI auto-start permission screen matching the detected version, then starts
     * SlGuideTranActivity so the tip opens after the settings screen. guideTipType selects the tip
     * style; no MIUI version matched means nothing happens.
     */
    public static void setMiuiAutoLaunch(final Context context) {
        isOnDisableHomeUnlockSettingProgress = false;
        if (CtxUtil.isMIUIV5()) {
            CtxUtil.launchAppAutoRunSetting(context);
            Intent intent = new Intent(context, SlGuideTranActivity.class);
            intent.putExtra("guideTipType", 2);
            context.startActivity(intent);
        } else if (CtxUtil.isMIUIV6()) {
            Intent autoStartIntent = new Intent();
            // Explicit MIUI security-center component; if it is absent, startActivity throws and
            // the catch falls back to the security center's main screen with a text tip.
            autoStartIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            autoStartIntent.setAction(Intent.ACTION_VIEW);
            try {
                context.startActivity(autoStartIntent);
                Intent intent = new Intent(context, SlGuideTranActivity.class);
                intent.putExtra("guideTipType", 3);
                context.startActivity(intent);
            } catch (Exception e) {
                Intent securityCenterIntent = new Intent();
                securityCenterIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.securitycenter.MainActivity"));
                securityCenterIntent.setAction(Intent.ACTION_VIEW);
                try {
                    context.startActivity(securityCenterIntent);
                    Intent intent = new Intent(context, SlGuideTranActivity.class);
                    intent.putExtra("guideTipType", 1);
                    intent.putExtra("guideTipText", context.getString(R.string.miui_v6_auto_start_setting_tip));
                    context.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // Both MIUI screens failed to open, so the user only gets a generic failure
                    // toast.
                    ToastUtil.showToast(context, R.string.op_failed);
                }
            }
        }else if (CtxUtil.isMIUIV8() || CtxUtil.isMIUIV9()) {
            try {
                Intent autoStartIntent = new Intent();
                autoStartIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                context.startActivity(autoStartIntent);
                Intent intent = new Intent(context, SlGuideTranActivity.class);
                intent.putExtra("guideTipType", 1);
                // Unlike the V6 branch, the tip text here is a fixed string, and a failure is only
                // printed with no toast.
                intent.putExtra("guideTipText", "打开“图库宝典”的开机自启动权限");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MIUI opens developer settings with tip type 4. Other systems open the standard
     * set-new-password screen with a text tip explaining how to turn the system lock off. Any
     * failure is only printed.
     */
    public static void showClearSysLock(Context context) {
        isOnDisableHomeUnlockSettingProgress = false;
        try {
            // Only the non-MIUI branch uses this intent; MIUI builds its own intent2.
            Intent intent = new Intent(context, SlGuideTranActivity.class);
            intent.putExtra("guideTipType", 1);
            if (CtxUtil.isMIUI()) {
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                Intent intent2 = new Intent(context, SlGuideTranActivity.class);
                intent2.putExtra("guideTipType", 4);
                context.startActivity(intent2);
            } else {
                context.startActivity(new Intent("android.app.action.SET_NEW_PASSWORD"));
                intent.putExtra("guideTipText", context.getString(R.string.close_sys_lock_tip));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains the Home-key blocking step and, on confirmation, runs showHomeChooser with the
     * launcher redirect preference set.
     */
    public static void showChooseHomeDialog(final Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // content
        final LinearLayout dialogContent = new LinearLayout(context);
        dialogContent.setVisibility(View.VISIBLE);
        dialogContent.setLayoutParams(params);
        // Inflated against a throwaway LinearLayout with attachToRoot false, so the root's layout
        // params are resolved without attaching the view anywhere.
        View childView = LayoutInflater.from(context).inflate(R.layout.dialog_content_home_disable, dialogContent, false);

        ImageView homeImage = (ImageView) childView.findViewById(R.id.choise_default_home_image);

        // Error is caught as well as Exception, so a failure decoding the image, such as running
        // out of memory, still leaves a working dialog plus a toast.
        try {
            if (CtxUtil.isMIUI())
                homeImage.setImageResource(R.drawable.choise_default_home_miui);
            else
                homeImage.setImageResource(R.drawable.choise_default_home);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.sl_choose_default_ixdetro);
        } catch (Error e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.sl_choose_default_ixdetro);
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle("屏蔽Home键解锁");
        builder.setView(childView);
        builder.setCancelable(true);
        // The negative button is the highlighted action here and carries the go-to-settings label;
        // the positive button only cancels.
        builder.setNegativeButtonSelected(true);
        builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SlPrefs.setSlLauncherNotJumpToSystemLauncher(context, true);
                showHomeChooser(context);
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Offered after two chooser attempts failed. It sends the user to the current default
     * launcher's settings so its default can be cleared, and logs the start event whose completion
     * setDisableHomeState reports.
     */
    public static void showClearDialog(final Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // content
        final LinearLayout dialogContent = new LinearLayout(context);
        dialogContent.setVisibility(View.VISIBLE);
        dialogContent.setLayoutParams(params);
        View childView = LayoutInflater.from(context).inflate(R.layout.dialog_content_clear_default_home, dialogContent, false);

        ImageView image = (ImageView) childView.findViewById(R.id.clear_default_imageview);
        // Image failures are only reported to Crashlytics; the dialog still shows without the
        // picture.
        try {
            image.setImageResource(R.drawable.clear_default_home);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.sl_clear_default_launcher);
        builder.setView(childView);
        builder.setCancelable(true);
        builder.setNegativeButtonSelected(true);
        builder.setNegativeButton(R.string.goto_setting, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SlPrefs.setSlLauncherNotJumpToSystemLauncher(context, true);
                CtxUtil.launchDefaultLauncher(context);
                dialog.dismiss();
                AnalysisUtil.event("sl_first_sdh");
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();

    }

    /**
     * Enables both launcher components and then disables the first, changing the set of HOME
     * activities this app exposes before the chooser opens. The default-home lookups between steps
     * discard both their result and any exception. It finishes by marking the flow in progress and
     * counting the attempt for onResume.
     */
    public static void showHomeChooser(Context context) {
        try {
            getDefaultHomePackageName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ComponentName launcher = new ComponentName(context.getApplicationContext(), SlLauncher.class);
        ComponentName launcher2 = new ComponentName(context.getApplicationContext(), SlLauncher2.class);
        // DONT_KILL_APP keeps this process alive while its own components are toggled.
        pm.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(launcher2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        try {
            getDefaultHomePackageName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pm.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        try {
            getDefaultHomePackageName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        runDefaultHomeActivity(context);
        isOnDisableHomeUnlockSettingProgress = true;
        systemHomeChooserCount++;
    }

    /**
     * On MIUI it tries the system resolver directly and falls back to a plain HOME intent,
     * toasting only if both fail. Elsewhere it sends the plain HOME intent and only logs a
     * failure.
     */
    public static void runDefaultHomeActivity(Context context){
        if (CtxUtil.isMIUI()) {
            try {
                runDefaultHomeActivityMIUI(context);
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
                try {
                    runDefaultHomeActivityOther(context);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtil.showToast(context, R.string.op_failed);
                    CrashlyticsUtil.logException(e1);
                }
            }
        } else {
            try {
                runDefaultHomeActivityOther(context);
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }
        }
    }

    private static void runDefaultHomeActivityMIUI(Context context) {
        Intent gohomeIntent = new Intent(Intent.ACTION_MAIN);
        gohomeIntent.addCategory(Intent.CATEGORY_HOME);
        gohomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the framework's ResolverActivity explicitly so a chooser is shown rather than the
        // current home app; FLAG_ACTIVITY_NEW_TASK lets this run from a non-activity Context.
        gohomeIntent.putExtra("extra_do_not_launch_home", true);
        gohomeIntent.setClassName("android", "com.android.internal.app.ResolverActivity");
        context.startActivity(gohomeIntent);
    }

    private static void runDefaultHomeActivityOther(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    public static String getDefaultHomePackageName(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // With MATCH_DEFAULT_ONLY, a null result makes the field access throw; this and any other
        // exception propagate to callers, which catch them.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }


    /**
     * Shows a dialog listing other installed launchers, excluding this app's package through the
     * task filter. The picked one is saved to SlPrefs, ending the flow.
     */
    public static void showLauncherLists(final Context context) {
        View childView = LayoutInflater.from(context).inflate(R.layout.sl_disable_launcher_listview, null);
        final SlLauncherListView launcherListView = (SlLauncherListView) childView.findViewById(R.id.launcherlist);
        launcherListView.initViews(context, launcherListView);

        // The first call loads the list asynchronously and fills the view in onFinish; later calls
        // reuse the cached list at once.
        if (mLauncherInfoList == null) {
            GetAllLauncherTask getAllLauncherTask = new GetAllLauncherTask(
                    context);
            getAllLauncherTask.setFitler(context.getPackageName());
            getAllLauncherTask
                    .setOnTaskListener(new GetAllLauncherTask.OnTaskListener() {
                        @Override
                        public void onFinish(List<ResolveInfo> result) {
                            mLauncherInfoList = result;
                            launcherListView.initData(context,
                                    mLauncherInfoList);
                        }
                    });
            getAllLauncherTask.execute();
        } else {
            launcherListView.initData(context, mLauncherInfoList);

        }

        launcherListView.setOnItemClickListener(new SlLauncherListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ResolveInfo appInfo, int position) {
                // Reads the entry from the cached list by position, not from the appInfo argument,
                // then stores its label, package and activity name for later forwarding.
                String pkgCName = mLauncherInfoList.get(position).activityInfo.loadLabel(context.getPackageManager()).toString();
                String pkgName = mLauncherInfoList.get(position).activityInfo.packageName;
                String activity = mLauncherInfoList.get(position).activityInfo.name;
                LogUtil.d(this, "onItemClick", "pkgName = " + pkgName + ", pkgCName = " + pkgCName + ", activity = " + activity);
                SlPrefs.setChooseDesktopCName(context, pkgCName);
                SlPrefs.setChooseDesktopPkgName(context, pkgName);
                SlPrefs.setChooseDesktopActivityName(context, activity);
                // Ends the home-chooser flow so the next onResume does not reopen any dialog.
                isOnDisableHomeUnlockSettingProgress = false;
                if (mLauncherListDialog != null) {
                    mLauncherListDialog.dismiss();
                    mLauncherListDialog = null;
                }
            }
        });

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.disable_home_dialog2_title);
        builder.setView(childView);
        // Kept in the static field so onDestroy and the item click can dismiss it.
        mLauncherListDialog = builder.show();
    }

    /**
     * Inner, not static, so it can call finish and pass the activity as Context to the static
     * helpers.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.disableHome_layout:
                    // If this app is already the default home app, the user goes straight to
                    // picking a desktop; otherwise the explanation dialog leads to the chooser.
                    if (CtxUtil.isMyDefaultLauncher(SlinitSettingActivity.this)) {
                        showLauncherLists(SlinitSettingActivity.this);
                    } else {
                        showChooseHomeDialog(SlinitSettingActivity.this);
                    }

                    break;
                case R.id.removeDLockLayout:
                    showClearSysLock(SlinitSettingActivity.this);


                    break;
                case R.id.adapterMiuiLayout:
                    setMiuiAutoLaunch(SlinitSettingActivity.this);
                    break;
            }
        }
    }
}
