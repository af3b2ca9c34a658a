/*
 * Sets the lock-screen wallpaper on Meizu devices by invoking WallpaperManager's
 * setStreamToLockWallpaper(InputStream) through reflection. The method is looked up in the
 * constructor, so a device without it throws NoSuchMethodException and the facade keeps no
 * delegate.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 使用暴力的method方式去设置
 */
public class WpLockScreenWallpaperMeizu extends WpLockScreenWallpaper{
	
	public static final String BRAND = "meizu";
	
	private WallpaperManager manager = null;
	private Method method = null;
	
	public WpLockScreenWallpaperMeizu(Context context) throws SecurityException, NoSuchMethodException {
		super(context, BRAND);
		
		manager = WallpaperManager.getInstance(context);
		method = WallpaperManager.class.getMethod("setStreamToLockWallpaper",
				InputStream.class);
	}

	@Override
	public boolean setLockWallaper(String path) {
		try {
			// The stream is closed in finally whether or not the invocation succeeds; any failure,
			// including a missing file, returns false.
			FileInputStream fileStream = new FileInputStream(path);
			try {
				method.invoke(manager, fileStream);
			} finally {
				fileStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean checkSupport() {
		try {
			if(brand.equalsIgnoreCase(Build.BRAND)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
