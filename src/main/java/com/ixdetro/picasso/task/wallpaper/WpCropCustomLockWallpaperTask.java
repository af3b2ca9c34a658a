/*
 * Crops a bitmap to a lock-screen frame as tall as the display and 0.6 times as wide, overriding
 * both crop steps of WpCropSingleWallpaperTask. The public cropBitmap scales the bitmap with the
 * inherited fitBitmapToWallpaper, converts the touch x into bitmap pixels with scaleFactor, and
 * shifts it left by half the frame's overhang beyond the screen. It then hands the result to the
 * protected cropBitmap, which fits the crop window inside the bitmap. Every failure returns null.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.util.DeviceUtil;

public class WpCropCustomLockWallpaperTask extends WpCropSingleWallpaperTask {
    private static final float ASPECTRATIO = 0.6F;
    public WpCropCustomLockWallpaperTask(Context ctx, Bitmap bitmap, int xcoordate, float scaleFactor) {
        super(ctx, bitmap, xcoordate, scaleFactor);
    }

    /**
     * To cut and zoom picture bitmap
     * 
     * @param context
     *            the activity content
     * @param bitmap
     *            wallpaper bitmap
     * @param scaleFactor
     *            the previous view zoom scale
     * @param xcoordate
     *            the start position need to cut
     * @return the cropped bitmap, or null on failure
     */
    @Override
    public Bitmap cropBitmap(Context context, Bitmap bitmap, float scaleFactor, int xcoordate) {
        int pxHeight = DeviceUtil.getDisplayH(context);
        // On a 1080×1920 display the frame is 1152 wide, so offset is (1152 − 1080) / 2 = 36.
        int pxWidth =  (int)(pxHeight * ASPECTRATIO);
        int offset = (pxWidth - DeviceUtil.getDisplayW(context)) / 2;
        // When the frame is narrower than the screen, no shift is applied.
        if (offset < 0) {
        	offset = 0;
        }
        try {
            bitmap = fitBitmapToWallpaper(bitmap, pxWidth, pxHeight);
            if (bitmap == null) {
                return null;
            }
            int mXCoordate = (int) (xcoordate * scaleFactor);
            bitmap = cropBitmap(bitmap, pxHeight, pxWidth, mXCoordate - offset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    @Override
    protected Bitmap cropBitmap(Bitmap bitmap, int pxHeight, int pxWidth, int startX) {
        Bitmap tempBitmap = null;
        // Slides the window left 5 px at a time until it fits. With width 1200, a frame of 1152
        // and startX 60, the window stops at 45. If the bitmap is narrower than the frame, startX
        // reaches 0 and the width shrinks to the bitmap width.
        while (startX + pxWidth > bitmap.getWidth()) {
            if (startX == 0) {
                try {
                    pxWidth = bitmap.getWidth();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                } catch (Error e) {
                    e.printStackTrace();
                    return null;
                }
            }
            startX = startX - 5;
            if (startX < 0) {
                startX = 0;
            }
        }
        // These clamps keep every createBitmap argument inside the source bounds, since
        // createBitmap throws when x + width or height exceeds the source.
        if (pxHeight > bitmap.getHeight()) {
            pxHeight = bitmap.getHeight();
        }
        if (pxWidth > bitmap.getWidth()) {
            pxWidth = bitmap.getWidth();
        }
        if (startX < 0) {
            startX = 0;
        }
        if (startX + pxWidth > bitmap.getWidth()) {
            pxWidth = bitmap.getWidth();
        }
        if (pxHeight > bitmap.getHeight()) {
            pxHeight = bitmap.getHeight();
        }
        // A recycled bitmap cannot be used as a crop source.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        tempBitmap = Bitmap.createBitmap(bitmap, startX, 0, pxWidth, pxHeight);

        if (tempBitmap == null || bitmap == null) {
            return null;
        }

        return tempBitmap;
    }
}
