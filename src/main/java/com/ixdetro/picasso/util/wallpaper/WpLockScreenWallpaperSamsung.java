/*
 * Hands the lock-screen wallpaper to the system on Samsung devices by opening a chooser for an
 * ATTACH_DATA intent on the image file. The user finishes the job in the chosen app, so success
 * means only that the chooser started.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * 过Intent来设置锁屏壁纸
 */
public class WpLockScreenWallpaperSamsung extends WpLockScreenWallpaper{
	
	public static final String BRAND = "samsung";
	
	public WpLockScreenWallpaperSamsung(Context context) throws SecurityException, NoSuchMethodException {
		super(context, BRAND);
	}
	
	@Override
	public boolean setLockWallaper(String path){
		
		try {
			Intent intent = createSetAsIntent(Uri.fromFile(new File(path)), "image/jpeg");

			intent.addFlags(0);

			context.startActivity(Intent.createChooser(intent, context
					.getResources().getString(R.string.choose_operation)));
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * For a file URI the extension decides the type, replacing the passed one. For example,
	 * "/sdcard/a.PNG" gives "png" and MimeTypeMap's image/png. An unknown extension yields null,
	 * and a path without a dot keeps the passed type.
	 */
	public static Intent createSetAsIntent(Uri uri, String mimeType) {
		if (uri.getScheme().equals("file")) {
			int lastDot = uri.getPath().lastIndexOf('.');
			// For file URIs, take the MIME type from the file extension when there is one.
			if (lastDot != -1) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						uri.getPath().substring(lastDot + 1).toLowerCase());
			}
		}
		Intent result = new Intent("android.intent.action.ATTACH_DATA");
		result.setDataAndType(uri, mimeType);
		result.putExtra("mimeType", mimeType);

		return result;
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
	
	@Override
	public void distory() {
		super.distory();
	}
}
