/*
 * Bridges JavaScript in a WebView to native app features: each @JavascriptInterface method is a
 * call a page script can make, and its return value is what the script gets back. The methods read
 * app, device, screen and network data, open activities and dialogs, start shares, download
 * wallpapers and APKs, and keep a local score total. Bridge calls arrive off the UI thread, so
 * methods that touch views hand that work to a Handler or to the WebView's queue. All methods
 * share mContext, which must be set before any call; mWebView, handler and mDialog are only used
 * by a few methods. Wallpaper download, preview and set-wallpaper all pass through the same
 * cached-file checks before they start a network download.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.common.ShareMenuLayout;
import com.ixdetro.picasso.view.scroewall.SWLocalScoreActivity;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.wallpaper.WpPreviewImgActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class JSInvokeNativeMethodClient extends WebViewClient {

    /**
     * Host context for every call; most methods pass it straight on and do not check it for null,
     * and closeWindow and refreshPage only act when it is a WebActivity.
     */
    protected Context mContext;
    /**
     * WebView whose zoom settings enableZoom changes; when null, enableZoom skips the change but
     * still returns true.
     */
    protected WebView mWebView;
    /**
     * Receives the live-wallpaper request built by setLivapaper as a message with what = 1; when
     * null, that request is dropped silently.
     */
    protected Handler handler;//设置动态壁纸

    //--------------------- start -----------------
    //获取渠道名
    @JavascriptInterface
    public String getChannel() {
        // Channel name the app was packaged for, read through the context.
        return CtxUtil.getUmengChannel(mContext);
    }

    //获取应用的版本名
    @JavascriptInterface
    public String getVersionName() {
        return CtxUtil.getVersionName(mContext);
    }

    //获取应用的版本号
    @JavascriptInterface
    public int getVersionCode() {
        return CtxUtil.getVersionCode(mContext);
    }

    //获取系统的版本名
    @JavascriptInterface
    public String getSysVersionName() {
        // Release string of the OS, as opposed to the numeric API level that getSysVersionCode
        // returns.
        return Build.VERSION.RELEASE;
    }

    //获取系统的版本号
    @JavascriptInterface
    public int getSysVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    //获取设备的屏幕像素宽度
    @JavascriptInterface
    public int getDisplayW() {
        return DeviceUtil.getDisplayW(mContext);
    }

    //获取设备的屏幕像素高度
    @JavascriptInterface
    public int getDisplayH() {
        return DeviceUtil.getDisplayH(mContext);
    }

    //获取设备的具体屏幕像素宽度
    @JavascriptInterface
    public int getRealDisplayW() {
        // Unlike getDisplayW, this is the full physical screen width, as the comment above states.
        return DeviceUtil.getRealDisplayW(mContext);
    }

    //获取设备的具体屏幕像素高度
    @JavascriptInterface
    public int getRealDisplayH() {
        return DeviceUtil.getRealDisplayH(mContext);
    }

    //获取壁纸的宽度
    @JavascriptInterface
    public int getWallpaperW() {
        // Wallpaper size comes from the WpDisplayUtil singleton for this context, not from the
        // screen size methods above.
        return WpDisplayUtil.getInstance(mContext).getDesiredWidth();
    }

    //获取壁纸的高度
    @JavascriptInterface
    public int getWallpaperH() {
        return WpDisplayUtil.getInstance(mContext).getDesiredHeight();
    }

    //打开搜索页
    @JavascriptInterface
    public boolean openSearch() {
        // Always reports true; a failure to open the page is not reported to the script.
        SearchActivity.launch(mContext);
        return true;
    }

    @JavascriptInterface
    public void ToastClient(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    //获取id
    @JavascriptInterface
    public String getDID() {
        // Device identifier built by DeviceUtil; it does not depend on whether a user is signed
        // in.
        return DeviceUtil.getUniqueID(mContext);

    }

    //获取用户id
    @JavascriptInterface
    public String getUid() {
        // Empty or null when no user is signed in; login relies on the same check to decide
        // whether to open the login page.
        return UserUtil.getInstance().getUid();
    }

    //获取网络类型
    @JavascriptInterface
    public String getNetworkType() {
        return NetUtil.getNetworkType(mContext);
    }

    //是否有网络
    @JavascriptInterface
    public boolean hasConnection() {
        return NetUtil.hasConnection(mContext);
    }

    //是否是wifi网络
    @JavascriptInterface
    public boolean isWifiConnected() {
        return NetUtil.isWifiConnected(mContext);
    }

    //是否是非wifi网络
    @JavascriptInterface
    public boolean isMobileConnected() {
        return NetUtil.isMobileConnected(mContext);
    }

    //分享第二种方式
    @JavascriptInterface
    public boolean shareByType(int shareType, int shareContentType, String title, String msg, String imageURL, String url) {
        // shareType and shareContentType pass through unchecked; the two trailing nulls are the
        // same optional arguments shareURL leaves empty.
        ShareUtil.initShareMenu(mContext, shareType, shareContentType, imageURL, title, msg, url, null, null);
        return true;
    }

    //震动
    @JavascriptInterface
    public boolean vibrate(long milliseconds) {
        // The result of CtxUtil.vibrate is passed back to the script.
        return CtxUtil.vibrate(mContext, milliseconds);
    }

    //是否有放大缩小
    @JavascriptInterface
    public boolean enableZoom(final boolean enable) {
        // Settings must change on the UI thread, so the change is posted to the WebView's queue
        // and the method returns true before it is applied.
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.getSettings().setBuiltInZoomControls(enable);
                    mWebView.getSettings().setSupportZoom(enable);
                }
            });
        }
        return true;
    }

    //回到桌面
    @JavascriptInterface
    public boolean goHome() {
        // Any exception while launching the home screen is logged and turned into false for the
        // script.
        try {
            CtxUtil.launchHome(mContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //登录
    @JavascriptInterface
    public boolean login() {
        // Opens the login page only when a context exists and no uid is stored, with request code
        // 1005; if a user is already signed in it returns false, so false means "no login screen
        // shown", not "login failed".
        if (mContext != null && TextUtils.isEmpty(UserUtil.getInstance().getUid())) {
            UserLoginActivity.launch(mContext, 1005);
            return true;
        }
        return false;
    }

    //获取session
    @JavascriptInterface
    public String getSessionId() {
        // The script always gets a string, "" when there is no context or no session, so it never
        // sees null from here.
        if (mContext == null) {
            return "";
        }
        // The application context is cast to IxdetroApplication, so this call needs that class to
        // be the app's Application.
        IxdetroApplication application = (IxdetroApplication) mContext.getApplicationContext();
        if (!TextUtils.isEmpty(application.getSession())) {
            return application.getSession();
        } else {
            return "";
        }
    }

    //弹出对话框
    @JavascriptInterface
    public boolean showDialog(String title, String msg, String btnDesc) {
        try {
            // The dialog is kept in mDialog so that its button can dismiss it; a second call
            // before the first is closed replaces mDialog, so the first dialog's button then
            // dismisses the newer one.
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
            builder.setMessage(msg);
            builder.setTitle(title);
            builder.setPositiveButton(btnDesc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            });
            mDialog = builder.show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //打开协议
    @JavascriptInterface
    public boolean responseProtocol(String protocol) {
        // A null or empty string is rejected before Uri.parse; any other string is handed to the
        // system as an ACTION_VIEW intent.
        if (TextUtils.isEmpty(protocol)) {
            return false;
        }

        if (mContext != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(protocol));
                // If no activity can handle the URI, the exception is caught below and false is
                // returned.
                mContext.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } catch (Error e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;

    }

    //关闭页面
    @JavascriptInterface
    public boolean closeWindow() {
        // Only a WebActivity host can be closed this way; any other context gives false and stays
        // open.
        if (!(mContext instanceof WebActivity)) {
            return false;
        }
        ((WebActivity) mContext).finish();
        return true;
    }

    /*
    * 打开一个新的webview页面
    * */
    @JavascriptInterface
    public boolean openWebWindow(String url) {
        // Empty URLs are rejected; any other value opens a new WebActivity, with the default bars,
        // without further checks.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        WebActivity.launch(mContext, url);
        return true;
    }

    /*
     * 打开一个新的webview页面
     * */
    @JavascriptInterface
    public boolean openWebWindow(String url, boolean hideBottomBar) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Same as the one-argument version, but it also passes whether the bottom bar is hidden.
        WebActivity.launch(mContext, url,hideBottomBar);
        return true;
    }
    /*
     * 打开一个新的webview页面
     * */
    @JavascriptInterface
    public boolean openWebWindow(String url, boolean hideBottomBar,boolean hideTopbar) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Adds control of the top bar; the flags go to WebActivity.launch unchanged.
        WebActivity.launch(mContext, url,hideBottomBar, hideTopbar);
        return true;
    }

    @JavascriptInterface
    public boolean openLocalPage(int tab) {
        // tab is passed to LocalActivity unchecked; a launch exception makes the result false.
        try {
            LocalActivity.launch(mContext, tab);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean refreshPage() {
        try {
            if (mContext instanceof WebActivity) {
                // A Handler on the context's main looper moves reload onto the UI thread; true
                // means the reload was queued, not that it finished.
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((WebActivity) mContext).reload();
                    }
                });
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean isInstalledApp(String packageName) {
        // The ternary only restates the boolean from CtxUtil.isAppInstalled.
        return CtxUtil.isAppInstalled(mContext, packageName) ? true : false;
    }

    @JavascriptInterface
    public boolean isDownloadedApp(String id) {
        // The id fills the format pattern Const.Dir.AD_APK_PATH, so "downloaded" means only that a
        // file exists at that path; the file is not checked further.
        String apkPath = String.format(Const.Dir.AD_APK_PATH, id);
        File apkFile = new File(apkPath);
        return apkFile.exists() ? true : false;
    }

    @JavascriptInterface
    public boolean openApp(String packageName) {
        // The result of CtxUtil.launchAppFormPackage is returned, so false means the app could not
        // be started.
        return CtxUtil.launchAppFormPackage(mContext, packageName);
    }

    @JavascriptInterface
    public String currentAppsPkg() {
        return CtxUtil.getCurrentAppPackage(mContext);
    }

    @JavascriptInterface
    public String getPackageName() {
        // Returns this app's own package name, or "" when there is no context.
        if (mContext == null) {
            return "";
        }
        return mContext.getPackageName();
    }

    @JavascriptInterface
    public boolean shareWXPYQPic(String url, String title, String desc, String targUrl) {
        // The four image-share methods differ only in the ShareType they pass to
        // ShareUtil.initShareImage.
        ShareUtil.initShareImage(mContext, ShareType.WX_Timeline, url, title, desc, targUrl);
        return true;
    }

    @JavascriptInterface
    public boolean shareWBPic(String url, String title, String desc, String targUrl) {
        ShareUtil.initShareImage(mContext, ShareType.Sina_weibo, url, title, desc, targUrl);
        return true;
    }

    @JavascriptInterface
    public boolean sharePic(String url, String title) {
        // url is used as both the image and the target link, with an empty description, so a
        // one-image share needs only two arguments.
        shareOtherPiC(url, title, "", url);
        return true;
    }

    @JavascriptInterface
    public boolean shareOtherPiC(String url, String title, String desc, String targUrl) {
        ShareUtil.initShareImage(mContext, ShareType.Other, url, title, desc, targUrl);
        return true;
    }

    @JavascriptInterface
    public boolean shareURL(String title, String msg, String imageURL, String url) {
        // The URL is stored through KVManager before the menu opens, so code that later reads the
        // stored share URL sees this one.
        KVManager.putShareURL(url);
        // Opens the full share menu with 3 as the content type, the same argument slot that
        // shareByType fills from the script.
        ShareUtil.initShareMenu(mContext, ShareMenuLayout.SHOW_ALL_SHARE, 3, imageURL, title, msg, url, null, null);
        return true;
    }

    @JavascriptInterface
    public boolean downloadApk(String url, String name, String id) {
        // The three-argument form adds no analytics suffix; see the four-argument downloadApk for
        // the checks and the download itself.
        return downloadApk(url, name, id, null);

    }


    @JavascriptInterface
    public boolean setLivapaper(String url, String liveApkName, String livePkgName, int liveVersionCode, float liveFileSize, int minSdk, String liveres, float adklwpapkSize) {
        //设置动态壁纸
        if (handler != null) {
            //设置动态壁纸
            Bundle bundle = new Bundle();
            // The bundle keys are what the handler's owner reads; minSdk is stored under
            // "liveMinSdk", so renaming a key here breaks the receiver.
            bundle.putString("url", url);
            bundle.putString("liveApkName", liveApkName);
            bundle.putString("livePkgName", livePkgName);
            bundle.putInt("liveVersionCode", liveVersionCode);
            bundle.putFloat("liveFileSize", liveFileSize);
            bundle.putFloat("adklwpapkSize", adklwpapkSize);
            bundle.putInt("liveMinSdk", minSdk);
            bundle.putString("liveres", liveres);


            // Sending a message moves the work off the bridge thread to the handler's looper; true
            // is returned even when handler is null and nothing is sent.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        return true;
    }


    @JavascriptInterface
    public boolean setWallpaper(final String url) {
        //下载壁纸并且设置
        WpDownloadFileTask.DownloadListener downloadListener = new WpDownloadFileTask.DownloadListener() {
            @Override
            public void downloadFinish(final String filePath) {
                // Runs only after the file is on disk, whether it was cached or just downloaded,
                // and sets it as the wallpaper on the task's thread pool.
                WpSetWallpaperTask setWallTask = new WpSetWallpaperTask(mContext, filePath);
                setWallTask.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
            }
        };
        // The no-argument Handler binds to the looper of the calling bridge thread; this local
        // handler hides the handler field.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // downloadHasListener finds or downloads the file and then calls the listener
                // above with its path.
                downloadHasListener(url, downloadListener);
            }
        });
        return true;

    }

    //封装预览大图的方法
    @JavascriptInterface
    public boolean wpHPreview(String id, String wpUrl, String rule) {
        LogUtil.i(this, "id = " + id + " imageurl = " + wpUrl + " rule = " + rule);
        // Missing id or URL still returns true, so the script gets no sign that nothing opened.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(wpUrl)) {
            return true;
        }

        final WpBean bean = new WpBean();
        bean.id = id;
        bean.wp = wpUrl;
        bean.rule = rule;

        String filePath = null;
        // Three places are checked in order before downloading: the saved wallpaper, the standard
        // wallpaper path, then the temporary preview path. The first file found opens the preview
        // at once.
        boolean isExist = WpWallpaperUtil.wpExists(mContext, id);
        if (isExist) {
            String path = WpWallpaperUtil.wpExistsPath(mContext, id);
            bean.filePath = path;
            WpPreviewImgActivity.launch(mContext, bean);
            return true;
        } else {
            filePath = WpWallpaperUtil.getWpPath(mContext, id);
            if (new File(filePath).exists()) {
                bean.filePath = filePath;
                WpPreviewImgActivity.launch(mContext, bean);
                return true;
            } else {
                // If none exists, filePath is left at the temporary preview path, which is where
                // the download below writes.
                filePath = WpWallpaperUtil.getTempWpPreviewPath(mContext, id);
                if (new File(filePath).exists()) {
                    bean.filePath = filePath;
                    WpPreviewImgActivity.launch(mContext, bean);
                    return true;
                } else {

                    // Asks for an image twice the display width and one display height; on a
                    // 1080×1920 screen getWpUrl gets 2160 and 1920.
                    WpDownloadFileTask bigPreviewTask = new WpDownloadFileTask(mContext,
                            bean.getWpUrl(mContext, DeviceUtil.getDisplayW(mContext) * 2,
                                    DeviceUtil.getDisplayH(mContext)), filePath) {
                        private CustomAlertDialog loadDialog;

                        @Override
                        protected void onPreExecute() {
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                            builder.setIsLoadingDialog(true);
                            builder.setMessage(mContext.getResources().getString(R.string.download_img_tip));
                            builder.setCancelable(true);
                            builder.setCancelWithTouchOutside(false);
                            builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling with true asks AsyncTask to interrupt the running
                                    // download before the dialog closes.
                                    cancel(true);
                                    dialog.dismiss();
                                }
                            });
                            loadDialog = builder.show();
                            // The dialog is shown before super.onPreExecute, so it is up before
                            // the download starts.
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (loadDialog != null && loadDialog.isShowing()) {
                                loadDialog.dismiss();
                            }
                            // 下载成功时由下载监听打开预览
                            if (result == null) {
                                if (!NetUtil.isNetworkAvailable(mContext)) {
                                    Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (DeviceUtil.isSDCardMounted()) {
                                        Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void finish(String result) {
                            // Dismisses the loading dialog again from the task's finish hook; the
                            // isShowing check makes a second dismissal harmless.
                            super.finish(result);
                            if (loadDialog != null && loadDialog.isShowing()) {
                                loadDialog.dismiss();
                            }
                        }
                    };
                    // Success does not open the preview in onPostExecute; this listener sets
                    // bean.filePath to the downloaded path and launches the preview.
                    bigPreviewTask.setDownloadListener(new WpDownloadFileTask.DownloadListener() {
                        @Override
                        public void downloadFinish(final String filePath) {
                            bean.filePath = filePath;
                            WpPreviewImgActivity.launch(mContext, bean);
                        }
                    });
                    bigPreviewTask.execute();
                    return true;
                }
            }
        }
    }

    //封装保存图片的方法
    @JavascriptInterface
    public boolean download(final String url) {
        //下载壁纸图片
        Handler handler = new Handler();
        // The same find-or-download path as setWallpaper but with no listener, so the image is
        // only saved and nothing runs afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadHasListener(url, null);
            }
        });
        return true;
    }


    private boolean downloadHasListener(String url, WpDownloadFileTask.DownloadListener downloadListener) {
        // The timestamp is the fallback id when the URL cannot be parsed, for example a null url,
        // whose NullPointerException is caught.
        String imgID = System.currentTimeMillis() + "";
        try {
            // The id is everything after the first "=": "…/img?id=123" gives "123"; with no "=",
            // indexOf returns -1 and the whole URL becomes the id.
            imgID = url.substring(url.indexOf("=") + 1, url.length());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        boolean isExist = WpWallpaperUtil.wpExists(mContext, imgID);
        String filePath = WpWallpaperUtil.wpExistsPath(mContext, imgID);

        // A saved copy counts only if its path is also non-empty; then the success toast is shown
        // and the listener runs at once, on the thread that posted this call.
        if (isExist && !TextUtils.isEmpty(filePath)) {
            ToastUtil.showToast(mContext, R.string.wp_down_succ);
            if (downloadListener != null) {
                downloadListener.downloadFinish(filePath);
            }
            return true;
        }
        // Falls back to the standard wallpaper path; this is also where a new download is written.
        filePath = WpWallpaperUtil.getWpPath(mContext, imgID);
        if (new File(filePath).exists()) {
            ToastUtil.showToast(mContext, R.string.wp_down_succ);
            if (downloadListener != null) {
                downloadListener.downloadFinish(filePath);
            }
            return true;
        } else {
            // Final copies let the anonymous task below record the id and path in the album
            // database.
            final String finalGid = imgID;
            final String finalFilePath = filePath;
            WpDownloadFileTask wpDownTask = new WpDownloadFileTask(mContext,
                    url, filePath) {
                private CustomAlertDialog loadDialog;

                @Override
                protected void onPreExecute() {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                    builder.setIsLoadingDialog(true);
                    builder.setMessage(mContext.getResources().getString(R.string.download_tip));
                    builder.setCancelable(true);
                    builder.setCancelWithTouchOutside(false);
                    builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel(true);
                            dialog.dismiss();
                        }
                    });
                    loadDialog = builder.show();
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    if (result != null) {
                        try {
                            // The download is recorded in the system album database before the
                            // success toast; if that fails, an error toast replaces the success
                            // one.
                            SystemAlbumDb.insertAlbumDb(mContext, finalGid, finalFilePath);
                            Toast.makeText(mContext, R.string.wp_down_succ, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
                        }
                    } else {
                        // Failure toasts are chosen as in wpHPreview: the generic failure toast
                        // when there is no network or the SD card is mounted, and a separate
                        // message when the card is missing.
                        if (!NetUtil.isNetworkAvailable(mContext)) {
                            Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            if (DeviceUtil.isSDCardMounted()) {
                                Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

                @Override
                protected void finish(String result) {
                    super.finish(result);
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                }
            };
            // A null listener is allowed here, which is how download saves without further action.
            wpDownTask.setDownloadListener(downloadListener);
            wpDownTask.execute();
            return true;
        }
    }

    @JavascriptInterface
    public boolean downloadApk(String url, String name, String id, String anaType) {
        // All three of url, name and id are required; if any is empty the method returns false and
        // nothing is downloaded.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            return false;
        }
        final AppBean appBean = new AppBean();
        appBean.id = id;
        appBean.apkURL = url;
        appBean.name = name;
        // anaType is appended without a separator, so "_banner" gives "app_web_installed_banner".
        appBean.installType = "app_web_installed";
        if (!TextUtils.isEmpty(anaType)) {
            appBean.installType += anaType;
        }
        ApkDownUtil.downApkWithNotification(mContext, appBean, true,
                true, new ApkDownUtil.DownloadApkListener() {
                    @Override
                    public void onStartDownload() {
                        // Only start and success are reported to analytics, each with the APK URL;
                        // the other callbacks do nothing.
                        AnalysisUtil.eventHasEventURL("app_web_start_download", appBean.apkURL);
                    }

                    @Override
                    public void onLocalExistInstall() {
                    }

                    @Override
                    public void onDownloadSuccess() {
                        AnalysisUtil.eventHasEventURL("app_web_finish_download", appBean.apkURL);
                    }

                    @Override
                    public void onDownloadStop() {
                    }

                    @Override
                    public void onDownloadError() {

                    }
                });
        // This toast shows as soon as the download is queued, before any listener callback.
        ToastUtil.showToast(mContext, R.string.downloading_wait);
        return true;
    }

    @JavascriptInterface
    public boolean downloadApks(String url, String apkName, String id) {
        // Unlike downloadApk, there is no empty-argument check here, and the install type is
        // fixed.
        final AppBean appBean = new AppBean();
        appBean.id = id;
        appBean.apkURL = url;
        appBean.name = apkName;
        appBean.installType = "app_wall_installed";
        ApkDownUtil.downApkWithNotification(mContext, appBean, true,
                true, new ApkDownUtil.DownloadApkListener() {
                    @Override
                    public void onStartDownload() {
                        // Each event goes both to MobclickAgent and to AnalysisUtil under the same
                        // name.
                        MobclickAgent.onEvent(mContext, "app_wall_start_download");
                        AnalysisUtil.eventHasEventURL("app_wall_start_download", appBean.apkURL);
                    }

                    @Override
                    public void onLocalExistInstall() {
                    }

                    @Override
                    public void onDownloadSuccess() {
                        MobclickAgent.onEvent(mContext, "app_wall_finish_download");
                        AnalysisUtil.eventHasEventURL("app_wall_finish_download", appBean.apkURL);
                    }

                    @Override
                    public void onDownloadStop() {
                    }

                    @Override
                    public void onDownloadError() {

                    }
                });
        ToastUtil.showToast(mContext, R.string.downloading_wait);
        return true;

    }

    /*
    * 积分章节
    * */
    @JavascriptInterface
    public boolean isSupportLocalScore() {
        return true;
    }

    @JavascriptInterface
    public int getLocalScore() {
        try {

            // A negative stored total is reset to 0 and saved before returning, so the script
            // never reads a negative score; -1 only means the read threw.
            int totalScore = SWScoreManager.getLocalScore().totalScore;
            if (totalScore >= 0) {
                return totalScore;
            } else {
                SWScoreManager.getLocalScore().totalScore = 0;
                SWScoreManager.saveLocalScore();
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return -1;
    }

    @JavascriptInterface
    public boolean setLocalScore(int scoreValue) {
        try {
            // Negative input is clamped, so -5 is stored as 0; the new total is saved right away.
            if (scoreValue < 0) {
                scoreValue = 0;
            }
            SWScoreManager.getLocalScore().totalScore = scoreValue;
            SWScoreManager.saveLocalScore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean launchScore() {
        try {
            // Any exception or error while opening the score page makes the result false.
            SWLocalScoreActivity.launch(mContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean launchFeedback() {
        return true;
    }

    @JavascriptInterface
    public boolean launchGDTADWall(final String appid, String posid) {
        return false;
    }

    //--------------------- end -----------------

    private CustomAlertDialog mDialog = null;
}
