/*
 * Settings screen for the video live wallpaper. One row toggles wallpaper sound, stored in
 * LwPrefUtil and applied to LwVideoLiveWallpaper at once. A help row opens the system live
 * wallpaper chooser preset to LwVideoLiveWallpaper. On API 19 and up another row starts a system
 * video picker, and onActivityResult resolves the picked content to a file path and opens it in
 * LocalDetailVideoActivity.
 */
package com.ixdetro.picasso.view;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.common.LocalDetailVideoActivity;
import com.ixdetro.picasso.view.livewallpaper.LwVideoLiveWallpaper;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class VideoWpLocalSetActivity extends GeneralActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult to recognise the video picker result.
	 */
	private static final int CHOSE_VIDEO_CODE = 111;
	private static final String tag = VideoWpLocalSetActivity.class.getSimpleName();
	private LinearLayout mBackLayout;
	private RelativeLayout mVoiceLayout;
	private RelativeLayout mHelpLayout;
	private RelativeLayout mChoseLocalLayout;
	private TextView mVoiceDes;
	private ImageView mVoiceSwitch;

	public static void launch(Context context){
		Intent intent = new Intent(context, VideoWpLocalSetActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videowp_local_set_activity);

		initView();

	}

	private void initView() {

		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		mVoiceLayout = (RelativeLayout) findViewById(R.id.set_voice_desk_layout);
		mHelpLayout = (RelativeLayout) findViewById(R.id.set_fail_layout);
		mChoseLocalLayout = (RelativeLayout) findViewById(R.id.chose_local_layout);
		mVoiceDes = (TextView) findViewById(R.id.set_voice_desk_describle);
		mVoiceSwitch = (ImageView) findViewById(R.id.set_voice_desk_switch);

		mBackLayout.setOnClickListener(this);
		mVoiceLayout.setOnClickListener(this);
		mHelpLayout.setOnClickListener(this);
		mChoseLocalLayout.setOnClickListener(this);

		// The local video row is hidden below API 19 because onActivityResult only resolves a file
		// path from API 19 on.
		if (Build.VERSION.SDK_INT < 19){
			mChoseLocalLayout.setVisibility(View.GONE);
		}

		// Runs after the views are looked up, since getSwitchState writes to mVoiceDes and
		// mVoiceSwitch.
		getSwitchState();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.set_voice_desk_layout:
			// Reads the stored state and writes its inverse to both the UI and preferences, e.g.
			// stored true shows "close", stores false and silences the wallpaper.
			boolean isOpened =  LwPrefUtil.isLwpVoiceOpened(v.getContext());
			setSwitchState(isOpened ? false : true, mVoiceDes);
			LwPrefUtil.setLwpVoiceOpened(this, isOpened ? false : true);
			if (isOpened) {
				LwVideoLiveWallpaper.voiceSilence(this);
			} else {
				LwVideoLiveWallpaper.voiceNormal(this);
			}
			break;

		case R.id.set_fail_layout:
			setToWallPaper(this);
			break;

		case R.id.chose_local_layout:
			choseLocalVideo();
			break;

		case R.id.back_layout:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * The toast is shown right after the picker starts; if no activity can handle the request, the
	 * catch blocks show the no-file toast instead.
	 */
	private void choseLocalVideo() {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, CHOSE_VIDEO_CODE);
				ToastUtil.showToast(this, R.string.please_chose_a_video_file);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.no_file_chose);
			} catch (Error e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.no_file_chose);
			}
	}

	/***
	 * 设置开关的状态
	 * @param state true , 打开开关
	 *             false, 关闭开关
	 * @param view
	 */
	private void setSwitchState(boolean state, View view) {
		// Only the voice description view is handled; any other view id leaves the UI unchanged.
		switch (view.getId()) {
			// 设置音乐开关的状态
			case R.id.set_voice_desk_describle:
				if (state) {
					((TextView) view).setText(getString(R.string.open));
					mVoiceSwitch.setImageResource(R.drawable.sm_sl_checked);
				} else {
					((TextView) view).setText(getString(R.string.close));
					mVoiceSwitch.setImageResource(R.drawable.sm_sl_unchecked);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/***
	 * 获取开关的状态
	 */
	public void getSwitchState() {
		// Null check guards a call before initView has looked up the views.
		if(mVoiceDes != null){
			// 获取音量开关的状态
			if (LwPrefUtil.isLwpVoiceOpened(this) ) {
				mVoiceDes.setText(getString(R.string.open));
				mVoiceSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				mVoiceDes.setText(getString(R.string.close));
				mVoiceSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(tag, "onActivityResult request code = "+requestCode+" result code = "
				+resultCode+" data = "+data);
		if (requestCode == CHOSE_VIDEO_CODE) {
			// Cancel, missing data and a missing Uri each end with their own toast, and only a
			// resolved path that exists on disk opens the detail screen.
			if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtil.showToast(this, R.string.op_canceled);
			} else if (null != data){
				 android.net.Uri uri = data.getData();
				 if (null == uri) {
					 ToastUtil.showToast(this, R.string.op_failed);
				 } else {
					String path = "";
					// Below API 19 path stays empty, which fails the check below and shows the
					// file error toast.
					if(Build.VERSION.SDK_INT >= 19){
						path = FileUtil.getPath(this, uri);
					}
					LogUtil.i(tag, "local a chose video file path = "+path);
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {

						VwBean bean = new VwBean();
						// The file path doubles as the bean uuid and as its local video path.
						bean.setUuid(path);
						bean.localVideoPath = path;
						LogUtil.i(tag, "VwBean localVideoPath = "+bean.localVideoPath);
						LocalDetailVideoActivity.launch(this, bean);

					}else {
						ToastUtil.showToast(this, R.string.chose_file_exists_error);
					}
				 }
			} else {
				ToastUtil.showToast(this, R.string.op_failed);
			}
		}
	}

	/**
	 * Static so other screens can open the live wallpaper chooser with any Context; a failure to
	 * start it shows an operation-failed toast.
	 */
	public static void setToWallPaper(Context context) {
		LogUtil.i(tag, "setToWallPaper context == "+context);
		try {
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(context,LwVideoLiveWallpaper.class));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, R.string.op_failed);
		} catch (Error e) {
			e.printStackTrace();
			ToastUtil.showToast(context, R.string.op_failed);
		}
	}

}
