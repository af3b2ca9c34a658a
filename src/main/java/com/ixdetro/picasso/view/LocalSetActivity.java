/*
 * Settings screen that shows stored options as on/off rows, sends every row tap through one click
 * handler, and runs the pick-crop-apply flow for a user photo wallpaper. initView binds views and
 * hides rows according to online config, display type and storage. onResume then calls
 * getSwitchState, which redraws all rows from stored values, and toggleDownloadSet calls it again
 * after a change. Most toggles write their preference at once, but the wallpaper scroll mode is
 * held in two fields and written only in onPause. A photo goes from the gallery pick
 * (PHOTO_PICTURE) to the crop screen (PHOTO_CROP), which saves into a temp file that
 * onActivityResult then sets as wallpaper.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.task.common.ClearCacheTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.livewallpaper.LwAutoChangeActivity;
import com.ixdetro.picasso.view.livewallpaper.LwHelpChooseActivity;
import com.ixdetro.picasso.view.wallpaper.WpOnekeyChangeSetActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LocalSetActivity extends GeneralActivity implements View.OnClickListener {

	private static final String tag = LocalSetActivity.class.getSimpleName();
	/**
	 * Request code for the gallery pick; onActivityResult matches it to pass the chosen image on
	 * to the crop step.
	 */
	public final static int PHOTO_PICTURE = 100;
	/**
	 * Request code for the crop screen; its result is read from the temp crop file, not from the
	 * returned intent.
	 */
	public final static int PHOTO_CROP = 101;
	private CustomAlertDialog mImageloadWayDialog;

	/**
	 * Starts this screen with a plain intent; no extras are needed because the rows are read from
	 * stored values on resume.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, LocalSetActivity.class);
		context.startActivity(intent);
	}

	private LinearLayout mBackLayout;
	private RelativeLayout mFavourLayout;
	private RelativeLayout mDownloadFavourLayout;
	private RelativeLayout mWpModleLayout;
	private RelativeLayout mLwSoundLayout;
	
	/**
	 * True after an odd number of scroll-mode taps since the last pause; onPause writes
	 * isWallpaperRoll only while this is true.
	 */
	private boolean isWpModleChange;
	private TextView mDownloadFavourDes;
	
	private ImageView mDownloadFavourSwitch;
	private ImageView mWpModleSwitch;
	/**
	 * Scroll-mode choice shown in its row; getSwitchState loads it from the display settings and a
	 * tap inverts it without saving.
	 */
	private boolean isWallpaperRoll;
	private TextView mWpModleDes;
	private RelativeLayout mLwFailureLayout;
	private RelativeLayout mPortraitHelpLayout;
	private View mOneKeyWpView;
	private View mAutoWpView;
	private View mPhotoWpView;

	private View mWpDownloadSetView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_loacl_activity);
		initView();
	}

	private TextView mFavourDes;
	private ImageView mFavourSwitch;
	

	private TextView mLwSoundDes;

	private ImageView mLwSoundSwitch;

	private ImageView mWpDownloadSwitch;

	private TextView mWpDownloadDes;

	private TextView mWpDownloadPathTv;

	private View mSamsungSet;

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		mWpDownloadSetView =  findViewById(R.id.wp_download_set_layout);
		mFavourLayout = (RelativeLayout) findViewById(R.id.favour_layout);
		mDownloadFavourLayout = (RelativeLayout) findViewById(R.id.favour_with_download_layout);
		mLwSoundLayout = (RelativeLayout) findViewById(R.id.lw_sound_layout);
		mLwFailureLayout = (RelativeLayout) findViewById(R.id.lw_failure_layout);
		mPortraitHelpLayout = (RelativeLayout) findViewById(R.id.portrait_help_layout);
		mWpModleLayout = (RelativeLayout) findViewById(R.id.wp_modle_set_layout);
		
		mOneKeyWpView = findViewById(R.id.onekey_change_ll);
		mAutoWpView = findViewById(R.id.auto_change_ll);
		mPhotoWpView = findViewById(R.id.photo_setwp_ll);
		
		mWpDownloadPathTv = (TextView) findViewById(R.id.wp_download_path_tv);
		mWpDownloadDes = (TextView) findViewById(R.id.wp_download_set_desc_tv);
		mFavourDes = (TextView) findViewById(R.id.favour_describle);
		mDownloadFavourDes = (TextView) findViewById(R.id.favour_statu);
		mLwSoundDes = (TextView) findViewById(R.id.lw_sound_describle);
		mWpModleDes = (TextView) findViewById(R.id.wp_modle_set_desc_tv);
		
		mWpDownloadSwitch = (ImageView) findViewById(R.id.wp_download_set_switch);
		mFavourSwitch = (ImageView) findViewById(R.id.favour_switch);		
		mDownloadFavourSwitch = (ImageView) findViewById(R.id.favour_with_download_switch);
		mWpModleSwitch = (ImageView) findViewById(R.id.wp_modle_set_switch);
		mLwSoundSwitch = (ImageView) findViewById(R.id.lw_sound_switch);
		mSamsungSet = findViewById(R.id.samsung_set);
		
		// The scroll-mode row appears only when the online parameter equals "true" ignoring case;
		// a null, empty or other value hides it.
		String umengShowStr = UmengOnlineUtil.getConfigParam(this,
				"set_wp_model_switch");
		boolean umengShow = false;
		if (!TextUtils.isEmpty(umengShowStr)
				&& umengShowStr.equalsIgnoreCase("true")) {
			umengShow = true;
		}
		if (umengShow) {
			mWpModleLayout.setVisibility(View.VISIBLE);
		} else {
			mWpModleLayout.setVisibility(View.GONE);
		}
		// Where PretendScreen reports true, the Samsung row opens its own settings screen;
		// elsewhere that row is hidden. The scroll-mode tap in onClick checks the same test.
		boolean isVisitscreen = WpDisplayUtil.getInstance(this).PretendScreen(this);
		if (isVisitscreen) {
			mSamsungSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(LocalSetActivity.this, SetSamsungActivity.class);
					startActivity(intent);
				}
			});
		} else {
			mSamsungSet.setVisibility(View.GONE);
		}
		mWpDownloadSetView.setVisibility(DeviceUtil.hasExternalStorage(this) ? View.VISIBLE : View.GONE);
		
		// the download location setting is always hidden
		mWpDownloadSetView.setVisibility(View.GONE);

		// All rows share this activity as listener, so onClick tells them apart by view id.
		mBackLayout.setOnClickListener(this);
		mWpDownloadSetView.setOnClickListener(this);
		mFavourLayout.setOnClickListener(this);
		mDownloadFavourLayout.setOnClickListener(this);
		mLwSoundLayout.setOnClickListener(this);
		mLwFailureLayout.setOnClickListener(this);
		findViewById(R.id.lw_auto_change_layout).setOnClickListener(this);
		mPortraitHelpLayout.setOnClickListener(this);
		mWpModleLayout.setOnClickListener(this);
		
		mOneKeyWpView.setOnClickListener(this);
		mAutoWpView.setOnClickListener(this);
		mPhotoWpView.setOnClickListener(this);
	}

	/**
	 * Asks for confirmation before turning on download to external storage; only OK calls
	 * toggleDownloadSet, and Cancel leaves the preference as it was. The view is passed through so
	 * the toggle can log with its context.
	 */
	public void wpDownloadSetDialog(final View v) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(v.getContext());

		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.transfer_msg_44);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null)
							dialog.dismiss();
						toggleDownloadSet(v);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null)
							dialog.dismiss();
					}
				});
		builder.show();
	
	}
	
	private void toggleDownloadSet(View v) {
		// The old value decides both the new one and which event is logged: stored true becomes
		// false and logs the close event. getSwitchState then redraws the row and path text from
		// the new value.
		UmengAnaUtil.generalOp(v.getContext(), "wp_download_set");
		boolean isExternalWpDownload = WpPrefUtil.isDownloadToExStorage(this);
		WpPrefUtil.setDownloadToExStorage(this, !isExternalWpDownload);
		getSwitchState();
		if (isExternalWpDownload) {
			UmengAnaUtil.generalOp(v.getContext(), "wp_download_set_close");
		} else {
			UmengAnaUtil.generalOp(v.getContext(), "wp_download_set_open");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.wp_download_set_layout:
		{
			// Turning the option off needs no confirmation; turning it on asks first only on API
			// 19 and later, and older versions switch at once.
			if (WpPrefUtil.isDownloadToExStorage(this)) {
				toggleDownloadSet(v);
			} else if (VerUtil.sdkSupport(19)) {
				wpDownloadSetDialog(v);
			} else {
				toggleDownloadSet(v);
			}
			
		}
			break;
		case R.id.clean_layout: {
			AnalysisUtil.event("set_clear_cache");
			new ClearCacheTask(this).execute();
			break;
		}
		case R.id.favour_layout:
		{
			// Passes the stored (old) value; setSwitchState writes its inverse and draws the new
			// state. Example: stored false logs the open event, stores true and shows the checked
			// icon.
			boolean isChecked = PrefUtil.getBoolean(getApplicationContext(), "FAVOUR_DOWNLOAD", false);
			if (isChecked) {
				AnalysisUtil.event("set_fav_down_close");
			} else {
				AnalysisUtil.event("set_fav_down_open");
			}
			setSwitchState(isChecked, mFavourDes);
			break;
		}
		case R.id.favour_with_download_layout:
		{
			// With no login uid the login check runs, and if it returns false the tap ends with
			// nothing changed.
			String loginUid = UserUtil.getLoginUid(this,"");
			if (TextUtils.isEmpty(loginUid)) {
				if (!UserUtil.checkIsLogin(v.getContext(), R.string.use_with_login)) {
					return;
				}
			}
			
			// The option is stored per user under the login uid. Turning it on repeats the login
			// check; turning it off does not.
			boolean isChecked = PrefUtil.getBoolean(this, loginUid, false);
			if (!isChecked) {
				if (!UserUtil.checkIsLogin(v.getContext(), R.string.use_with_login)) {
					return;
				}
			}
			
			// The inverted value is written only when a uid is known; setSwitchState below only
			// updates this row's text and icon.
			if(!TextUtils.isEmpty(loginUid)){
				PrefUtil.putBoolean(this, loginUid, !isChecked);
			}
			
			if (isChecked) {
				AnalysisUtil.event("set_down_fav_close");
			} else {
				AnalysisUtil.event("set_down_fav_open");
			}
			setSwitchState(isChecked, mDownloadFavourDes);
			break;
		}
		case R.id.wp_modle_set_layout:
		{
			// Scroll mode is refused with a toast where PretendScreen is true. Otherwise both
			// fields flip: tapping twice restores isWallpaperRoll and clears isWpModleChange, so
			// onPause writes nothing. Unlike the other toggles, setSwitchState receives the new
			// value here.
			boolean isVisitscreen = WpDisplayUtil.getInstance(this).PretendScreen(this);
			if (isVisitscreen) {
				ToastUtil.showToast(this, "你的三星手机不支持滚屏壁纸");
				return;
			}
			
			isWpModleChange = !isWpModleChange;
			isWallpaperRoll = !isWallpaperRoll;
			setSwitchState(isWallpaperRoll, mWpModleDes);
			break;
		}
		case R.id.lw_sound_layout:
		{
			// IsMuted true means sound off, so a stored true logs the music-open event because the
			// tap is about to unmute; setSwitchState stores the inverse.
			boolean isChecked = PrefUtil.getBoolean(getApplicationContext(), "IsMuted", false);
			if (isChecked) {
				AnalysisUtil.event("set_livewallpaper_music_open");
			} else {
				AnalysisUtil.event("set_livewallpaper_music_close");
			}
			setSwitchState(isChecked, mLwSoundDes);
			break;
			
		}
		// The remaining rows only open other screens or the gallery pick and change no state in
		// this activity.
		case R.id.lw_failure_layout:
			startActivity(new Intent(this, LwHelpChooseActivity.class));
			break;
		case R.id.lw_auto_change_layout:
			LwAutoChangeActivity.launch(this);
			break;
		case R.id.portrait_help_layout:
			WebActivity.launch(this,UrlUtil.getPortraitHelpUrl());
			break;
		case R.id.about_layout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.onekey_change_ll:
			WpOnekeyChangeSetActivity.launch(this);
			break;
		case R.id.auto_change_ll:
			FunChangeActivity.launch(this);
			break;
		case R.id.photo_setwp_ll:
			openPhotosForSetWallpaper();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开系统相册选择图片，用于用户自己设置壁纸
	 */
	private void openPhotosForSetWallpaper() {
		// The pick is started for a result so the chosen image returns to onActivityResult under
		// PHOTO_PICTURE; if the intent cannot be started, the exception is caught and a toast
		// shown instead.
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PHOTO_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.cannot_open_photos);
		}
	}
	
	
	/**
	 * Redraws one row chosen by the text view's id. The favour and sound cases also write the
	 * inverse of isChecked; the download-favour and scroll-mode cases only draw, because onClick
	 * stores or defers those values.
	 */
	private void setSwitchState(boolean isChecked, View v) {
		switch (v.getId()) {
		// isChecked is the old value here, so true draws the closed text and unchecked icon.
		case R.id.favour_describle:
			PrefUtil.putBoolean(getApplicationContext(), "FAVOUR_DOWNLOAD", !isChecked);
			if (isChecked) {
				((TextView)v).setText(getString(R.string.close));
				mFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			} else {
				((TextView)v).setText(getString(R.string.open));
				mFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
			}
			break;
		case R.id.favour_statu:		
			
			if (isChecked) {
				((TextView)v).setText(getString(R.string.close));
				mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			} else {
				((TextView)v).setText(getString(R.string.open));
				mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
			}
			
			break;
		// isChecked is the old muted flag: true means the tap unmutes, so the row shows open and
		// checked.
		case R.id.lw_sound_describle:
			PrefUtil.putBoolean(getApplicationContext(), "IsMuted", !isChecked);
			if (isChecked) {
				((TextView)v).setText(getString(R.string.open));
				mLwSoundSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				((TextView)v).setText(getString(R.string.close));
				mLwSoundSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			}
			break;
		// isChecked is already the new scroll choice and is drawn as given.
		case R.id.wp_modle_set_desc_tv:
			if (isChecked) {
				((TextView)v).setText(getString(R.string.open));
				mWpModleSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				((TextView)v).setText(getString(R.string.close));
				mWpModleSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			}
			break;
		}
	}

	/**
	 * Opens the questionnaire page at most once: it needs the online flag equal to "true", the
	 * local flag still true (default true) and a non-empty URL parameter. The local flag is
	 * cleared before launching, so later calls do nothing even if the page is closed at once.
	 */
	private void checkShowQuestionnaire() {
		String umengShowStr = UmengOnlineUtil.getConfigParam(this, "open_sl_questionnaire");
		LogUtil.i(this, "checkShowQuestionnaire", "umengShowStr = " + umengShowStr);
		
		boolean umengShow = false;
		if(!TextUtils.isEmpty(umengShowStr) && umengShowStr.equalsIgnoreCase("true")){
			umengShow = true;
		}
		LogUtil.i(this, "checkShowQuestionnaire", "umengShow = " + umengShow);
		boolean show = PrefUtil.getBoolean(this, "show_sl_questionnarie", true);
		show = show && umengShow;
		LogUtil.i(this, "checkShowQuestionnaire", "show = " + show);
		String questionnaireURL = UmengOnlineUtil.getConfigParam(this, "sl_questionnaire_url");
		if(show && !TextUtils.isEmpty(questionnaireURL)){
			PrefUtil.putBoolean(this, "show_sl_questionnarie", false);
			MobclickAgent.onEvent(this, "sl_questionnaire_show_count");
			WebActivity.launch(this, questionnaireURL);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws all rows on each return, so changes made on screens started from here show up.
		getSwitchState();
	}

	/**
	 * Sets each row's text and icon and the path label from stored values, and reloads
	 * isWallpaperRoll from the display settings; it writes nothing.
	 */
	public void getSwitchState() {
		if(DeviceUtil.hasExternalStorage(this) && WpPrefUtil.isDownloadToExStorage(this)){
			// The external path is shown only when storage is present and the option is on; if
			// either fails, the internal path is shown.
			mWpDownloadPathTv.setText(Const.Dir.getExteranlLocalWp(this));
		}else{
			mWpDownloadPathTv.setText(Const.Dir.getLocalWp());
		}
		
		if(PrefUtil.getBoolean(getApplicationContext(), "FAVOUR_DOWNLOAD", false)){
			mFavourDes.setText(getString(R.string.open));
			mFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
		}else{
			mFavourDes.setText(getString(R.string.close));
			mFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
		
		// The per-user option shows as on only for a logged-in user whose uid key is stored true.
		if(UserUtil.isLogin() && PrefUtil.getBoolean(this, UserUtil.getLoginUid(this,""), false)){
			mDownloadFavourDes.setText(getString(R.string.open));
			mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
		}else{
			mDownloadFavourDes.setText(getString(R.string.close));
			mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
		
		// The sound row is drawn inverted: a stored muted flag shows closed.
		if(PrefUtil.getBoolean(getApplicationContext(), "IsMuted", false)){
			mLwSoundDes.setText(getString(R.string.close));
			mLwSoundSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}else{
			mLwSoundDes.setText(getString(R.string.open));
			mLwSoundSwitch.setImageResource(R.drawable.sm_sl_checked);
		}
		
		// isWallpaperRoll is set to true when the display is not vertical, and to false when it
		// is.
		if (WpDisplayUtil.getInstance(this).isVerticalWallpaper(this)) {
			isWallpaperRoll = false;
			mWpModleDes.setText(getString(R.string.close));
			mWpModleSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		} else {
			isWallpaperRoll = true;
			mWpModleDes.setText(getString(R.string.open));
			mWpModleSwitch.setImageResource(R.drawable.sm_sl_checked);
		}
		
		if (WpPrefUtil.isDownloadToExStorage(this)) {
			mWpDownloadDes.setText(getString(R.string.open));
			mWpDownloadSwitch.setImageResource(R.drawable.sm_sl_checked);
		} else {
			mWpDownloadDes.setText(getString(R.string.close));
			mWpDownloadSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scroll choice is persisted once per pause and only if it changed; the flag is then
		// reset so a later pause with no new tap writes nothing.
		if (isWpModleChange) {
			WpDisplayUtil.getInstance(this).setWallpaperRoll(this,isWallpaperRoll);
		}
		isWpModleChange = false;
	}
	
	/**
	 * 截取壁纸
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			// Crop output goes to a temp file instead of the returned intent (return-data false),
			// with the aspect ratio set to the wallpaper's width and height so the crop matches
			// the wallpaper shape.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", WpDisplayUtil.getInstance(this).getWallpaperWidth());
			intent.putExtra("aspectY", WpDisplayUtil.getInstance(this).getWallpaperHeight());
			intent.putExtra("return-data", false);
			intent.putExtra("scale", true);
			
			// Any older temp file is deleted first because onActivityResult treats an existing
			// file as proof this crop succeeded; the parent directory is created so the crop
			// screen can write there.
			File saveScalePicFile = FileUtil.getCropTempFile();
			if (!saveScalePicFile.getParentFile().exists())
				saveScalePicFile.getParentFile().mkdirs();
			if (saveScalePicFile.exists())
				saveScalePicFile.delete();
			
			Uri.fromFile(saveScalePicFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveScalePicFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, PHOTO_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.cannot_open_photos);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with a code other than RESULT_OK, and unknown request codes, fall through with
		// no action or message.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == PHOTO_PICTURE) {
			// A pick that returns no intent gives no image URI, so the flow stops here before
			// cropping.
			if (data == null) {
				ToastUtil.showToast(this, R.string.op_failed);
				return;
			}
			Uri uri = data.getData();
			startPhotoZoom(uri);
		} else if (resultCode == RESULT_OK && requestCode == PHOTO_CROP) {
			File photoFile = FileUtil.getCropTempFile();
			if (!photoFile.exists()) {
				// 判断裁剪临时文件是否存在
				ToastUtil.showToast(this, R.string.image_crop_failed);
				return;
			}

			// setWallpaper reports success as a boolean, which picks the toast; the temp file
			// stays in place until the next crop deletes it.
			if (WpWallpaperUtil.setWallpaper(this, photoFile.getAbsolutePath())) {
				ToastUtil.showToast(this, R.string.set_wallpaper_success);
			} else {
				ToastUtil.showToast(this, R.string.set_wallpaper_failed);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Nothing else to release here; the pending scroll choice is written in onPause, which
		// runs before destruction.
		super.onDestroy();
	}

}
