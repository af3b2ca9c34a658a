/*
 * Lock-screen activity that shows a still image whose file path is stored under the key
 * sl_static_path. It falls back to the system wallpaper when there is no path, no file or the
 * decode fails. updateScreenLock reads the path and decodes the file on a background task, then
 * sets the result on mStaticSlIV on the main thread. It runs on create, on resume when the view
 * has no image, and when a new intent carries the change-content action. A static reference to the
 * live instance lets other code reach it.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.TargetApi;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class SlStaticActivity extends SlLockActivity {
	private static SlStaticActivity sInstance = null;
	private static final String tag = SlStaticActivity.class.getSimpleName();
	
	private ImageView mStaticSlIV;
	
	public static SlStaticActivity getInstance() {
		return sInstance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sInstance = this;
		super.onCreate(savedInstanceState);
		updateScreenLock();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so destroying an older instance does
		// not clear a newer one.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected int initContentLayout() {
		return R.layout.sl_static_general_activity;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void initView() {
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.sl_root);
		mStaticSlIV = (ImageView) findViewById(R.id.static_sl_imageview);
		mCameraBg = findViewById(R.id.bottom_camera);
		mainViewPager = (CustomScrollViewPager) findViewById(R.id.main_viewpager);
		if (VerUtil.sdkSupport(14)) {
			mainViewPager.setSystemUiVisibility(8);
		}
		initMainViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mStaticSlIV.getDrawable() == null) {
			updateScreenLock();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getAction() != null && intent.getAction().equals("action.change.content")) {
			updateScreenLock();
		}
	}

	public void updateScreenLock() {
		String mImagePath = null;
		boolean setSl = false;
		// Needs mStaticSlIV assigned by initView. A failed database read leaves the path null,
		// which leads to the default wallpaper.
		try {
			mImagePath = KeyValueDbAdapter.getInstance().getString(this, "sl_static_path");
			LogUtil.i(tag, "mImagePath = " + mImagePath);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(SlStaticActivity.this, R.string.error_unknow_please_tryagain);
		}
		if (!TextUtils.isEmpty(mImagePath)) {
			File file = new File(mImagePath);
			if (file.exists()) {
				// Clearing the old image first leaves the view empty until the decode finishes.
				mStaticSlIV.setImageDrawable(null);
				new AsyncTaskNew<String, Void, Bitmap>(){

					@Override
					protected Bitmap doInBackground(String... params) {
						// Exceptions and errors thrown while decoding are logged and give null,
						// which the post step turns into the default wallpaper.
						try {
							return BitmapFactory.decodeFile(params[0]);
						} catch (Exception e) {
							CrashlyticsUtil.logException(e);
						} catch (Error e) {
							CrashlyticsUtil.logException(e);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result == null) {
							setDefaultWallpaper();
						} else {
							GlideBitmapDrawable drawable = new GlideBitmapDrawable(getResources(), result);
							mStaticSlIV.setImageDrawable(drawable);
						}
					}
					
				}.execute(mImagePath);
				// Marks success as soon as the decode starts. A failed decode falls back later in
				// onPostExecute instead.
				setSl = true;
				LogUtil.i(tag, "sl image exist path = " + mImagePath);
			}
			LogUtil.i(tag, "sl image path = " + mImagePath);
		}
		LogUtil.i(tag, "setSl = " + setSl);
		if (!setSl) {
			setDefaultWallpaper();
		}
	}
	
	private void setDefaultWallpaper() {
		// Always shows a toast, then sets the system wallpaper drawable; if that throws, the view
		// keeps what it had.
		ToastUtil.showToast(SlStaticActivity.this, R.string.set_error_default);
		WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
		LogUtil.i(tag, "wallpaperInfo = " + wallpaperInfo);
		try {
			mStaticSlIV.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}
	
	
	
	
}
