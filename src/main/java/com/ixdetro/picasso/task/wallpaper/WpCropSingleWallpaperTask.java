/*
 * Crops a bitmap to the screen size in the background and saves the result as a JPEG to a fixed
 * temporary lock-screen file path. doInBackground first runs cropBitmap(Context, ...), which
 * scales the image with fitBitmapToWallpaper and then cuts a screen-sized window with
 * cropBitmap(Bitmap, ...). The result is that file path, or null if cropping or saving fails.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;

public class WpCropSingleWallpaperTask extends AsyncTaskNew<Void, Void, String>{

	private Context mContext;
	private Bitmap mBitmap; //需要裁剪的图片
	private int mXcoordate; //距离x轴的坐标
	private float mScale; //距离左边的比例
	
	public WpCropSingleWallpaperTask(Context context,Bitmap bitmap, int xcoordate, float scale) {
		this.mContext = context;
		this.mBitmap = bitmap;
		this.mXcoordate = xcoordate;
		this.mScale = scale;
	}
	
	
	@Override
	protected String doInBackground(Void... params) {
		// The field is replaced by the cropped bitmap, and the bitmap passed in may have been
		// recycled during cropping, so callers must not reuse it.
		mBitmap = cropBitmap(mContext, mBitmap, mScale, mXcoordate);
		
		if(mBitmap == null) return null;
				
		if (mBitmap == null) {
			LogUtil.e(this, "wallpaper is null");
			return null;
		} 
		// The target directory is created before saving so the write does not fail because a
		// parent folder is missing.
		File dir = new File(Const.LOCK.TEMP_LOCK_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is written at JPEG quality 100, and its path is returned only when ImgUtil
		// reports success.
		if (ImgUtil.saveBitmap(mBitmap, Const.LOCK.TEMP_LOCK_FILE, Bitmap.CompressFormat.JPEG, 100)) {
			return Const.LOCK.TEMP_LOCK_FILE;
		} else {
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	

	/**
	 * Any Exception or Error thrown while scaling or cropping, including OutOfMemoryError, becomes
	 * a null result here instead of reaching doInBackground.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap cropBitmap(Context mContext,Bitmap mBitmap,float scale,int a_x) {
	    //此处得到手机屏幕的宽和高
		final int desired_w = DeviceUtil.getDisplayW(mContext);
		final int desired_h = DeviceUtil.getDisplayH(mContext);
		
		Bitmap dest=null;
		try {
			//适配完成 如果如果图片的宽高满足手机屏幕则不需要进行这一步操作
			dest = fitBitmapToWallpaper(mBitmap,desired_w,desired_h);
			if (dest == null) {
				return null;
			}
			//计算出x的位置
			a_x = (int)(a_x * scale);
			return cropBitmap(dest, desired_h, desired_w, a_x);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}catch(Error e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 根据屏幕大小重新切图
	 * 
	 * @param src
	 *            原始图片
	 * @param desiredh
	 *            屏幕的高
	 * @param desiredw
	 *            屏幕的宽
	 * @param offset
	 *            x坐标
	 * @return 切好的图片
	 */
	protected Bitmap cropBitmap(Bitmap src, int desiredh, int desiredw, int offset) {
		// Slides the window left in steps of 5 until offset plus width fits the source. For
		// example, with a source 1200 wide, a width of 1080 and an offset of 200, it stops at
		// offset 120. If the offset reaches 0 and the window is still too wide, the width shrinks
		// to the source width.
		Bitmap dest = null;
		//如果裁剪区域超出原图宽高，则选取原图大小，否则选取计算大小
		while(offset + desiredw > src.getWidth()){
			if(offset == 0) {
				try {
					desiredw = src.getWidth();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} catch (Error e) {
					e.printStackTrace();
					return null;
				}
			}
			offset = offset - 5;
			if(offset < 0) offset = 0;
		}
		if(desiredh > src.getHeight())
			desiredh = src.getHeight(); 
		if(desiredw > src.getWidth())
			desiredw = src.getWidth(); 
		if(offset < 0)
			offset = 0;
		dest = Bitmap.createBitmap(src, offset, 0, (offset + desiredw > src.getWidth()) ? src.getWidth() : desiredw , (desiredh > src.getHeight()) ? src.getHeight() : desiredh);
		// createBitmap can return the source itself, so the source is recycled only when a
		// separate bitmap came back.
		if(dest != null && src != null){
			if (dest != src && !src.isRecycled()) {
				src.recycle();
			}
			return dest;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Scales by the smaller of the width and height ratios so the image covers the screen in both
	 * directions. For example, a 540x1200 image on a 1080x1920 screen gives ratios 0.5 and 0.625,
	 * so it becomes 1080x2400. A ratio of exactly 1 returns the same object.
	 */
	protected Bitmap fitBitmapToWallpaper(Bitmap bitmap, int desired_w,int desired_h) {
		if(bitmap == null) 
			return null;
		float scale_h = bitmap.getHeight() / (float)desired_h;
		float scale_w = bitmap.getWidth() / (float)desired_w;
		float scale = 0f;
		//原始图片比例大于手机比例，则取小的比例
		if(scale_w > scale_h){
			scale = scale_h;
		}else{
			scale = scale_w;
		}
		LogUtil.i(this, "fitBitmapToWallpaper scale = " + scale);
		//图片对应手机像素，不需要放大，缩小
		if(scale == 1.0f){
			return bitmap;
		}
		
		LogUtil.i(this, "fitBitmapToWallpaper scale = " + scale);
		return ImgUtil.getScaledBitmap(bitmap, (int)(bitmap.getWidth()/scale), (int)(bitmap.getHeight()/scale), true);
	}

}
