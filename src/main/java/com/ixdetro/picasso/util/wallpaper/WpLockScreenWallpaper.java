/*
 * Picks a brand-specific lock-screen wallpaper setter from Build.BRAND and forwards calls to it.
 * The Samsung, Xiaomi and Meizu subclasses extend this class and override setLockWallaper and
 * checkSupport directly. When the brand matches none of them, or the subclass constructor throws,
 * no delegate exists and brand stays null, so both operations return false.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;
import android.os.Build;

import com.ixdetro.util.LogUtil;

public class WpLockScreenWallpaper{
	
	protected String brand;
	
	protected Context context = null;
	
	private WpLockScreenWallpaper mLockScreenWallpaper;
	
	public WpLockScreenWallpaper(Context context){
		this.context = context;
		 
		try {
			String device = Build.BRAND;
			
			if(device.equalsIgnoreCase(WpLockScreenWallpaperSamsung.BRAND)){
				mLockScreenWallpaper = new WpLockScreenWallpaperSamsung(context);
				brand = WpLockScreenWallpaperSamsung.BRAND;
			}else if(device.equalsIgnoreCase(WpLockScreenWallpaperMiui.BRAND)){
				mLockScreenWallpaper = new WpLockScreenWallpaperMiui(context);
				brand = WpLockScreenWallpaperMiui.BRAND;
			}else if(device.equalsIgnoreCase(WpLockScreenWallpaperMeizu.BRAND)){
				mLockScreenWallpaper = new WpLockScreenWallpaperMeizu(context);
				brand = WpLockScreenWallpaperMeizu.BRAND;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used only by subclasses; it leaves the delegate null because the subclass does the work
	 * itself.
	 */
	protected WpLockScreenWallpaper(Context context, String brand) throws SecurityException, NoSuchMethodException{
		this.context = context;
		this.brand = brand;
	}
	
	public String getBrand() {
		return brand;
	}
	
	public boolean setLockWallaper(String path) {
		if(mLockScreenWallpaper != null){
			return mLockScreenWallpaper.setLockWallaper(path);
		}else{
			LogUtil.i(this, "not suport screen lock wallpaper");
			return false;
		}
	}
	
	public boolean checkSupport(){
		// Requires API level 15 on top of the delegate's own check.
		if(Build.VERSION.SDK_INT >= 15 
				&& mLockScreenWallpaper != null){
			return mLockScreenWallpaper.checkSupport();
		}
		
		return false;
	}
	
	public void distory(){
		
	}
}
