package com.ixdetro.picasso.view.wallpaper;

import android.view.View;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.WpCropSingleWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetScreenLockWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Lock screen preview: the screen-wide part of the wallpaper in view becomes the system lock
 * screen wallpaper (this turns the app's own locker off).
 */
public class WpLockPreviewActivity extends WpPreviewImgActivity {

	private static final String tag = WpLockPreviewActivity.class.getSimpleName();
	/** The id of the wallpaper last put on a lock screen. */
	protected static final String KEY_CURRENT_SL_WP_RESID = "current_sl_wp_resid_key";

	protected WpLockScreenWallpaper mLockScreenWallpaper;
	protected View mSysLocker;
	protected View mSlSettingView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.wp_img_lock_preview);
		findViews();
		mSysLocker = findViewById(R.id.sys_lock_wallpaper);
		mSlSettingView = findViewById(R.id.wp_locker_setting);
	}

	@Override
	protected void initUI() {
		mLockScreenWallpaper = new WpLockScreenWallpaper(this);
		mSysLocker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPreviewBitmap == null || mPreviewBitmap.isRecycled()) {
					ToastUtil.showToast(getApplicationContext(), R.string.set_lockwallpaper_failed);
					return;
				}
				isCloseBySetWallpaper = true;
				SlPrefs.setLockerEnabled(WpLockPreviewActivity.this, false);
				// Samsung takes the original file, the others the part picked.
				if ("samsung".equalsIgnoreCase(mLockScreenWallpaper.getBrand())) {
					mLockScreenWallpaper.setLockWallaper(mWpBean.filePath);
				} else {
					setSystemLockWallpaper();
					finish();
				}
			}
		});
		if (!mLockScreenWallpaper.checkSupport()) {
			mSysLocker.setVisibility(View.GONE);
		}
		// Only the custom lock preview offers the app's own locker.
		mSetWallpaperButton.setVisibility(View.GONE);
		mSlSettingView.setVisibility(View.GONE);
	}

	protected void setSystemLockWallpaper() {
		AnalysisUtil.event("sl_set_click", WpBean.getMetaInfo().module, tag, mWpBean.id);
		new WpCropSingleWallpaperTask(this, mPreviewBitmap, getCropX(), getCropScale()) {
			@Override
			protected void onPostExecute(String filePath) {
				super.onPostExecute(filePath);
				if (filePath != null) {
					new WpSetScreenLockWallpaperTask(getApplicationContext(), filePath).execute();
					rememberLockWallpaper();
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.image_crop_failed);
				}
			}
		}.execute();
	}

	protected void rememberLockWallpaper() {
		LogUtil.i(tag, "lock wallpaper id = " + mWpBean.id);
		PrefUtil.putString(getApplicationContext(), KEY_CURRENT_SL_WP_RESID, mWpBean.id);
	}
}
