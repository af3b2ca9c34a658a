/*
 * Sets the Xiaomi lock-screen wallpaper by binding to a theme service and sending the image path
 * in a raw binder transaction. The constructor picks the service name and interface token,
 * switching to a newer pair when miuiV5lockCheck finds its interface class. Below API 14 it also
 * looks up WallpaperManager.setStream reflectively as a fallback. setLockWallaper binds, waits
 * until onServiceConnected stores the binder, calls saveLockWallpaper, then unbinds.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixdetro.util.CrashlyticsUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the MIUI lock screen wallpaper through the MIUI theme service binder.
 */
@SuppressWarnings({ "rawtypes" })
public class WpLockScreenWallpaperMiui extends WpLockScreenWallpaper implements ServiceConnection {
	
	public static final String BRAND = "xiaomi";
	
	// Both strings may be replaced by miuiV5lockCheck, which runs in the constructor before any
	// bind.
	private String BIND_SERVICE_NAME = "miui.app.resourcebrowser.service.IThemeManagerService";
	private String InterfaceToken = "miui.app.resourcebrowser.service.IThemeManagerService";
	Class itheme;
	
	// Set by onServiceConnected and cleared by onServiceDisconnected; setLockWallaper polls it.
	private android.os.IBinder binder = null;
	private WallpaperManager manager = null;
	private Method method = null;
	
	public WpLockScreenWallpaperMiui(Context context) throws SecurityException, NoSuchMethodException {
		super(context, BRAND);
		if(Build.VERSION.SDK_INT < 14){
			manager = WallpaperManager.getInstance(context);
			method = WallpaperManager.class.getMethod("setStream",
					new Class[] { InputStream.class, boolean.class });
		}
		
		try {
			miuiV5lockCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean setLockWallaper(String path) {
		
		boolean result = false;
		
		try {
			
			if(Build.VERSION.SDK_INT >= 14) {
				
				if (!context.bindService(new Intent(BIND_SERVICE_NAME), this,
						Context.BIND_AUTO_CREATE)) {
					return false;
				}

				// wait until the service is connected
				while (binder == null) {
					// Polls every 50 ms until onServiceConnected stores the binder. Those
					// callbacks arrive on the main thread, so the wait can only end when this
					// method runs on another thread.
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				result = saveLockWallpaper(path);
				
				// Unbinds only after the transaction has returned, since the binder is needed
				// until then.
				context.unbindService(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch(Error e){
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
		
		return result;
	}
	
	/**
	 * Transaction code used with the theme service binder.
	 */
	private static final int WALLPAPER_LOCK_TOKEN = IBinder.FIRST_CALL_TRANSACTION;
	
	// Returns true when the service replies with a non-zero int; the success path and the handled
	// failure paths recycle both parcels.
	private boolean saveLockWallpaper(String path) {
		
		boolean result = false;
		//传图
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			// readException turns an exception written by the service into a local one before the
			// result int is read.
			data.writeInterfaceToken(InterfaceToken);
			data.writeString(path);
			binder.transact(WALLPAPER_LOCK_TOKEN, data, reply, 0);
			reply.readException();
			result = (reply.readInt() != 0);
			reply.recycle();
			data.recycle();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			
			try {
				// fall back to the reflected setStream method when available
				if (manager == null || method == null){
					reply.recycle();
					data.recycle();
					return false;
				}
				FileInputStream fileStream = null;
				fileStream = new FileInputStream(path);
				try {
					method.invoke(manager, fileStream, true);
				} finally {
					fileStream.close();
				}
				result = true;
				reply.recycle();
				data.recycle();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				reply.recycle();
				data.recycle();
				return result;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				reply.recycle();
				data.recycle();
				return result;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				reply.recycle();
				data.recycle();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
				reply.recycle();
				data.recycle();
				return result;
			}
		} catch (Throwable e) {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	
	@Override
	public void onServiceConnected(ComponentName name, android.os.IBinder service) {
		binder = service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
	}
	
	@Override
	public boolean checkSupport() {
		
		// Support needs the Xiaomi brand and API 14. Finding the newer theme interface is enough
		// on its own; otherwise a test bind that succeeds counts.
		if(brand.equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= 14){
			
			try {
				if(miuiV5lockCheck()){
					return true;
				}
				
				// Binds only to test whether the service intent resolves; the
				// bind result alone decides support.
				if (!context.bindService(new Intent(BIND_SERVICE_NAME), this,
						Context.BIND_AUTO_CREATE)) {
					return false;
				} else {
					context.unbindService(this);
					return true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	@Override
	public void distory() {
		super.distory();
	}
	
	public boolean miuiV5lockCheck() {
		// Uses the system class loader; finding the class rewrites the service name and token for
		// every later bind.
		ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
		if (localClassLoader != null) {
			try {
				// switch to the newer theme service when its interface exists
				itheme = localClassLoader
						.loadClass("miui.content.res.IThemeService");
				if (itheme != null) {
					BIND_SERVICE_NAME = "com.miui.service.THEME";
					InterfaceToken = "miui.content.res.IThemeService";
					return true;
				}
			} catch (ClassNotFoundException ne) {
				ne.printStackTrace();
			}
		}
		return false;
	}
}
