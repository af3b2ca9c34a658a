/*
 * Lock-screen preview of a portrait wallpaper, built on PortraitWpPreviewImgActivity, which
 * supplies the image view, bean and preview bitmap. onCreate wires up the views, loads the image
 * data and then logs a page event. It offers a system option, which turns off the screen locker
 * setting and sends a cropped image to the system lock screen, and a custom option, which crops
 * the bitmap and applies it to the locker through SlUtil.applyStatic. Both run a crop task on
 * mPreviewBitmap and store the wallpaper id in preferences once a crop succeeds.
 * isCloseBySetWallpaper marks that a set action closed the screen, which tells onDestroy not to
 * recycle the bitmap.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpCropCustomLockWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpCropSingleWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetScreenLockWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

public class PortraitWpLockPreviewActivity extends PortraitWpPreviewImgActivity {
	private static final String tag = PortraitWpLockPreviewActivity.class.getSimpleName();

	private Button mSetLockWallpaperButton;
	private WpLockScreenWallpaper mLockScreenWallpaper;
	private View mSysLocker;
	private View mSlSettingView;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.portrait_wp_img_lock_preview);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initImageData();
		AnalysisUtil.eventPage(this, 
		        PortraitWpBean.getMetaInfo().module, 
		        this.getClass().getSimpleName(), mWpBean.id);
	}
	
	protected void initUI(){
		initLayout();
		mImgView = (ImageView)findViewById(R.id.imag);
		mSetLockWallpaperButton = (Button)findViewById(R.id.set_wallpaper);
		mSysLocker = findViewById(R.id.sys_lock_wallpaper);
		mSlSettingView = findViewById(R.id.wp_locker_setting);
		mSlSettingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PortraitWpLockPreviewActivity.this,SlSettingActivity.class));
			}
		});
		
		
		mSysLocker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengAnaUtil.portraitWp(PortraitWpLockPreviewActivity.this, "portrait_wp_setlwsys");			
				// The flag is set before any work starts, so onDestroy leaves alone the bitmap the
				// crop task still uses.
				isCloseBySetWallpaper = true;
				SlPrefs.setLockerEnabled(PortraitWpLockPreviewActivity.this, false);
				// For one brand string, the file path goes straight to WpLockScreenWallpaper and
				// the activity stays open; for every other brand the preview bitmap is cropped and
				// the activity finishes at once, leaving the task to complete afterwards.
				if(mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")){
					mLockScreenWallpaper.setLockWallaper(mWpBean.filePath);
				}else{
					setSystemLockWallpaper();
					finish();
				}
			}
		});

       
		// This is assigned after the listener that uses it is registered, but that listener reads
		// it only on a tap; when checkSupport fails the system option is hidden entirely.
		mLockScreenWallpaper = new  WpLockScreenWallpaper(this);
		if(!mLockScreenWallpaper.checkSupport()){
			mSysLocker.setVisibility(View.GONE);
		}

        mSetLockWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				UmengAnaUtil.portraitWp(PortraitWpLockPreviewActivity.this, "portrait_wp_setlwcustom");
                setLockWallpaper();
				// finish follows right after the crop task starts, and the flag keeps onDestroy
				// from recycling the bitmap that task was given.
				isCloseBySetWallpaper = true;
                finish();
            }
        });

	}


	protected void setSystemLockWallpaper() {
	    AnalysisUtil.event("sl_set_click", 
                PortraitWpBean.getMetaInfo().module, 
                tag, 
                mWpBean.id);
		WpCropSingleWallpaperTask task = new WpCropSingleWallpaperTask(this, mPreviewBitmap, 0, 1.0f){
			protected void onPostExecute(String filePath) {
				super.onPostExecute(filePath);
				// A non-null path starts WpSetScreenLockWallpaperTask with the application
				// context, since the activity has usually finished by this point; a null path
				// means the crop failed and only a toast is shown.
				if (filePath != null) {
					new WpSetScreenLockWallpaperTask(getApplicationContext(),filePath)
							.execute();
					try {
						LogUtil.e(this, "sendRequest", "wpbenId="+mWpBean.id);
						// Records under current_sl_wp_resid_key which wallpaper id is now on the
						// lock screen; the try block keeps a preference error from breaking the
						// callback.
						PrefUtil.putString(PortraitWpLockPreviewActivity.this, "current_sl_wp_resid_key", mWpBean.id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.image_crop_failed);
				}
			};
		};
		task.execute();
	}
    
    protected void setLockWallpaper() {

        AnalysisUtil.event("sl_static_set_click",
                PortraitWpBean.getMetaInfo().module,
                tag,
                mWpBean.id);

        // Same flow as setSystemLockWallpaper, except the cropped file goes to SlUtil.applyStatic
        // instead of the system lock screen.
        WpCropCustomLockWallpaperTask task = new WpCropCustomLockWallpaperTask(this, mPreviewBitmap, 0, 1.0f){
            protected void onPostExecute(String cropImagePath) {
                super.onPostExecute(cropImagePath);
                if (cropImagePath != null) {
                    SlUtil.applyStatic(PortraitWpLockPreviewActivity.this, cropImagePath);
                    try {
                        LogUtil.e(this, "sendRequest", "wpbenId="+mWpBean.id);
                        PrefUtil.putString(PortraitWpLockPreviewActivity.this, "current_sl_wp_resid_key", mWpBean.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.image_crop_failed);
                }
            };
        };
        task.execute();
    }
    
    @Override
    protected void onDestroy() {
        // The bitmap is recycled only when the user leaves without setting a wallpaper; after a
        // set action a crop task may still be reading mPreviewBitmap, so recycling it here could
        // break that crop.
        if(!isCloseBySetWallpaper && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
        super.onDestroy();
    }

    
}
