/*
 * A bottom bar for a wallpaper detail screen that downloads the current WpBean's image, sets it as
 * the wallpaper, opens a custom lock-screen preview or shares it. Each click first passes a
 * storage-permission check and a user-protocol prompt, then is dispatched by view id. The
 * wallpaper and lock-screen actions reuse an image file already on disk or fetch one through
 * downloadImage, which either completes at once from an existing temp file or starts an HTTP
 * request handled by the inner FileAsyncHttpResponseHandler. The outer view and that handler share
 * isDownloading, which stops a second download from starting, and isOnlyDownloadWp, which decides
 * whether the "download succeeded" toast appears. setItem must be called before any click, because
 * every action reads mItem.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadBytesTask;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperWithBytesTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.PermissionUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * Inflated from a layout that must contain the share, set-wallpaper, set-lock-screen and download
 * child ids, because initView looks them up and attaches this view as their click listener.
 */
public class WpDetailBottomBar extends LinearLayout implements View.OnClickListener {
    private static final String tag = WpDetailBottomBar.class.getSimpleName();

    private ImageButton mDown;
    private Button mSetWP;
    private Button mSetLw;
    private ImageView mShare;
    /**
     * The wallpaper being shown; its id keys both the permanent and the temp file path, and its
     * filePath field is overwritten with whatever file is handed to a preview activity.
     */
    private WpBean mItem;
    private OnDownloadClickListener mDownloadClickListener;
    /**
     * Called from downloadSuccess with no null check, so it must be set before any non-temp
     * download completes.
     */
    private DownLoadFinishListener mDownloadFinishListener;
    private WpLockScreenWallpaper mLockScreenWallpaper;

    /**
     * True from the handler's onStart until its onFinish or a dialog cancel; while set,
     * downloadImage only shows a "please wait" toast.
     */
    private boolean isDownloading = false;
    /**
     * Set to false by the set-wallpaper and lock-screen flows so their download does not also show
     * the plain download-success toast; a null listener in downloadImage or a finished
     * WpSetWallpaperTask sets it back to true.
     */
    private boolean isOnlyDownloadWp = true;


    public WpDetailBottomBar(Context context) {
        super(context);
    }

    public WpDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WpDetailBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDownloadClickListener(OnDownloadClickListener downloadClickListener) {
        this.mDownloadClickListener = downloadClickListener;
    }

    public void setFinishListener(DownLoadFinishListener mFinishListener) {
        this.mDownloadFinishListener = mFinishListener;
    }

    /**
     * The child views exist only after inflation, so the lookups in initView have to run here and
     * not in a constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        LogUtil.i(tag, "onFinishInflate");
    }

    /**
     * Replaces the item that later clicks act on; the paths, URL and analytics ids are all read
     * from it at click time.
     */
    public void setItem(WpBean item) {
        this.mItem = item;
        updateData();
    }

    /**
     * Binds the four buttons to onClick and creates the lock-screen helper; the lock-screen button
     * starts out hidden.
     */
    private void initView() {
        mShare = (ImageView) findViewById(R.id.detail_bottom_share_iv);
        mSetWP = (Button) findViewById(R.id.set_wp_btn);
        mSetLw = (Button) findViewById(R.id.set_sl_btn);
        mDown = (ImageButton) findViewById(R.id.down_btn);
        mShare.setOnClickListener(this);
        mSetWP.setOnClickListener(this);
        mSetLw.setOnClickListener(this);
        mDown.setOnClickListener(this);


        mLockScreenWallpaper = new WpLockScreenWallpaper(getContext());
        mSetLw.setVisibility(View.GONE);
    }

    private void updateData() {
    }


    /**
     * The view is final so the protocol callback can replay this same click after the user
     * accepts.
     */
    @Override
    public void onClick(final View v) {
        // When the write-storage check fails, the click is dropped entirely and nothing below
        // runs.
        if (!PermissionUtil.requestWriteExternalStorage(v.getContext())) {
            return;
        }
        LogUtil.i(tag, "onClick v = " + v);

        if (v.getId() == R.id.set_wp_btn
                || v.getId() == R.id.down_btn
                || v.getId() == R.id.set_sl_btn
                || v.getId() == R.id.detail_bottom_share_iv) {
            // Until the user protocol has been accepted, the click is held: accept calls onClick
            // again with the same view, which repeats both checks, and reject discards it.
            if (AcceptUserProtocol.needShowUserProtocol(v.getContext())) {
                AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                    @Override
                    public void accept() {
                        LogUtil.i(tag, "accept ");
                        WpDetailBottomBar.this.onClick(v);
                    }

                    @Override
                    public void reject() {
                        LogUtil.i(tag, "rejected");
                    }

                });

                return;
            }
        }
        // Marks actions that count toward the onDownload callback below; share does not.
        boolean shouldFav = false;
        switch (v.getId()) {
            case R.id.set_wp_btn:
                AnalysisUtil.event("set_wallpaper_online", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
                setWallpaper();
                shouldFav = true;

                break;
            case R.id.set_sl_btn:
                UmengAnaUtil.horizontalWp(getContext(), "horizontal_wp_setlw");
                setLockWallpaper();
                shouldFav = true;

                break;
            case R.id.down_btn:
                AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
                UmengAnaUtil.horizontalWp(getContext(), "horizontal_wp_down");
                if (!mItem.isCopyright) {
                    isOnlyDownloadWp = true;
                    // A null listener means no progress dialog, only a toast, and the file goes to
                    // the permanent path.
                    downloadImage(null, false);
                    shouldFav = true;
                } else {
                    ToastUtil.showToast(v.getContext(), R.string.copyright_image_canot_download);
                }
                break;
            case R.id.detail_bottom_share_iv:
                UmengAnaUtil.horizontalWp(getContext(), "horizontal_wp_share");
                initShareMenu();
                break;
        }

        if (shouldFav) {
            // The callback fires only when a user is logged in, the boolean preference stored
            // under that user's uid is true, and a listener is registered.
            if (UserUtil.isLogin() && PrefUtil.getBoolean(getContext(), UserUtil.getLoginUid(getContext(), ""), false) && mDownloadClickListener != null) {
                mDownloadClickListener.onDownload(this);
            }
        }
    }

    private void initShareMenu() {
        // Shares a web page built from the item's meta info and image URL, with a fixed title and
        // share text.
        ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.getImageURL(), "图库宝典", "我在@图库宝典 #发现美图#, 还有海量壁纸等你拿。快来看看，点我点我！");
    }

    /**
     * 下载图片
     */
    public void downloadImage(final WpDownloadFileTask.DownloadListener listener, boolean isTemp) {
        // A null listener means a plain download, so the success toast is re-enabled.
        if (listener == null) {
            isOnlyDownloadWp = true;
        }
        final String imageID = mItem.id;
        File downloadFile = new File(getImageFilePath());
        File tempFile = new File(getTempImageFilePath());
        // There are four outcomes: the wallpaper already exists (toast only, listener not called);
        // no temp file (start an HTTP download); a temp file and a permanent download wanted
        // (rename it); or a temp file and a temp download wanted (report the temp path at once).
        if (WpWallpaperUtil.wpExists(getContext(), imageID)) {
            ToastUtil.showToast(getContext(), R.string.file_exist);
        } else if (!tempFile.exists()) {
            LogUtil.i(this, "wallpaper url = " + getWallpaperURL());
            // Guards against parallel downloads into the same file; the flag is cleared by the
            // handler's onFinish or by its cancel button.
            if (isDownloading) {
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
            } else {
                String path;
                if(isTemp) {
                    path = getTempImageFilePath();
                }else{
                    path = getImageFilePath();
                }
                // The URL is passed a second time so the handler can include it in failure
                // analytics.
                HttpClientSingleton.getInstance().get(getContext(), getWallpaperURL(), new FileAsyncHttpResponseHandler(getContext(), new File(path),
                        listener, isTemp, getWallpaperURL()));
            }
        } else if (!isTemp) {
            // Reuses the previewed temp file instead of downloading again; if the rename fails,
            // the user sees a failure toast and the listener is never called.
            if (!tempFile.renameTo(downloadFile)) {
                ToastUtil.showToast(getContext(), R.string.wp_down_failed);
                return;
            }
            // Records the file in the album database and notifies the finish listener before
            // mItem.filePath is updated and the caller's listener runs.
            downloadSuccess(imageID);
            mItem.filePath=getImageFilePath();
            if (listener != null) {
                listener.downloadFinish(getImageFilePath());
            }
        } else {
            if(listener != null){
                listener.downloadFinish(getTempImageFilePath());
            }
        }
    }

    /**
     * A database insert failure only shows an error toast; the finish listener and the success
     * toast still run afterwards.
     */
    private void downloadSuccess(final String imageID) {
        try {
            SystemAlbumDb.insertAlbumDb(getContext(), imageID, getImageFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
        }
        mDownloadFinishListener.onFinish();
        if (isOnlyDownloadWp) {
            ToastUtil.showToast(getContext(), R.string.wp_down_succ);
        }
    }

    /**
     * Requests twice the display width at full display height, e.g. a 1080×1920 screen asks for
     * 2160×1920.
     */
    private String getWallpaperURL() {
        return mItem.getWpUrl(getContext(), DeviceUtil.getDisplayW(getContext()) * 2, DeviceUtil.getDisplayH(getContext()));
    }

    /**
     * Streams the wallpaper to a given file and bridges the HTTP callbacks back to the bar: it
     * shows progress, reports failures and hands the finished path to the listener and to
     * downloadSuccess.
     */
    private class FileAsyncHttpResponseHandler extends WpAsyncFileDownloadHandler {
        /**
         * Optional; when non-null, onStart shows a progress dialog and onSuccess passes it the
         * downloaded path.
         */
        protected WpDownloadFileTask.DownloadListener listener;
        /**
         * When true, the file is a preview copy, so onSuccess skips downloadSuccess and no album
         * record is written.
         */
        private boolean isTemp = false;
        /**
         * Used only in analytics events; it stays null for the constructors that do not take it.
         */
        private String downloadUrl;

        /**
         * Leaves the listener null and isTemp false, so a download through it behaves like a plain
         * permanent download.
         */
        public FileAsyncHttpResponseHandler(Context context, File file) {
            super(context, file);
        }

        public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener, boolean isTemp) {
            super(context, file);
            this.listener = listener;
            this.isTemp = isTemp;
        }

        public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener, boolean isTemp, String downUrl) {
            super(context, file);
            this.listener = listener;
            this.isTemp = isTemp;
            this.downloadUrl = downUrl;
        }

        /**
         * Same defaults as the two-argument File constructor, with the target given as a file
         * name.
         */
        public FileAsyncHttpResponseHandler(Context context, String fileName) {
            super(context, fileName);
        }

        @Override
        public void onStart() {
            super.onStart();
            isDownloading = true;
            if (listener != null) {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(WpDetailBottomBar.this.getContext());
                builder.setProgress(WpDetailBottomBar.this.getContext().getResources().getString(R.string.image_loading), 0);
                builder.setIsProgressDialog(true);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                interruptDownload();
                                ToastUtil.showToast(WpDetailBottomBar.this.getContext(), R.string.download_cancel);
                                isDownloading = false;
                            }
                        });
                checkoutDialogException(builder);
            } else {
                ToastUtil.showToast(WpDetailBottomBar.this.getContext(), R.string.downloading_wait);
            }
        }

        /**
         * Shows the dialog. On OutOfMemoryError it requests garbage collection and tries once
         * more; on InflateException it retries at once. Both retries go through checkDialogShow.
         */
        private void checkoutDialogException(CustomAlertDialog.Builder builder) {
            try {
                wpDownloadingDialog = builder.show();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                LogUtil.i(this, "start gc");
                System.gc();
                LogUtil.i(this, "start gc end");
                checkDialogShow(builder);
            } catch (InflateException e) {
                e.printStackTrace();
                checkDialogShow(builder);
            }
        }

        /**
         * Shows the dialog only if none is already showing. If this second attempt throws
         * anything, the user gets a "please wait" toast and the throwable is sent to Crashlytics;
         * the download itself carries on.
         */
        private void checkDialogShow(CustomAlertDialog.Builder builder) {
            try {
                if (wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()) {
                    wpDownloadingDialog = builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(WpDetailBottomBar.this.getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            } catch (Error e) {
                e.printStackTrace();
                ToastUtil.showToast(WpDetailBottomBar.this.getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            super.onFailure(statusCode, headers, throwable, file);
            try {
                AnalysisUtil.AnalysisHttpException(mContext, "pre_image_timeout", downloadUrl, statusCode, throwable.getClass().getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            if (!cancelDownload) {
                String path = file.getAbsolutePath();
                if (FileUtil.isFileExists(path)) {
                    if (listener != null) {
                        listener.downloadFinish(path);
                    }
                    if (!isTemp) {
                        downloadSuccess(mItem.id);
                    }
                } else {
                    ToastUtil.showToast(WpDetailBottomBar.this.getContext(), R.string.wp_down_failed);
                    // The missing file is reported both to analytics, through the Content-Length
                    // check, and to Crashlytics.
                    analyDownloadFail(statusCode, headers);
                    CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
                }
            }
        }

        /**
         * Looks only at the first Content-Length header and reports only a value of zero or less.
         * For example, "0" sends both analytics events, "52341" sends nothing, and a non-numeric
         * value is caught and ignored.
         */
        private void analyDownloadFail(int statusCode, Header[] headers) {
            int length = 0;
            try {
                if (headers != null) {
                    for (Header temp : headers) {
                        if (temp.getName().equalsIgnoreCase("Content-Length")) {
                            length = Integer.parseInt(temp.getValue());
                            if (length <= 0) {
                                LogUtil.i("WpDetailBottomBar", "content-length = " + temp.getValue());
                                AnalysisUtil.eventHasXd("wp_download_failed", Arrays.toString(headers), "", downloadUrl);
                                AnalysisUtil.AnalysisHttpException(mContext, "wp_download_contentlength_error", downloadUrl, statusCode, null);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
                wpDownloadingDialog.dismiss();
            }
            isDownloading = false;
        }
    }

    /**
     * The permanent wallpaper location for the current item id.
     */
    public String getImageFilePath() {
        return WpWallpaperUtil.getWpPath(getContext(), mItem.id);
    }

    /**
     * The preview copy location for the same id; downloadImage moves it to the permanent path when
     * a permanent copy is requested.
     */
    public String getTempImageFilePath() {
        return WpWallpaperUtil.getTempWpPreviewPath(getContext(), mItem.id);
    }

    private void setLockWallpaper() {
        String filePath;
        if (mItem.isCopyright) {
            filePath = getTempImageFilePath();
        } else {
            filePath = getImageFilePath();
        }
        File file = new File(filePath);
        if (file.exists()) {
            setLockWallpaperForCustom(filePath);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    setLockWallpaperForCustom(filePath);
                }
            }, mItem.isCopyright);
        }

    }

    /**
     * The path is stored in mItem because the preview activity receives the whole serialized item
     * under "key", not a separate path extra.
     */
    private void setLockWallpaperForCustom(String filePath) {
        AnalysisUtil.event("sl_set_custom_click", WpBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
        Intent intent = new Intent(getContext(), WpCustomLockPreviewActivity.class);
        Bundle data = new Bundle();
        mItem.filePath = filePath;
        data.putSerializable("key", mItem);
        intent.putExtras(data);
        getContext().startActivity(intent);
    }

    private void setLockWallapper(String path) {
        AnalysisUtil.event("sl_set_click", WpBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
        if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
            mLockScreenWallpaper.setLockWallaper(path);
        } else {
            Intent intent = new Intent(getContext(), WpLockPreviewActivity.class);
            Bundle data = new Bundle();
            mItem.filePath = getImageFilePath();
            data.putSerializable("key", mItem);
            intent.putExtras(data);
            getContext().startActivity(intent);
        }
    }

    /**
     * 设置壁纸
     */
    private void setWallpaper() {
        // The path is chosen the same way as for the lock screen. After a download, a null path is
        // ignored so no wallpaper task starts without a file.
        String filePath;
        if (mItem.isCopyright) {
            filePath = getTempImageFilePath();
        } else {
            filePath = getImageFilePath();
        }
        File file = new File(filePath);
        if (file.exists()) {
            setWallpaperWithFileExists(filePath);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    if (filePath != null) {
                        setWallpaperWithFileExists(filePath);
                    }
                }
            }, mItem.isCopyright);
        }

    }

    private void setGeneralWallpaper() {
        String filePath = getImageFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            setWallpaperWithFileExists(filePath);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    if (filePath != null) {
                        setWallpaperWithFileExists(filePath);
                    }
                }
            }, false);
        }
    }


    private void setCopyrightWallpaper(String filePath) {
        if (!setVerticalWallpaper(filePath)) {
            isOnlyDownloadWp = false;

            WpDownloadBytesTask task = new WpDownloadBytesTask(getContext(), mItem.getWpUrl(getContext(), DeviceUtil.getDisplayW(getContext()) * 2, DeviceUtil.getDisplayH(getContext()))) {
                private CustomAlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                    builder.setIsLoadingDialog(true);
                    builder.setMessage(R.string.image_loading);
                    builder.setCancelable(true);
                    builder.setCancelWithTouchOutside(false);
                    builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel(true);
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.show();
                }

                @Override
                protected void finish(byte[] imageBytes) {
                    super.finish(imageBytes);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    } else {
                        if (!NetUtil.isNetworkAvailable(mContext)) {
                            Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                        }
                        if (!DeviceUtil.isSDCardMounted()) {
                            Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            task.setDownloadListener(new WpDownloadBytesTask.DownloadListener() {

                @Override
                public void downloadFinish(byte[] imageBytes) {
                    if (imageBytes != null && imageBytes.length > 0) {
                        WpSetWallpaperWithBytesTask task = new WpSetWallpaperWithBytesTask(getContext(), imageBytes);
                        task.execute();
                    }
                }
            });

            task.execute();
        }
    }

    /**
     * 检测设置竖屏壁纸
     */
    private void setWallpaperWithFileExists(String filePath) {
        // In vertical-wallpaper mode the crop activity takes over. Otherwise WpSetWallpaperTask
        // runs on the thread-pool executor, with a toast before it starts.
        if (!setVerticalWallpaper(filePath)) {
            UmengAnaUtil.horizontalWp(getContext(), "horizontal_wp_setwp");
            new WpSetWallpaperTask(getContext(), filePath) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // Restores the default so a later plain download shows its success toast
                    // again.
                    isOnlyDownloadWp = true;
                    super.onPostExecute(aBoolean);
                }
            }.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);

        }
    }


    /**
     * Returns true when it has handled the request by opening the crop/preview activity with the
     * item and path; false tells the caller to set the wallpaper directly.
     */
    private boolean setVerticalWallpaper(String filePath) {
        if (!WpDisplayUtil.getInstance(getContext()).isVerticalWallpaper(getContext())) {
            return false;
        } else {
            LogUtil.i(this, "mActivity = " + getContext());
            ToastUtil.showToast(getContext(), "当前为竖屏壁纸模式，请剪裁图片然后设置");
            Intent intent = new Intent(getContext(), WpPreviewImgActivity.class);
            Bundle data = new Bundle();
            mItem.filePath = filePath;
            data.putSerializable("key", mItem);
            intent.putExtras(data);
            getContext().startActivity(intent);
        }
        return true;
    }


    /**
     * Uses the same protocol gate as onClick, replaying this call after the user accepts.
     */
    public void previewWallpaper(final String filePath) {
        if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
            AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                @Override
                public void accept() {
                    LogUtil.i(tag, "accept ");
                    previewWallpaper(filePath);
                }

                @Override
                public void reject() {
                    LogUtil.i(tag, "rejected");
                }

            });

            return;
        }
        File file = new File(filePath);
        // An existing file opens the preview at once; otherwise it is downloaded as a temp file
        // and this method runs again with the resulting path, which then exists.
        if (file.exists()) {
            mItem.filePath = filePath;
            Intent intent = new Intent(getContext(), WpPreviewImgActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("key", mItem);
            intent.putExtras(data);
            getContext().startActivity(intent);
        } else {
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePathArg) {
                    File filearg = new File(filePathArg);
                    if (filearg.exists()) {
                        previewWallpaper(filePathArg);
                    }
                }
            }, true);
        }
    }

    public interface OnDownloadClickListener {
        void onDownload(View view);
    }
}
