/*
 * Picks one entry at random from an array of wallpaper paths or files on its own thread and sets
 * it as the wallpaper. It avoids choosing the same index twice in a row.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.util.Random;

public class WpRandomSetWallpaperTask extends Thread {
	private static final String tag = WpRandomSetWallpaperTask.class.getSimpleName();
	
	private Object[] mArray;
	
	private Context mContext;
	
	/**
	 * This is static, so the no-repeat rule carries over between different instances, even when
	 * they use different arrays.
	 */
	private static int mPreviousIndex = -1;
	
	/**
	 * 从数组中随机选取一张壁纸进行设置
	 * @param context
	 * @param array 壁纸路径（String）或文件（File）
	 */
	public WpRandomSetWallpaperTask(Context context,Object[] array) {
		mContext = context;
		mArray = array;
	}
	
	
	@Override
    public synchronized void run() {
	    super.run();
	    
	    if(mArray == null || mArray.length <= 0)
	        return;
	    //随机选择index
	    int index = 0;
	    // With a single entry, index 0 is used and the previous index is left unchanged.
	    if(mArray.length > 1){
    	    Random random = new Random();
    	    index = random.nextInt(mArray.length);
    	    
    	    // Draws again while the result equals the last pick. For example, with 3 entries and a
    	    // previous pick of 1, only 0 or 2 can end the loop.
    	    while (mPreviousIndex == index) {
    	    	index = random.nextInt(mArray.length);
    	    	LogUtil.i(tag, "reindex random index = " + index);
			}
    	    mPreviousIndex = index;
    	    LogUtil.i(tag, "random index = " + index);
	    }
	    //判断类型
	    if(mArray[index] instanceof String){
	    	WpWallpaperUtil.setWallpaper(mContext, (String)mArray[index]);
	    }else if(mArray[index] instanceof File){
	    	WpWallpaperUtil.setWallpaper(mContext, ((File)mArray[index]).getAbsolutePath());
	    }
	}
}
