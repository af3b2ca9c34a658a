/*
 * Works out the pixel size a wallpaper should have on this device and whether the home screen
 * counts as portrait. A lazily created singleton reads the default display metrics and the
 * WallpaperManager's desired minimum size in init, and derives wallpaperWidth and wallpaperHeight
 * from them. isVerticalScreen reruns init so the getters show current values, and setWallpaperRoll
 * overwrites the width and desired size. Checks on Build.BRAND add Samsung, Huawei/Honor and
 * Xiaomi cases.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

public class WpDisplayUtil {
	
	private static final String tag  = "WpDisplayUtil";
	
	private static WpDisplayUtil instance = null;
	
	@SuppressWarnings("unused")
	private int densityDpi = 0;
	
	private int desiredHeight = 0;
	private int desiredWidth = 0;

	private int displayHeight = 0;
	private int displayWidth = 0;
	
	private DisplayMetrics dm = null;
	
	private int wallpaperHeight = 0;
	private int wallpaperWidth = 0;
	
	private WpDisplayUtil(Context context) {
		this.init(context);
	}
	
	/**
	 * Built once with the first caller's context; later calls reuse that instance.
	 */
	public static WpDisplayUtil getInstance(Context context){
		if(instance == null){
			synchronized (WpDisplayUtil.class) {
				if(instance == null){
					instance = new WpDisplayUtil(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Fills every size field and returns a summary string of the display, desired and resulting
	 * sizes; both callers shown here ignore that string.
	 */
	private String init(Context context){
		
		String retStr = null;
		try {
			dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayHeight = dm.heightPixels;
			densityDpi = dm.densityDpi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// A failed lookup leaves the desired sizes as they were, and the steps below replace any
		// non-positive one with the display size.
		try {
			desiredWidth = WallpaperManager.getInstance(context).getDesiredMinimumWidth();
			desiredHeight  = WallpaperManager.getInstance(context).getDesiredMinimumHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int widthTmp = 0;
		int heightTmp = 0;
		
		if(desiredWidth <= 0) widthTmp = displayWidth; 
		else widthTmp =  desiredWidth;
		
		if(desiredHeight<= 0) heightTmp = displayHeight;
		else heightTmp = desiredHeight;
		
		try {
			// A portrait desired size is kept, e.g. desired 1080x1920 gives 1080x1920. Otherwise
			// the width is doubled when it is narrower than the height. For example, an unknown
			// desired size on a 1080x1920 display gives 2160x1920, while a desired 2160x1920 stays
			// 2160x1920.
			if(desiredHeight > 0 && desiredWidth > 0 && desiredHeight > desiredWidth){
				wallpaperWidth = widthTmp > heightTmp ? displayWidth :widthTmp;
				wallpaperHeight = widthTmp > heightTmp ? displayHeight :heightTmp;
				retStr = "v:  |  [*]  --- [ ]";
				
			} else {
				wallpaperWidth = widthTmp < heightTmp ? 2 * widthTmp : widthTmp;
				wallpaperHeight = heightTmp;
				retStr = "v:  |  [ ]  --- [*]";
			}
		} catch (Exception e) {
			// Falls back to the plain display size and returns early with a marker string that
			// carries no sizes.
			e.printStackTrace();
			wallpaperWidth = displayWidth;
			wallpaperHeight = displayHeight;
			retStr = "v:  |  [X]  --- [X]";
			return retStr;
		} 
		
		retStr = "dis/des/res: " + displayWidth + "x" + displayHeight + "/"+desiredWidth+"x"+desiredHeight+"/" + wallpaperWidth +"x"+wallpaperHeight+" >>>>> " + retStr;
		
		return retStr;
	}
	
	
	public boolean isVerticalScreen(Context context){
		// Remeasures first, so the answer and every getter reflect the current display and desired
		// size.
		init(context);
		return desiredHeight > 0 && desiredWidth > 0 && desiredHeight > desiredWidth;
	}
	
	public int getDesiredWidth() {
		return desiredWidth;
	}

	public int getDesiredHeight() {
		return desiredHeight;
	}
	

	public int getWallpaperWidth(){
		return wallpaperWidth;
	}
	
	public int getWallpaperHeight(){
		return wallpaperHeight;
	}
	
	/**
	 * 设置壁纸是否无缝隙滚动
	 * @param context
	 * @param isRoll
	 */
	public void setWallpaperRoll(Context context, boolean isRoll) {
		// Doubles the screen width for seamless scrolling and suggests it with the screen height.
		// It then reads back the desired size the WallpaperManager now reports; wallpaperHeight is
		// left unchanged.
		int sw = DeviceUtil.getDisplayW(context);
		int sh = DeviceUtil.getDisplayH(context);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		
		if(isRoll){
			wallpaperWidth = sw * 2;
		}else{
			wallpaperWidth = sw;
		}
		
		wallpaperManager.suggestDesiredDimensions(wallpaperWidth, sh);
		desiredWidth = wallpaperManager.getDesiredMinimumWidth();
		desiredHeight = wallpaperManager.getDesiredMinimumHeight();
	}
	
	
	public boolean isVerticalWallpaper(Context context) {
		
		// isVerticalScreen refreshes the desired size that PretendScreen then reads, so this order
		// matters. A Samsung square size decides the result only while the samsung_single
		// preference is on, which it is by default.
		boolean windowLockMode = getInstance(context).isVerticalScreen(context);
		boolean isSamsungCheaterSingle = getInstance(context).PretendScreen(context);
		boolean needCorp = PrefUtil.getBoolean(context, "samsung_single", true);

		if (isSamsungCheaterSingle && needCorp) {
			return true;
		}

		return windowLockMode;
	}
	
	
	public boolean PretendScreen(Context context) {
		
		String brand = Build.BRAND;
		int sdkversion=android.os.Build.VERSION.SDK_INT;
		
		int WWResolution = getDesiredWidth();
		int WHResolution = getDesiredHeight();
		
		// A desired size of 0x0 also counts as square here.
		if (WWResolution != -1 && WHResolution != -1) {
			// Samsung devices reporting a square desired size
			if (WWResolution == WHResolution
					&& brand.equalsIgnoreCase("samsung")
					&& sdkversion >= 14) {
				return true;
			}
		}
		
		return false;
	}
	
	
	
	public static boolean isHuawei() {
		String brand = Build.BRAND;
		LogUtil.i(tag, "brand = " + brand);
		if (brand.toLowerCase().contains("huawei")
				|| brand.toLowerCase().contains("honor")) {
			return true;
		}
		return false;
	}
	
	public static boolean isXiaoMi() {
		String brand = Build.BRAND;
		LogUtil.i(tag, "brand = " + brand);
		if (brand.toLowerCase().contains("xiaomi")) {
			return true;
		}
		return false;
	}
}
