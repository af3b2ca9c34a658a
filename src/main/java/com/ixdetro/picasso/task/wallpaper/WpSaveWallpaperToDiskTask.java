/*
 * Writes a bitmap to a file path as JPEG at quality 100 on a background thread. Nothing is written
 * if the file already exists.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;

public class WpSaveWallpaperToDiskTask extends AsyncTask<Void, Void, Void> {

	private String mFilePath;
	private Bitmap mBitmap;
	
	public WpSaveWallpaperToDiskTask(String filePath,Bitmap bitmap) {
		mFilePath = filePath;
		mBitmap = bitmap;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		saveWallpaperToDisk(mFilePath, mBitmap);
		return null;
	}
	
	//存储bitmap到硬盘
	protected void saveWallpaperToDisk(String filePath,Bitmap bitmap){
		
		// A null bitmap or null path only logs a message and returns.
		if(bitmap == null || filePath == null){
			LogUtil.i(this, "bitmap is null or path is null");
			return;
		}
		
		
		// An existing file is left as it is, and a recycled bitmap is skipped because it can no
		// longer be encoded.
		if (!new File(filePath).exists()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				ImgUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG, 100);
				LogUtil.i("WpPreviewImgActivity", " save image ");
			}
		} 
		
	}

}
