/*
 * Center-crops the image Glide loads to the aspect ratio of the requested size. It then paints the
 * crop through a BitmapShader onto an ARGB_8888 bitmap taken from the pool, shaped as a circle
 * with a thin light gray ring or as a rounded rectangle. transform hands off to onTransform, which
 * runs getCropBitmap (sized by getCropSize), then createResultBitmap, then onDraw, in that order.
 * mType and mRadius are fixed at construction and choose the shape and its corner radius.
 */
package com.ixdetro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideTransform extends BitmapTransformation {
    private Context mContext;
    private int mType;
    public static final int CIRCLE = 0;
    public static final int ROUND = 1;
    /**
     * Corner radius in dp, converted with DeviceUtil.dip2px in onDraw; the first two constructors
     * keep this default of 5.
     */
    private int mRadius = 5;

    /**
     * mType stays 0 here, so this constructor yields the CIRCLE shape.
     */
    public GlideTransform(Context context) {
        super(context);
        mContext = context;
    }

    public GlideTransform(Context context, int type) {
        super(context);
        mContext = context;
        mType = type;

    }

    public GlideTransform(Context context,int type,int radius) {
        super(context);
        mContext = context;
        mType = type;
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return onTransform(pool, toTransform, outWidth, outHeight);

    }

    private Bitmap onTransform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        if (toTransform == null) {
            return null;
        }
        //生成用于合成的bitmap
        Bitmap shaderBitmap = getCropBitmap(toTransform, outWidth, outHeight);
        //生成目标bitmap
        Bitmap baseBitmap = createResultBitmap(pool, shaderBitmap.getWidth(), shaderBitmap.getHeight());

        //合成两张bitmap
        Bitmap resultBitmap = onDraw(shaderBitmap, baseBitmap);
        if (resultBitmap != null) {
            return resultBitmap;
        } else {
            return toTransform;
        }
    }


    /**
     * 根据type将用于合成的bitmap投影到目标bitmap上
     *
     * @param shaderBitmap
     * @param baseBitmap
     * @return
     */
    private Bitmap onDraw(Bitmap shaderBitmap, Bitmap baseBitmap) {

        // Drawing goes into baseBitmap, while the paint samples shaderBitmap; CLAMP only matters
        // if a shape reaches past the crop's edges.
        Canvas canvas = new Canvas(baseBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(shaderBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        switch (mType) {
            case CIRCLE:
                // Center and radius both come from the width alone, so a 100x100 crop gives center
                // (50,50) and radius 50.
                float cx = shaderBitmap.getWidth() / 2.0f;
                Paint paintCricle = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintCricle.setColor(Color.LTGRAY);
                // A light gray disk goes down first, and the image circle one pixel smaller covers
                // it, leaving a one-pixel gray ring.
                canvas.drawCircle(cx, cx, cx, paintCricle);
                canvas.drawCircle(cx, cx, cx - 1, paint);
                return baseBitmap;
            case ROUND:
                canvas.drawRoundRect(new RectF(0, 0, shaderBitmap.getWidth(), shaderBitmap.getHeight()), DeviceUtil.dip2px(mContext, mRadius), DeviceUtil.dip2px(mContext, mRadius), paint);
                return baseBitmap;
        }
        // Any other mType returns the crop unshaped, and the pooled baseBitmap is not used.
        return shaderBitmap;
    }


    private Bitmap createResultBitmap(BitmapPool pool, int width, int height) {
        // A pooled bitmap of the exact size is reused when one exists; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return result;
    }


    /**
     * 裁剪bitmap
     *
     * @param source
     * @param targetWidth
     * @param targetHeight
     * @return
     */
    private Bitmap getCropBitmap(Bitmap source, int targetWidth, int targetHeight) {
        int[] cropSize = getCropSize(source, targetWidth, targetHeight);
        int bitmapWidth = cropSize[0];
        int bitmapHeight = cropSize[1];
        // Halving the leftover width and height centers the crop window on the source.
        int squareX = (source.getWidth() - bitmapWidth) / 2;
        int squareY = (source.getHeight() - bitmapHeight) / 2;
        Bitmap cropImage = Bitmap.createBitmap(source, squareX, squareY,
                bitmapWidth, bitmapHeight);
        return cropImage != null ? cropImage : source;
    }


    /**
     * 获取宽高缩放比例一致的时候source内容裁剪后的的尺寸
     *
     * @param targetWidth
     * @param targetHeight
     * @return
     */
    private int[] getCropSize(Bitmap source, int targetWidth, int targetHeight) {
        int size[] = new int[2];
        int bitmapWidth = source.getWidth();
        int bitmapHeight = source.getHeight();

        //截取出符合要求的图片
        if (targetWidth * 1.0 / bitmapWidth > targetHeight * 1.0 / bitmapHeight) {
            size[0] = bitmapWidth;
            size[1] = (int) (bitmapWidth * targetHeight * 1.0 / targetWidth);
        } else {
            size[0] = (int) (targetWidth * bitmapHeight * 1.0 / targetHeight);
            size[1] = bitmapHeight;
        }
        return size;
    }


    @Override
    public String getId() {

        // Glide tells transformations apart by this id, which combines the class name with mType and mRadius.
        return this.getClass().getName() + mType + "_" + mRadius;
    }
}
