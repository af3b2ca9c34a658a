/*
 * Shows a full-screen preview of a portrait wallpaper passed in the launch intent as a serialized
 * bean, and lets the user apply it. onCreate reads the bean, then initImageData tries the bean's
 * local file first, then a cached temp preview file, and otherwise downloads the image into that
 * temp file behind a progress dialog before decoding it. Decoding downsamples the image so it
 * roughly fits 1080x1920. The set-wallpaper button saves or moves the image into the wallpaper
 * path, starts a background task that applies it, and closes the activity. The bean's filePath is
 * shared state that each of these steps reads and rewrites in turn.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.http.RequestHandle;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpSaveWallpaperToDiskTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.Header;

public class PortraitWpPreviewImgActivity extends FragmentActivity {

    /**
     * Used both as the log tag and as the page name passed to the analytics calls.
     */
    private static final String tag = PortraitWpPreviewImgActivity.class.getSimpleName();

    /**
     * Its filePath is rewritten as the image moves from the default wallpaper path to the temp
     * preview file and on to the saved location.
     */
    protected PortraitWpBean mWpBean;
    protected Button mSetWallpaperButton;
    protected CustomAlertDialog mLoadingDialog;
    protected ImageView mImgView;
    protected Bitmap mPreviewBitmap;
    /**
     * Set only by the set-wallpaper button, so that onDestroy keeps the bitmap the save task was
     * given.
     */
    protected boolean isCloseBySetWallpaper = false;
    protected String mLargeImageURL;
    /**
     * Non-null only after a download has started; onDestroy uses it to cancel an unfinished
     * request.
     */
    private RequestHandle mRequestHandle;

    public static final void launch(Context context, PortraitWpBean item){
        Intent intent = new Intent(context, PortraitWpPreviewImgActivity.class);
        Bundle bundle = new Bundle();
        // The extra key "key" must match the one onCreate reads back.
        bundle.putSerializable("key", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why this comes before
        // initLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initLayout();
        Bundle bundle = getIntent().getExtras();
        // With no extras the bean stays null, and initImageData then logs and finishes the
        // activity.
        if (bundle!=null){
            mWpBean = (PortraitWpBean) bundle.getSerializable("key");
        }

        initUI();
        initImageData();

        UmengAnaUtil.portraitWp(this,"portrait_wp_preview");
        if (mWpBean != null) {
            AnalysisUtil.eventPage(this,PortraitWpBean.getMetaInfo().module,tag,mWpBean.id);
        }
    }

    /**
     * Overridable, but any replacement layout must still contain the imag and set_wallpaper views
     * that initUI looks up.
     */
    protected void initLayout() {
        setContentView(R.layout.portrait_wp_img_preview);
    }

    private void initUI(){
        mImgView = (ImageView) findViewById(R.id.imag);
        // Tapping the preview image closes the activity without applying anything.
        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSetWallpaperButton = (Button) findViewById(R.id.set_wallpaper);
        mSetWallpaperButton.setOnClickListener(new MybuttonListener());
    }

    public void initImageData(){
        if (mWpBean == null){
            LogUtil.e(this,"Portrait WpBean is null");
            finish();
            return ;
        }
        // A bean without a path defaults to its permanent portrait wallpaper location, so an image
        // the user already saved is shown without a download.
        if (mWpBean.filePath == null){
            mWpBean.filePath = PortraitWpWallpaperUtil.getPortraitWpPath(this,mWpBean.id);
        }

        if (!loadBitmaoFromFile()){
            loadBitmapFromWeb();
        }
    }

    private void loadBitmapFromWeb(){
        // Trims the temp directory in the background; the file for this bean is excluded so it can
        // still be reused just below.
        checkTempDirFiles(this);

        String tempFileStr = WpWallpaperUtil.getTempWpPreviewPath(this,mWpBean.id);
        final File tempFile = new File(tempFileStr);
        if (tempFile.exists()){
            mWpBean.filePath = tempFileStr;
            // If the cached temp file fails to decode, decodeBitmapFromFile has already deleted
            // it, so the download below starts from scratch.
            if (loadBitmaoFromFile()){
                return ;
            }
        }

        // The URL is chosen for the current display size; a null result means no usable link, so
        // the activity closes.
        mLargeImageURL = mWpBean.getWpUrl(this,DeviceUtil.getDisplayW(this),DeviceUtil.getDisplayH(this));
        LogUtil.i(tag,"previewImgURL: " + mLargeImageURL);
        if (mLargeImageURL== null){
            ToastUtil.showToast(getApplicationContext(),R.string.load_failed);
            finish();
            return;
        }
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setMessage(R.string.preview_image_loading);
        builder.setIsLoadingDialog(true);
        builder.setCancelable(true);
        mLoadingDialog = builder.show();

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler streams the response body straight into tempFile, which becomes the cached
        // preview for the next visit.
        mRequestHandle = client.get(this, mLargeImageURL, new FileAsyncHttpResponseHandler(tempFile) {
            @Override
            public void onFailure(int statusCode,final Header[] headers,final Throwable throwable, final File file) {
                ToastUtil.showToast(getApplicationContext(), R.string.download_failed);
                LogUtil.i(tag, "onFailure file = " + file.getAbsolutePath());
                dismissDialog(mLoadingDialog);
                finish();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Integer division truncates to whole kilobytes, e.g. 524288 of 2097152 bytes
                // shows "512Kb/2048Kb".
                mLoadingDialog.setMessage(getString(R.string.preview_image_loading) + "\n" + bytesWritten / 1024 + "Kb/" + totalSize / 1024 + "Kb");
            }

            @Override
            public void onSuccess(int statusCode,final Header[] headers,final File file) {
                LogUtil.i(tag, "onSuccess file = " + file.getAbsolutePath());

                // Pointing filePath at the temp file is what later lets saveImageToDisk find and
                // move it.
                mWpBean.filePath = file.getAbsolutePath();
                boolean loaded = loadBitmaoFromFile();

                dismissDialog(mLoadingDialog);
                if (!loaded) {
                    ToastUtil.showToast(getApplicationContext(), R.string.load_failed);
                    finish();
                }
            }
        });

    }

    /**
     * Returns true only when a bitmap was decoded and shown; a missing file returns false, so the
     * caller falls back to the temp file or a download.
     */
    private boolean loadBitmaoFromFile(){
        boolean loadResult = false;
        final File file = new File(mWpBean.filePath);
        if (!file.exists()){
            return loadResult;
        }

        try {
            loadResult = decodeBitmapFromFile(loadResult,file);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();

            // retry once after freeing memory
            System.gc();
            // A single retry after an out-of-memory error; a second failure of any Error type is
            // only logged and leaves the result false.
            try {
                loadResult = decodeBitmapFromFile(loadResult,file);
            } catch (Error error1) {
                error1.printStackTrace();
            }
        } catch (Error error) {
            error.printStackTrace();

        }

        return loadResult;
    }

    /**
     * Picks the larger of the width and height ratios against the size limits, so both sides end
     * up near or under them. Example: 3000x4000 gives scaleX 3000/1080 ≈ 2.78 and scaleY 4000/1920
     * ≈ 2.08, so scale is 2.78 and the requested sample size is (int)(1 + 2.78) = 3.
     */
    private boolean decodeBitmapFromFile(boolean loadResult,final File file){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the dimensions without allocating any pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mWpBean.filePath, options);
        int imgW = options.outWidth;
        int imgH = options.outHeight;
        float scaleX = imgW / (float) BITMAP_MAX_W;
        float scaleY = imgH / (float) BITMAP_MAX_H;

        float scale;
        if (scaleY > scaleX) {
            scale = scaleY;
        } else {
            scale = scaleX;
        }
        LogUtil.i(tag, "imgW = " + imgW + " imgH = " + imgH);
        // Images already within the limits are decoded at full size. An unreadable file reports
        // negative dimensions, also lands here, and then decodes to null.
        if (scale > 1){
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = (int) (1 + scale);
            LogUtil.i(tag, "in sample size = " + options1.inSampleSize);
            mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath, options1);
            if (mPreviewBitmap != null) {
                LogUtil.i(tag, "preview bitmap decode imgW = " + mPreviewBitmap.getWidth() + " imgH = " + mPreviewBitmap.getHeight());
            }
        }else{
            mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath);
            if (mPreviewBitmap != null) {
                LogUtil.i(tag, "preview bitmap imgW = " + mPreviewBitmap.getWidth() + " imgH = " + mPreviewBitmap.getHeight());
            }
        }

        // A file that will not decode is deleted, so the next attempt downloads it again instead
        // of failing the same way. The Runnable runs at once on the current thread.
        if (mPreviewBitmap == null){
            new Runnable() {
                @Override
                public void run() {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.run();
            LogUtil.e(this,"bitmap is null will delete file");
            // Callers pass false, so this path reports failure.
            return loadResult;
        }
        mImgView.setImageBitmap(mPreviewBitmap);
        loadResult = true;
        return loadResult;
    }

    /**
     * Null-safe and safe to call when the dialog was never shown or is already dismissed.
     */
    public void dismissDialog(CustomAlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * If the directory is missing it is only created, since there is nothing to trim. Otherwise
     * the other cached previews are sorted oldest first, and when there are more than ten the five
     * oldest are deleted, e.g. 12 files leave 7.
     */
    private void checkTempDirFiles(final Context context) {
        final File tempWpDir = new File(Const.Dir.TEMP_WP_PREVIEW);
        if (tempWpDir.exists()) {
            new AsyncTaskNew<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    File[] files = tempWpDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return !pathname.getAbsolutePath().equals(WpWallpaperUtil.getTempWpPreviewPath(context, mWpBean.id));
                        }
                    });
                    if (files !=null && files.length > 0){
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                if (lhs.lastModified() < rhs.lastModified()){
                                    return -1;
                                }
                                if (lhs.lastModified() > rhs.lastModified()){
                                    return 1;
                                }
                                return 0;
                            }
                        });
                        // too many cached previews: drop the oldest ones
                        if (files.length > 10){
                            for (int i = 0; i < 5; i++){
                                try {
                                    files[i].delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        LogUtil.i(tag,"files length = "+files.length);

                    }
                    return null;
                }
            }.execute();
        } else {
            tempWpDir.mkdirs();
        }
    }




    /**
     * Target size for the preview bitmap; larger images are subsampled in decodeBitmapFromFile.
     */
    private static final int BITMAP_MAX_W = 1080;
    private static final int BITMAP_MAX_H = 1920;
    /**
     * Any view other than the set-wallpaper button just closes the activity.
     */
    class MybuttonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id != R.id.set_wallpaper) {
                finish();
                return ;
            }

            AnalysisUtil.event("wp_preview_set_wallpaper",PortraitWpBean.getMetaInfo().module,tag,mWpBean.id);
            UmengAnaUtil.portraitWp(PortraitWpPreviewImgActivity.this, "portrait_wp_setwp");
            setWallpaper();

            // Set before finish so onDestroy sees it and does not recycle the bitmap handed to
            // WpSaveWallpaperToDiskTask.
            isCloseBySetWallpaper = true;
            finish();

        }
    }

    private void setWallpaper( ){
        // Creates the parent directory of the current path so the save step has somewhere to
        // write.
        File downloadWpFile = new File(mWpBean.filePath).getParentFile();
        if (downloadWpFile != null){
            if (!downloadWpFile.exists()){
                downloadWpFile.mkdirs();
            }
        }

        // Order matters: saving may move the file and rewrite filePath, and setVerticalWallpaper
        // reads that path when it builds its task.
        saveImageToDisk();
        setVerticalWallpaper();
    }

    private void saveImageToDisk(){
        if (mWpBean.isCopyright){
            return ;
        }
        File tempFile = new File(WpWallpaperUtil.getTempWpPreviewPath(this,mWpBean.id));
        // A downloaded preview is moved rather than re-encoded, so the stored file is the original
        // bytes; it is also recorded in the album database, where a failure is only logged.
        if (tempFile.exists()){
            String destPath =PortraitWpWallpaperUtil.getPortraitWpPath(this,mWpBean.id);
            FileUtil.moveFile(tempFile,new File(destPath));
            mWpBean.filePath = destPath;

            try {
                SystemAlbumDb.insertAlbumDb(this, mWpBean.id, destPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ;
        }
        // Without a temp file, the decoded and possibly downsampled bitmap is written to filePath
        // by a background task.
        WpSaveWallpaperToDiskTask task = new WpSaveWallpaperToDiskTask(mWpBean.filePath,mPreviewBitmap);
        task.execute();
    }

    private void setVerticalWallpaper() {
        // Both flags are read before the task starts and used later by its result callback.
        final boolean isPorotrait = WpDisplayUtil.getInstance(this).isVerticalScreen(this);
        final boolean isHuaweiCaptured = WpDisplayUtil.isHuawei();
        WpSetWallpaperTask task = new WpSetWallpaperTask(this,mWpBean.filePath,isHuaweiCaptured){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Toast.makeText(mContext,R.string.set_wallpaper_ing,Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean){
                    String toastStr = getResources().getString(R.string.set_wallpaper_success);
                    // When the screen is not vertical and the device check is false, the standard
                    // success text is replaced by a fixed longer message.
                    boolean supportVerticalScreen =!isPorotrait && !isHuaweiCaptured;
                    if (supportVerticalScreen){
                        toastStr = "竖屏壁纸设置成功，可在系统“桌面壁纸”中手动设置滚屏/竖屏";
                    }
                    ToastUtil.showLongTimeToast(mContext,toastStr);
                }else{
                    ToastUtil.showToast(mContext,R.string.set_wallpaper_failed);
                }
            }
        };
        // Runs on the shared thread-pool executor rather than the default one, so it can run
        // alongside other tasks.
        task.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes explicitly and the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.i(this,"on key(back) down ");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (mRequestHandle != null){
            // Passing true lets an in-progress download be interrupted, so its callbacks do not
            // act on a destroyed activity.
            mRequestHandle.cancel(true);
        }
        if (!isCloseBySetWallpaper){
            if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()){
                mPreviewBitmap.recycle();
            }
        }
        // Dismissing here keeps a loading dialog from staying attached to a window that is being
        // destroyed.
        dismissDialog(mLoadingDialog);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(this,"onRestart");
    }

    /**
     * Lifecycle hooks that only log.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(this,"onResume");
    }
}
