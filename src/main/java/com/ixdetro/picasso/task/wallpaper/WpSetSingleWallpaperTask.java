/*
 * Sets a wallpaper directly from a bitmap in the background. The bitmap is first scaled and
 * cropped to the screen at an x offset, and is optionally centered on a black canvas sized to the
 * wallpaper. The inherited onPostExecute shows the success or failure toast.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

public class WpSetSingleWallpaperTask extends WpSetWallpaperTask {

    private Bitmap mBitmap;
    private boolean mNeedBg;

    private int mXcoordate;
    private float mScale;

    public WpSetSingleWallpaperTask(Context context, Bitmap bitmap, String filePath, boolean needBg, int xcoordate, float scale) {
        super(context, filePath);
        mBitmap = bitmap;
        mNeedBg = needBg;
        mXcoordate = xcoordate;
        mScale = scale;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // A null input or a failed crop yields false before any wallpaper call.
        if (mBitmap == null) return false;
        mBitmap = cropBitmap(mContext, mBitmap, mScale, mXcoordate);

        if (mBitmap == null) return false;

        // If adding the background throws, the assignment never happens, so the cropped bitmap is
        // used as it is.
        if (mNeedBg) {
            try {
                mBitmap = addBlackBackground(mContext, mBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                if (e instanceof OutOfMemoryError) {
                    System.gc();
                }
                e.printStackTrace();
            }
        }

        if (mBitmap != null) {
            return WpWallpaperUtil.setWallpaper(mContext, mBitmap);
        } else {
            LogUtil.e(this, "wallpaper is null");
            return false;
        }
    }


    @SuppressWarnings("deprecation")
    public Bitmap cropBitmap(Context mContext, Bitmap mBitmap, float scale, int a_x) {
        //此处得到手机屏幕的宽和高
        int desired_w = DeviceUtil.getDisplayW(mContext);
        int desired_h = DeviceUtil.getDisplayH(mContext);

        Bitmap dest = null;
        try {
            //适配完成 如果如果图片的宽高满足手机屏幕则不需要进行这一步操作
            dest = fitBitmapToWallpaper(mBitmap, desired_w, desired_h);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        if (dest == null) {
            return null;
        }

        //计算出x的位置
        int offset = (int) (a_x * scale);
        while (offset + desired_w > dest.getWidth()) {
            if (offset == 0) {
                desired_w = dest.getWidth();
            }
            offset -= 5;
            if (offset < 0) {
                offset = 0;
            }
        }
        if (desired_h > dest.getHeight()) {
            desired_h = dest.getHeight();
        }
        if (desired_w > dest.getWidth()) {
            desired_w = dest.getWidth();
        }
        // A recycled scaled bitmap cannot be cut, so null is returned before createBitmap is
        // called.
        if (dest.isRecycled()) {
            return null;
        }
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(dest, offset, 0, desired_w, desired_h);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
            e.printStackTrace();
        }
        if (newBitmap != null && dest != null) {
            if (newBitmap.isRecycled()) {
                return null;
            }
            // The scaled intermediate is freed only when it is a different object from the crop,
            // because createBitmap may return its source.
            if (newBitmap != dest && !dest.isRecycled()) {
                dest.recycle();
            }
            return newBitmap;
        } else {
            return null;
        }

    }

    /**
     * Centers the bitmap on a wallpaper-sized canvas. When ARGB_8888 allocation runs out of
     * memory, it waits 200 ms after a GC request and falls back to RGB_565, and a second failure
     * propagates to doInBackground.
     */
    public Bitmap addBlackBackground(Context context, Bitmap bmp) {
        int wallpaperW = WpDisplayUtil.getInstance(context).getWallpaperWidth();
        int wallpaperH = WpDisplayUtil.getInstance(context).getWallpaperHeight();

        Bitmap background = null;
        try {
            background = Bitmap.createBitmap(wallpaperW, wallpaperH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            background = Bitmap.createBitmap(wallpaperW, wallpaperH, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(background);
        // A default Paint fills with opaque black, which produces the black border.
        canvas.drawRect(new Rect(0, 0, wallpaperW, wallpaperH), new Paint());
        // For example, a 1080x1920 bitmap on a 2160x1920 wallpaper gives left 540 and top 0. A
        // bitmap larger than the wallpaper gets negative offsets, so its edges are cut.
        int left = (wallpaperW - bmp.getWidth()) / 2;
        int top = (wallpaperH - bmp.getHeight()) / 2;
        canvas.drawBitmap(bmp, left, top, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return background;

    }

}
