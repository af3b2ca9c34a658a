/*
 * Sets the system wallpaper from a file path in the background and shows a success or failure
 * toast. A flag selects the Huawei portrait path in WpWallpaperUtil. Subclasses reuse the context,
 * the toast handling and fitBitmapToWallpaper.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

public class WpSetWallpaperTask extends AsyncTask<Void, Void, Boolean> {

    protected Context mContext;
    protected String mFilePath;
    /**
     * When true, doInBackground calls setHuaweiWallpaper instead of the regular setWallpaper.
     */
    protected boolean mIsHuaweiPortrait;

    public WpSetWallpaperTask(Context context, String filePath) {
        this(context, filePath, false);
    }

    public WpSetWallpaperTask(Context context, String filePath, boolean isHuaweiPortrait) {
        mContext = context;
        mFilePath = filePath;
        mIsHuaweiPortrait = isHuaweiPortrait;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected Boolean doInBackground(Void... params) {
        if (mIsHuaweiPortrait) {
            return WpWallpaperUtil.setHuaweiWallpaper(mContext, mFilePath);
        } else {
            return WpWallpaperUtil.setWallpaper(mContext, mFilePath);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The boolean from doInBackground chooses which of the two string resources is toasted.
        if (aBoolean) {
            ToastUtil.showToast(mContext, R.string.set_wallpaper_success);
        } else {
            ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
        }
    }

    /**
     * Scales by the smaller of the width and height ratios so both screen dimensions are covered.
     * For example, 2160x1920 on 1080x1920 gives ratios 2 and 1, so the image is returned
     * unchanged. There is no null check here, so a null bitmap throws, and the subclass caller
     * catches that.
     */
    protected Bitmap fitBitmapToWallpaper(Bitmap bitmap, int desired_w, int desired_h) {
        float scale_h = bitmap.getHeight() / (float) desired_h;
        float scale_w = bitmap.getWidth() / (float) desired_w;
        float scale = 0f;
        //原始图片比例大于手机比例，则取小的比例
        if (scale_w > scale_h) {
            scale = scale_h;
        } else {
            scale = scale_w;
        }
        LogUtil.i(this, "fitBitmapToWallpaper scale = " + scale);
        //图片对应手机像素，不需要放大，缩小
        if (scale == 1.0f) {
            return bitmap;
        }

        LogUtil.i(this, "fitBitmapToWallpaper scale = " + scale);
        return ImgUtil.getScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
    }


}
