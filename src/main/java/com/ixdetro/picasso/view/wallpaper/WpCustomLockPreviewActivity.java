package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.WpCropCustomLockWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Lock screen preview with two targets: the system lock screen wallpaper, or the app's own locker
 * with the part picked as its static picture; plus a way to the locker's settings.
 */
public class WpCustomLockPreviewActivity extends WpLockPreviewActivity {

	private static final String tag = WpCustomLockPreviewActivity.class.getSimpleName();

	@Override
	protected void initUI() {
		super.initUI();
		mSetWallpaperButton.setVisibility(View.VISIBLE);
		mSlSettingView.setVisibility(View.VISIBLE);
		mSetWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPreviewBitmap == null || mPreviewBitmap.isRecycled()) {
					ToastUtil.showToast(getApplicationContext(), R.string.set_lockwallpaper_failed);
					return;
				}
				setLockerWallpaper();
				isCloseBySetWallpaper = true;
				finish();
			}
		});
		mSlSettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WpCustomLockPreviewActivity.this, SlSettingActivity.class));
			}
		});
	}

	/** Puts the part picked on the app's own locker. */
	protected void setLockerWallpaper() {
		AnalysisUtil.event("sl_static_set_click", WpBean.getMetaInfo().module, tag, mWpBean.id);
		final Context appContext = getApplicationContext();
		new WpCropCustomLockWallpaperTask(this, mPreviewBitmap, getCropX(), getCropScale()) {
			@Override
			protected void onPostExecute(String cropImagePath) {
				super.onPostExecute(cropImagePath);
				if (cropImagePath != null) {
					SlUtil.applyStatic(appContext, cropImagePath);
					rememberLockWallpaper();
				} else {
					ToastUtil.showToast(appContext, R.string.image_crop_failed);
				}
			}
		}.execute();
	}
}
