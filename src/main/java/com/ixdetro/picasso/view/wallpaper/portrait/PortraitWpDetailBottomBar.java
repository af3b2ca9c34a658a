/*
 * Runs the bottom bar of a portrait wallpaper detail screen, which lets the user share, download,
 * set the home wallpaper or open a lock-screen preview for the current item. Each click must pass
 * a storage-permission check and, when required, a user-protocol dialog that replays the same
 * click if the user accepts. Download, set-wallpaper, lock-screen and preview actions all go
 * through downloadImage. It either reuses an existing temp file or starts an HTTP download, which
 * the inner FileAsyncHttpResponseHandler completes by calling back through a DownloadListener. The
 * shared flags isDownloading and isOnlyDownloadWp coordinate these paths, and setItem must be
 * called before any click because every action reads mItem.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask.DownloadListener;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.PermissionUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.wallpaper.WpAsyncFileDownloadHandler;
import com.ixdetro.picasso.view.wallpaper.WpLockPreviewActivity;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * Expects children with ids detail_bottom_share_iv, set_wp_btn, set_sl_btn and down_btn in its
 * inflated layout, since initView looks each one up and registers this bar as its click listener.
 */
public class PortraitWpDetailBottomBar extends LinearLayout implements View.OnClickListener {

    private static final String tag = PortraitWpDetailBottomBar.class.getSimpleName();
    private ImageView mShare;
    private Button mSetWP;
    private Button mSetLw;
    private ImageButton mDown;

    /**
     * Null until setItem is called, and every click branch dereferences it.
     */
    private PortraitWpBean mItem;

    private WpLockScreenWallpaper mLockScreenWallpaper;

    public PortraitWpDetailBottomBar(Context context) {
        super(context);
    }

    public PortraitWpDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Optional callback, fired only after a download, set-wallpaper or lock-screen click, only
     * while a user is logged in, and only when the boolean preference keyed by that user's uid is
     * true.
     */
    private OnDownloadClickListener mDownloadClickListener;

    public void setDownloadClickListener(OnDownloadClickListener downloadClickListener) {
        mDownloadClickListener = downloadClickListener;
    }

    /**
     * DownLoadFinishListener
     */
    private DownLoadFinishListener mFinishListener;

    public void setFinishListener(DownLoadFinishListener listener) {
        mFinishListener = listener;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PortraitWpDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation completes, so the lookups and listener wiring
        // happen here rather than in the constructors.
        initView();
    }

    public void setItem(PortraitWpBean item) {
        mItem = item;
        updateData();
    }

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

        /**
         * 锁屏功能适配
         */
        mSetLw.setVisibility(GONE);

    }

    private void updateData() {

    }

    @Override
    public void onClick(final View v) {
        // A false result abandons the click entirely, and nothing here retries it.
        if (!PermissionUtil.requestWriteExternalStorage(v.getContext())) {
            return;
        }
        // On accept, onClick is re-entered with the same view, so the permission check and this
        // protocol check run again before the action. A reject drops the click.
        if((v.getId() == R.id.set_wp_btn || v.getId() == R.id.down_btn
                || v.getId() == R.id.set_sl_btn
                || v.getId() == R.id.detail_bottom_share_iv)
                && AcceptUserProtocol.needShowUserProtocol(v.getContext())) {
            AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                @Override
                public void accept() {
                    LogUtil.i(tag, "accept  ");
                    PortraitWpDetailBottomBar.this.onClick(v);
                }
                @Override
                public void reject() {
                    LogUtil.i(tag,"rejected");
                }
            });
            return;
        }
        boolean isOperatSuccess = false;
        switch (v.getId()) {
            case R.id.detail_bottom_share_iv:
                UmengAnaUtil.portraitWp(getContext(),
                        "portrait_wp_share");
                initShareMenu();
                break;
            case R.id.down_btn:
                AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
                UmengAnaUtil.portraitWp(getContext(),
                        "portrait_wp_down");
                if (mItem.isCopyright) {
                    ToastUtil.showToast(v.getContext(), R.string.copyright_image_canot_download);
                    break;
                }
                // A null listener makes downloadImage reset isOnlyDownloadWp to true, so a
                // completed download shows the success toast.
                downloadImage(null, false);
                isOperatSuccess = true;
                break;
            case R.id.set_wp_btn:
                AnalysisUtil.event(
                        "set_wallpaper_online",
                        mItem.metaInfo().module,
                        AnalysisKey.URL_DETAIL, mItem.id);
                UmengAnaUtil.portraitWp(getContext(),
                        "portrait_wp_setwp");
                setWallpaper();
                isOperatSuccess = true;
                break;
            case R.id.set_sl_btn:
                UmengAnaUtil.portraitWp(getContext(),
                        "portrait_wp_setlw");
                setLockWallpaper();
                isOperatSuccess = true;
        }
        if (isOperatSuccess
                && UserUtil.isLogin()
                && PrefUtil.getBoolean(getContext(),
                UserUtil.getLoginUid(getContext(), ""),
                false)
                && mDownloadClickListener != null) {
            mDownloadClickListener.onDownload(this);
        }
    }

    public interface OnDownloadClickListener {
        void onDownload(View v);
    }

    /**
     * Hands the item's meta info, the item itself and its image URL to the shared web-share flow,
     * along with fixed title and description strings.
     */
    private void initShareMenu() {
        ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem,
                mItem.getImageURL(), "图库宝典", "我在@图库宝典 #发现美图#, 还有海量壁纸等你拿。快来看看，点我点我！");
    }

    /**
     * 下载图片
     */
    private boolean isDownloading = false;
    /**
     * True means a plain user download, so downloadSuccess shows the success toast. Wallpaper and
     * lock-screen flows set it to false before downloading, and it goes back to true after the
     * task, the download finish or a cancel.
     */
    private boolean isOnlyDownloadWp = true;

    /**
     * Has four outcomes. If the image is already recorded, it toasts and never calls the listener.
     * If the temp file is missing, it starts an HTTP download to the temp path when isTemp is
     * true, otherwise to the permanent path. If the temp file exists and isTemp is false, it moves
     * that file to the permanent path. If the temp file exists and isTemp is true, it returns the
     * temp path with no network request.
     */
    public void downloadImage(DownloadListener listener, boolean isTemp) {
        if (listener == null) {
            isOnlyDownloadWp = true;
        }
        String imageID = mItem.id;
        File file = new File(getImageFilePath());
        File tempFile = new File(getTempImageFilePath());
        // Only this branch resets the flag without finishing a download; any waiting listener
        // stays uncalled.
        if(PortraitWpWallpaperUtil.wpExists(getContext(),imageID)){
            ToastUtil.showToast(getContext(), R.string.file_exist);
            isOnlyDownloadWp = true;
        }else if(!tempFile.exists()){
            LogUtil.i(this, "wallpaper url = " + getWallpaperURL());
            // This is the only guard against overlapping requests; a second click while a download
            // runs only shows a wait toast.
            if(isDownloading){
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
                return;
            }
            String filePath;
            if(isTemp){
                filePath = getTempImageFilePath();
            }else{
                filePath = getImageFilePath();
            }

            // The URL is recomputed from the current display size on each call, and the same value
            // goes to the handler for failure reporting.
            HttpClientSingleton.getInstance().get(getContext(), getWallpaperURL(),
                    new FileAsyncHttpResponseHandler(getContext(),
                            new File(filePath), listener, isTemp, getWallpaperURL()));
        }else if(!isTemp){
            // A failed move notifies no listener, so a set-wallpaper or lock-screen flow waiting
            // on it simply stops after the toast.
            if (!tempFile.renameTo(file)) {
                ToastUtil.showToast(getContext(), R.string.wp_down_failed);
                return;
            }
            downloadSuccess(imageID);
            // Set after downloadSuccess, so whatever mFinishListener reads during onFinish still
            // holds the previous filePath.
            mItem.filePath = getImageFilePath();
            if (listener != null) {
                listener.downloadFinish(getImageFilePath());
            }
        } else {
            // The cached temp file is reused and no album record is made, which matches how temp
            // downloads skip downloadSuccess.
            if (listener != null) {
                listener.downloadFinish(getTempImageFilePath());
            }
        }
    }

    /**
     * A database failure only shows an error toast. The finish listener and the success toast
     * still follow.
     */
    private void downloadSuccess(String imageID) {
        Log.d("", "downloadSuccess: ======");
        try {
            SystemAlbumDb.insertAlbumDb(getContext(), imageID, getImageFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
        }
        mFinishListener.onFinish();
        if(isOnlyDownloadWp){
            ToastUtil.showToast(getContext(), R.string.wp_down_succ);
        }
    }

    /**
     * The size passed is the device display, for example 1080 by 1920, and the bean turns it into
     * the URL to fetch.
     */
    private String getWallpaperURL() {
        int w = DeviceUtil.getDisplayW(getContext());
        int h = DeviceUtil.getDisplayH(getContext());
        return mItem.getWpUrl(getContext(), w, h);
    }

    public String getImageFilePath() {
        return PortraitWpWallpaperUtil.getPortraitWpPath(getContext(),mItem.id);
    }
    public String getTempImageFilePath() {
        return WpWallpaperUtil.getTempWpPreviewPath(getContext(),mItem.id);
    }

    /**
     * 设置锁屏
     */
    private void setLockWallpaper() {
        String imgPath;
        if(mItem.isCopyright) {
            imgPath = getTempImageFilePath();
        } else {
            imgPath = getImageFilePath();
        }

        File file = new File(imgPath);
        if (file.exists()) {
            setLockWallpaperForCustom(imgPath);
        } else {
            // Suppresses the plain download toast, because the listener below continues into the
            // preview instead.
            isOnlyDownloadWp = false;
            downloadImage(new DownloadListener() {

                @Override
                public void downloadFinish(String filePath) {
                    setLockWallpaperForCustom(filePath);
                }
            }, mItem.isCopyright);
        }
    }

    /**
     * Stores the chosen path on the item and passes the whole item as a Serializable under key to
     * the preview activity. The intent has no FLAG_ACTIVITY_NEW_TASK, so the view's context must
     * be an Activity.
     */
    private void setLockWallpaperForCustom(String filePath) {
        AnalysisUtil.event("sl_set_custom_click",
                PortraitWpBean.getMetaInfo().module,
                AnalysisKey.URL_DETAIL, mItem.id);

        Intent intent = new Intent(getContext(), PortraitWpLockPreviewActivity.class);
        Bundle bundle = new Bundle();
        mItem.filePath = filePath;
        bundle.putSerializable("key", mItem);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    private void setLockWallapper(String filePath) {
        AnalysisUtil.event("sl_set_click",
                PortraitWpBean.getMetaInfo().module,
                AnalysisKey.URL_DETAIL,  mItem.id);
        if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
            mLockScreenWallpaper.setLockWallaper(filePath);
        } else {
            Intent intent = new Intent(getContext(), WpLockPreviewActivity.class);
            Bundle bundle = new Bundle();
            mItem.filePath = getImageFilePath();
            bundle.putSerializable("key", mItem);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * 设置桌面壁纸
     */
    private void setWallpaper() {
        //拿取壁纸源文件
        LogUtil.i(tag, "setWallpaper");
        String imgPath;
        if(mItem.isCopyright){
            imgPath = getTempImageFilePath();
        }else{
            imgPath = getImageFilePath();
        }
        File file = new File(imgPath);
        if (file.exists()) {
            setWallpaperWithFileExists(imgPath);
        } else {/**处理版权图片*/
            // Cleared so that downloadSuccess does not show the download toast in the middle of
            // setting the wallpaper. The task's onPostExecute sets it back.
            isOnlyDownloadWp = false;
            downloadImage(new DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    // A null path is ignored, so a failed hand-off leaves the wallpaper unchanged
                    // without another message.
                    if (filePath != null) {
                        setWallpaperWithFileExists(filePath);
                    }
                }
            }, mItem.isCopyright);
        }
    }

    private void setGeneralWallpaper() {
        String imgPath = getImageFilePath();
        File file = new File(imgPath);
        if (file.exists()) {
            setWallpaperWithFileExists(imgPath);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    if (filePath != null) {
                        setWallpaperWithFileExists(filePath);
                    }
                }
            }, false);
        }
    }

    /**
     * 执行设置壁纸的功能
     *
     * @param imagePath 即将作为壁纸的图片的路径
     */
    private void setWallpaperWithFileExists(String imagePath) {

        // Both flags are read before the task starts and captured as finals, so the result message
        // reflects the orientation at click time.
        final boolean isPorotrait = WpDisplayUtil.getInstance(getContext()).isVerticalScreen(getContext());
        final boolean isHuawei = WpDisplayUtil.isHuawei();

        // Runs on the task's thread pool executor, so it can run alongside other AsyncTasks
        // instead of queuing behind them on the serial default.
        new WpSetWallpaperTask(getContext(), imagePath, isHuawei) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
            }

            @Override
            protected void onPostExecute(Boolean b) {
                // Restored here because the set-wallpaper path cleared it before any download it
                // triggered.
                isOnlyDownloadWp = true;
                if (b) {
                    String msg = getResources().getString(R.string.set_wallpaper_success);
                    // The extra notice is added only when the screen is not vertical and the
                    // device is not Huawei.
                    if (!isPorotrait && !isHuawei) {//横屏设置不同步
                        msg += ",壁纸模式已切换为竖屏，可在系统“桌面壁纸”中手动设置滚屏/竖屏";
                    }
                    ToastUtil.showLongTimeToast(mContext, msg);
                } else {
                    ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
                }
            }
        }.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 自定义Handler
     */
    private class FileAsyncHttpResponseHandler extends WpAsyncFileDownloadHandler {

        /**
         * Null for plain downloads, which get a toast instead of the progress dialog and receive
         * no callback.
         */
        protected DownloadListener listener;
        /**
         * When true, a successful download skips downloadSuccess, so the file is never recorded in
         * the album database or announced.
         */
        private boolean isTemp = false;
        /**
         * Used only in failure analytics, never to fetch.
         */
        private String downloadUrl;

        public FileAsyncHttpResponseHandler(Context context, File file) {
            super(context, file);
        }

        public FileAsyncHttpResponseHandler(Context context, File file, DownloadListener listener, boolean isTemp) {
            super(context, file);
            this.listener = listener;
            this.isTemp = isTemp;
        }

        public FileAsyncHttpResponseHandler(Context context, File file, DownloadListener listener, boolean isTemp, String downloadUrl) {
            super(context, file);
            this.listener = listener;
            this.isTemp = isTemp;
            this.downloadUrl = downloadUrl;
        }

        public FileAsyncHttpResponseHandler(Context context, String filePath) {
            super(context, filePath);
        }

        @Override
        public void onStart() {
            super.onStart();
            isDownloading = true;
            if (listener != null) {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                builder.setProgress(getContext().getResources().getString(R.string.image_loading), 0);
                builder.setIsProgressDialog(true);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        interruptDownload();
                        ToastUtil.showToast(getContext(), R.string.download_cancel);
                        isDownloading = false;
                        isOnlyDownloadWp = true;
                    }
                });

                checkoutDialogException(builder);
            } else {
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
            }
        }

        /**
         * Shows the dialog once. After an OutOfMemoryError it requests garbage collection, and
         * after either error it tries once more through checkDialogShow.
         */
        private void checkoutDialogException(CustomAlertDialog.Builder builder) {
            try {
                wpDownloadingDialog = builder.show();
            } catch (OutOfMemoryError outMem) {
                outMem.printStackTrace();
                LogUtil.i(this, "start gc");
                System.gc();
                LogUtil.i(this, "start gc end");
                checkDialogShow(builder);
            } catch (InflateException inflate) {
                inflate.printStackTrace();
                checkDialogShow(builder);
            }
        }

        /**
         * Shows the dialog again only if none is showing. Any further Exception or Error falls
         * back to a wait toast plus a crash report, so the download itself continues.
         */
        private void checkDialogShow(CustomAlertDialog.Builder builder) {
            try {
                if (wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()) {
                    wpDownloadingDialog = builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            } catch (Error e) {
                e.printStackTrace();
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            }
        }

        /**
         * Only reports the URL, error number and exception class name. No listener is notified,
         * and an error while reporting is swallowed.
         */
        @Override
        public void onFailure(int errorNo, Header[] headers, Throwable e,
                              File file) {
            super.onFailure(errorNo, headers, e, file);
            try {
                AnalysisUtil.AnalysisHttpException(mContext, "pre_image_timeout", downloadUrl, errorNo, e.getClass().getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            Log.d("------------------", "onSuccess: -=====");
            // The inherited cancel flag stops a cancelled download from reaching the listener or
            // the album.
            if (cancelDownload)
                return;

            String filePath = file.getAbsolutePath();

            // A missing file counts as a failed download, even though the HTTP request succeeded.
            if (!FileUtil.isFileExists(filePath)) {
                ToastUtil.showToast(getContext(), R.string.wp_down_failed);
                analyDownloadFail(statusCode, headers);
                CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
                return;
            }

            // The listener runs before downloadSuccess, so a wallpaper task can start before the
            // album record and finish listener run.
            if (listener != null) {
                listener.downloadFinish(filePath);
            }

            if (!isTemp) {
                downloadSuccess(mItem.id);
            }
        }

        /**
         * Reports only when a Content-Length header is present and not positive. For example, a
         * value of 0 is reported, while 5321 or a missing header reports nothing. A non-numeric
         * value throws and is swallowed.
         */
        private void analyDownloadFail(int statusCode, Header[] headers) {
            try {
                if(headers != null){
                    for(Header header :headers){
                        if(header.getName().equalsIgnoreCase("Content-Length")){
                            if(Integer.parseInt(header.getValue()) > 0){
                                return;
                            }
                            LogUtil.i("WpDetailBottomBar", "content-length = " + header.getValue());
                            AnalysisUtil.eventHasXd("wp_download_failed", Arrays.toString(headers), "", downloadUrl);
                            AnalysisUtil.AnalysisHttpException(mContext, "wp_download_contentlength_error", downloadUrl, statusCode, null);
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

            // The dialog exists only for listener downloads, so it is checked before dismissing.
            if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
                wpDownloadingDialog.dismiss();
            }
            // Clears both flags once the request ends.
            isDownloading = false;
            isOnlyDownloadWp = true;
        }
    }

    /**
     * 强制预览
     */
    public void previewWallpaper(final String imgPath) {
        if( AcceptUserProtocol.needShowUserProtocol(getContext())){
            AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                @Override
                public void accept() {
                    LogUtil.i(tag, "accept");
                    previewWallpaper(imgPath);
                }

                @Override
                public void reject() {
                    LogUtil.i(tag, "reject ");
                }
            });
        }else{
                File file = new File(imgPath);

                if (file.exists()) {// 已经下载过了
                    mItem.filePath = imgPath;
                    Intent intent = new Intent(getContext(), PortraitWpPreviewImgActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key", mItem);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else {// 没有下载过原图
                    downloadImage(new DownloadListener() {
                        @Override
                        public void downloadFinish(String filePath) {
                            File file = new File(filePath);

                            if (file.exists()) {// 已经下载过了
                                // Re-entry runs the protocol check again before opening the
                                // preview with the downloaded path.
                                previewWallpaper(filePath);
                            }
                        }
                    }, true);
                }
        }

    }
}
