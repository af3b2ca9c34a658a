/*
 * Lists live wallpaper packages, both installed ones and local package files not yet installed,
 * and lets the user preview or install them or, in delete mode, uninstall them or delete their
 * files. initData runs a scan task that puts installed entries first, then not-installed entries
 * whose package is not already installed, and marks the first entry of each group with a title
 * type; the task's listener hands the result to the adapter. Delete mode is a static flag on
 * LwLocalThirdBean's meta info, toggled by the top-bar button and mirrored by that button's
 * visibility. Install and uninstall set mNeedRefresh so onResume rescans after the system
 * installer returns.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.livewallpaper.LwThirdItemListAdapter;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.picasso.task.livewallpaper.LwScanLocalLiveWallpaperTask;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LwThirdLocalActivity extends GeneralActivity implements View.OnClickListener {

    private static final String tag = LwThirdLocalActivity.class.getSimpleName();

    private View mBackView;
    private TextView mDeleteView;
    private InnerListView mListView;
    private LwThirdItemListAdapter<LwLocalThirdBean> mAdapter;
    private List<LwLocalThirdBean> mBeans;

    /**
     * Set after sending the user to the system installer or uninstaller. onResume then rescans
     * once, and initData clears the flag.
     */
    private boolean mNeedRefresh = false;

    /**
     * Passed to the adapter so item taps arrive here with the row position.
     */
    public interface ItemOpOnClickListener {
        public void onClick(View view, int position);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, LwThirdLocalActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_third_activity);

        mBeans = new ArrayList<LwLocalThirdBean>();
        // The meta info is static and outlives the activity, so each new instance starts in normal
        // (non-delete) mode.
        LwLocalThirdBean.getMetaInfo().isSelectedMode = false;

        initView();
        initData();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mNeedRefresh){
            refreshDatas();
        }
    }

    private void refreshDatas(){
        // Removing the list from itself empties it. The adapter is notified before the rescan
        // starts so stale rows are cleared while loading.
        mBeans.removeAll(mBeans);
        mAdapter.notifyDataSetChanged();
        initData();
    }

    private void initView() {
        mListView = (InnerListView) findViewById(R.id.list);
        mListView.setDividerHeight(DeviceUtil.dip2px(this, 5));

        mBackView = findViewById(R.id.back_layout);
        mDeleteView = (TextView) findViewById(R.id.right_op);
        // setCompoundDrawables draws using the drawable's own bounds, so a 30dp square is set here
        // first.
        Drawable draw = getResources().getDrawable(R.drawable.delete_topbar);
        draw.setBounds(0, 0, DeviceUtil.dip2px(this, 30), DeviceUtil.dip2px(this, 30));
        mDeleteView.setCompoundDrawables(draw, null, null, null);
        mDeleteView.setVisibility(View.VISIBLE);

        mBackView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
    }

    private void initData() {
        // The flag is cleared before scanning so that only a later install or uninstall requests
        // another refresh.
        mNeedRefresh = false;
        LwScanLocalLiveWallpaperTask task = new LwScanLocalLiveWallpaperTask(this) {

            private CustomAlertDialog dialog;

            // Used only as a set of installed package names: key and value are the same string.
            private HashMap<String, String> installPackageMap = new HashMap<String, String>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Errors are caught as well as exceptions; if the dialog cannot be built, the scan
                // still runs without it.
                try {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(LwThirdLocalActivity.this);
                    builder.setIsLoadingDialog(true);
                    builder.setTitle(R.string.notice);
                    builder.setMessage(R.string.loading_wait);
                    builder.setCancelable(true);
                    dialog = builder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error err) {
                    err.printStackTrace();
                }
            }

            @Override
            protected void finish(List<LwLocalThirdBean> result) {
                super.finish(result);
                // The loading dialog is closed when the scan finishes, and the field is nulled so
                // it is not dismissed twice.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            protected void initData(List<LwLocalThirdBean> beans) {
                //已安装
                List<LwLocalThirdBean> installBeans = new ArrayList<LwLocalThirdBean>();
                initLocalInstalledData(installBeans);

                for (LwLocalThirdBean tempBean : installBeans) {
                    installPackageMap.put(tempBean.packageName, tempBean.packageName);
                }
                if (installBeans.size() > 0) {
                    installBeans.get(0).titleType = LwLocalThirdBean.TitleType.INSTALL;
                }
                beans.addAll(installBeans);

                //未安装
                List<LwLocalThirdBean> uninstallBeans = new ArrayList<LwLocalThirdBean>();
                initLocalNotInstalledData(uninstallBeans);

                //删除已经安装的数据
                Iterator<LwLocalThirdBean> iterator = uninstallBeans.iterator();
                while (iterator.hasNext()) {
                    LwLocalThirdBean bean = iterator.next();
                    String packageName = bean.packageName;
                    if (installPackageMap.containsKey(packageName)) {
                        LogUtil.i("LwThirdFragment", "package name = " + packageName);
                        iterator.remove();
                    }
                }
                if (uninstallBeans.size() > 0) {
                    uninstallBeans.get(0).titleType = LwLocalThirdBean.TitleType.UNINSTALL;
                }
                beans.addAll(uninstallBeans);
            }
        };

        // The scan result replaces mBeans, so item clicks index into the same list the adapter was
        // given.
        task.setListener(new LwScanLocalLiveWallpaperTask.LoadFinishListener() {
            @Override
            public void finish(List<LwLocalThirdBean> result) {
                mBeans = result;
                initAdapter(mBeans);
            }
        });

        task.execute();
    }

    /**
     * After the first load the existing adapter only swaps its items; it is created and attached
     * only once.
     */
    private void initAdapter(List<LwLocalThirdBean> beans) {
        if (mAdapter != null) {
            mAdapter.setItems(beans);
            return;
        }
        mAdapter = new LwThirdItemListAdapter<LwLocalThirdBean>(this,
                LwLocalThirdBean.getMetaInfo(), (ArrayList) beans, mListener);
        mListView.setAdapter(mAdapter);
    }

    private LwThirdLocalActivity.ItemOpOnClickListener mListener = new LwThirdLocalActivity.ItemOpOnClickListener() {

        @Override
        public void onClick(View v, int position) {
            // Positions past the end of the current list are ignored.
            if (position < mBeans.size()) {
                LwLocalThirdBean bean = mBeans.get(position);
                // Delete mode: a file that is not installed is deleted, a system app only shows a
                // toast, and any other installed app is sent to the uninstaller. Normal mode:
                // installed entries open a preview, and others are sent to the installer. Install
                // and uninstall both request a rescan on resume.
                if (LwLocalThirdBean.getMetaInfo().isSelectedMode) {
                    if (!bean.isInstalled) {
                        deleteLiveWallpaperFile(bean);
                    } else {
                        if (bean.isSystemApp) {
                            ToastUtil.showToast(LwThirdLocalActivity.this,
                                    LwThirdLocalActivity.this.getResources().getString(R.string.sys_app_cannot_uninstall));
                        } else {
                            unInstallLiveWallpaper(bean);
                            mNeedRefresh = true;
                        }
                    }
                } else {
                    if (bean.isInstalled) {
                        startOtherLWApp(bean, LwThirdLocalActivity.this);
                    } else {
                        installLiveWallpaper(bean);
                        mNeedRefresh = true;
                    }
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_layout:
                // In delete mode, the back button leaves the mode instead of closing the screen.
                if (isDeleteMode()) {
                    toggle();
                    break;
                }
                LogUtil.i(tag, "back");
                finish();
                break;
            case R.id.right_op:
                toggle();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the top-bar back button.
        if (isDeleteMode()) {
            toggle();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isDeleteMode() {
        // Delete mode is read from the button's visibility rather than the static flag; toggle
        // always updates both together.
        return mDeleteView.getVisibility() == View.INVISIBLE;
    }

    private void toggle() {
        // Does nothing until the first scan has created the adapter, so the mode cannot change on
        // an empty screen.
        if (null != mAdapter) {
            LwLocalThirdBean.getMetaInfo().isSelectedMode = !LwLocalThirdBean.getMetaInfo().isSelectedMode;
            boolean noShow = LwLocalThirdBean.getMetaInfo().isSelectedMode;
            mDeleteView.setVisibility(noShow ? View.INVISIBLE : View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void installLiveWallpaper(LwLocalThirdBean bean) {
        AppInstallUtil.appInstall(this, bean.filePath);
        LogUtil.i(tag, "install live wallpaper");

    }

    private void unInstallLiveWallpaper(LwLocalThirdBean bean) {
        // A package: URI with ACTION_DELETE opens the system uninstall prompt for that package.
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + bean.packageName));
        startActivity(intent);
        LogUtil.i(tag, "uninstall live wallpaper");
    }

    private void deleteLiveWallpaperFile(LwLocalThirdBean bean) {
        LogUtil.i(tag, "delete live wallpaper path = " + bean.filePath);
        boolean deleteFlag = false;
        File file = new File(bean.filePath);
        // A file that is already missing counts as deleted. The list is rescanned only when the
        // deletion counts as successful.
        if (!file.exists()) {
            deleteFlag = true;
            ToastUtil.showToast(this, R.string.delete_successed);
        } else if (file.delete()) {
            deleteFlag = true;
            ToastUtil.showToast(this, R.string.delete_successed);
        } else {
            ToastUtil.showToast(this, R.string.delete_failed);
        }

        if (deleteFlag) {
            refreshDatas();
        }
    }

    private void startOtherLWApp(LwLocalThirdBean bean, Activity activity) {
        LogUtil.i(tag, "start live wallpaper");
        // One package name is handed to CtxUtil.launchTelraraLW instead of the system picker.
        if (bean.packageName.equals("com.telrara.livewallpaper")) {
            CtxUtil.launchTelraraLW(activity);
        } else if (VerUtil.sdkSupport(Build.VERSION_CODES.JELLY_BEAN)) {
            ComponentName componentName = bean.componentName;
            try {
                Intent preview = new Intent();
                preview.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
                preview.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                activity.startActivity(preview);
            } catch (Exception e) {
                e.printStackTrace();
                startLWApp(activity, bean);
            } catch (Error e) {
                e.printStackTrace();
                startLWApp(activity, bean);
            }
        } else {
            startLWApp(activity, bean);
        }
    }

    /**
     * Shows a hint toast naming the wallpaper, then tries the generic live wallpaper chooser.
     */
    private void startLWApp(Activity activity, LwLocalThirdBean bean) {
        toastTip(activity, bean);

        Intent in, intentOld, intentNew;
        try {
            in = new Intent();
            in.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            activity.startActivity(in);
        } catch (Exception e) {
            // If the chooser fails, the newer live picker activity is tried first, then the older
            // one, and finally a chooser for ACTION_SET_WALLPAPER. Only the older activity's
            // SecurityException is caught here.
            intentOld = new Intent();
            intentOld.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
            intentNew = new Intent();
            intentNew.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity");
            if (activity.getPackageManager().resolveActivity(intentNew, 0) != null) {
                activity.startActivityForResult(intentNew, 0);
            } else if (activity.getPackageManager().resolveActivity(intentOld, 0) != null) {
                try {
                    activity.startActivityForResult(intentOld, 0);
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                }
            } else {
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getResources().getString(R.string.choose_live_wallpaper));
                activity.startActivityForResult(intent, 0);
            }
        }

    }

    private void toastTip(Context context, LwLocalThirdBean bean) {
        String beanName = bean.name;
        // Names longer than 13 characters are cut. For example, a 20-character name becomes its
        // first 13 characters plus an ellipsis; a 13-character name is kept whole.
        if (beanName.length() > 13) {
            beanName = beanName.substring(0, 13) + "…";
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // The root is looked up by id in this activity's own content view.
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.llToast));

        ImageView image = (ImageView) layout.findViewById(R.id.tvImageToast);
        image.setImageBitmap(bean.icon);

        TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
        title.setText(R.string.please_chose);//标题

        TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
        text.setText(beanName);//需要显示的内容

        // Shown right-of-center for the long duration, giving the user time to find the named
        // wallpaper in the chooser.
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT, 0, 0);//设置显示位置
        toast.setDuration(Toast.LENGTH_LONG);//设置吐司持续时间
        toast.setView(layout);
        toast.show();
    }

}
