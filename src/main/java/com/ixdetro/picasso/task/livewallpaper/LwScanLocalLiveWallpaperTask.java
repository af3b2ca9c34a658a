package com.ixdetro.picasso.task.livewallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the live wallpapers of other apps: the installed ones (services that answer
 * WallpaperService.SERVICE_INTERFACE) and the downloaded packages in Const.Dir.LOCAL_LWT that are
 * not installed. initData runs in the background and fills the list; the listener gets it on the
 * main thread.
 */
public class LwScanLocalLiveWallpaperTask extends AsyncTaskNew<Void, Void, List<LwLocalThirdBean>> {

	private static final String TAG = LwScanLocalLiveWallpaperTask.class.getSimpleName();

	public interface LoadFinishListener {
		public void finish(List<LwLocalThirdBean> result);
	}

	protected Context mContext;
	private LoadFinishListener mListener;

	public LwScanLocalLiveWallpaperTask(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setListener(LoadFinishListener listener) {
		mListener = listener;
	}

	@Override
	protected List<LwLocalThirdBean> doInBackground(Void... params) {
		List<LwLocalThirdBean> beans = new ArrayList<LwLocalThirdBean>();
		try {
			initData(beans);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	@Override
	protected void finish(List<LwLocalThirdBean> result) {
		super.finish(result);
		if (mListener != null) {
			mListener.finish(result == null ? new ArrayList<LwLocalThirdBean>() : result);
		}
	}

	/**
	 * Fills beans in the background: the installed live wallpapers, then the packages not yet
	 * installed.
	 */
	protected void initData(List<LwLocalThirdBean> beans) {
		initLocalInstalledData(beans);
		initLocalNotInstalledData(beans);
	}

	/**
	 * The installed live wallpapers of other apps, one per wallpaper service.
	 */
	protected void initLocalInstalledData(List<LwLocalThirdBean> beans) {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		if (infos == null) {
			return;
		}
		for (ResolveInfo info : infos) {
			ServiceInfo si = info.serviceInfo;
			if (si == null || mContext.getPackageName().equals(si.packageName)) {
				continue;
			}
			LwLocalThirdBean bean = new LwLocalThirdBean();
			bean.id = si.packageName + "/" + si.name;
			bean.name = String.valueOf(info.loadLabel(pm));
			bean.packageName = si.packageName;
			bean.componentName = new ComponentName(si.packageName, si.name);
			bean.icon = toBitmap(info.loadIcon(pm));
			bean.isInstalled = true;
			bean.isSystemApp = si.applicationInfo != null
					&& (si.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			beans.add(bean);
		}
		LogUtil.i(TAG, "installed live wallpapers = " + beans.size());
	}

	/**
	 * The downloaded packages (*.apk) in Const.Dir.LOCAL_LWT; filePath is the package file.
	 */
	protected void initLocalNotInstalledData(List<LwLocalThirdBean> beans) {
		File[] files = new File(Const.Dir.LOCAL_LWT).listFiles();
		if (files == null) {
			return;
		}
		PackageManager pm = mContext.getPackageManager();
		for (File file : files) {
			if (!file.isFile() || !file.getName().toLowerCase().endsWith(".apk")) {
				continue;
			}
			String path = file.getAbsolutePath();
			LwLocalThirdBean bean = new LwLocalThirdBean();
			bean.id = path;
			bean.filePath = path;
			bean.isInstalled = false;
			bean.name = file.getName().substring(0, file.getName().length() - 4);
			bean.packageName = "";
			try {
				PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
				if (pi != null) {
					bean.packageName = pi.packageName;
					ApplicationInfo ai = pi.applicationInfo;
					if (ai != null) {
						// the label and icon are read from the package file itself
						ai.sourceDir = path;
						ai.publicSourceDir = path;
						CharSequence label = pm.getApplicationLabel(ai);
						if (label != null) {
							bean.name = label.toString();
						}
						bean.icon = toBitmap(pm.getApplicationIcon(ai));
					}
				}
			} catch (Exception e) {
				LogUtil.w(TAG, "initLocalNotInstalledData", path + ": " + e);
			}
			beans.add(bean);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
