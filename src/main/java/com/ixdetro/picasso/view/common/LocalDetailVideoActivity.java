package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.VideoWpLocalSetActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.Serializable;

/**
 * Previews a video file on this device (VwBean.localVideoPath) and sets it as the video
 * wallpaper: the path goes to LwPrefUtil and the system's live wallpaper preview opens on
 * LwVideoLiveWallpaper. The settings button opens VideoWpLocalSetActivity.
 */
public class LocalDetailVideoActivity extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = LocalDetailVideoActivity.class.getSimpleName();
	protected static final String KEY_BEAN = "VwBean";

	protected VwBean mBean;
	protected VideoView mVideoView;
	protected ImageView mCoverView;
	protected TextView mTitleView;
	protected View mBackView;
	protected View mSettingView;
	protected Button mSetButton;
	protected ProgressBar mProgressBar;

	public static void launch(Context context, VwBean bean) {
		launch(context, bean, LocalDetailVideoActivity.class);
	}

	protected static void launch(Context context, VwBean bean, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(KEY_BEAN, (Serializable) bean);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBean = (VwBean) getIntent().getSerializableExtra(KEY_BEAN);
		if (mBean == null) {
			finish();
			return;
		}
		setContentView(createContentView());
		mTitleView.setText(TextUtils.isEmpty(mBean.name) ? getString(R.string.back) : mBean.name);
		mBackView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
		mSetButton.setOnClickListener(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				float volume = LwPrefUtil.isLwpVoiceOpened(LocalDetailVideoActivity.this) ? 1.0f : 0.0f;
				mp.setVolume(volume, volume);
				mCoverView.setVisibility(View.GONE);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.w(TAG, "onError", "what = " + what + " extra = " + extra);
				// the cover stays up; the video can still be set
				return true;
			}
		});
		playVideo();
	}

	/**
	 * The screen: the video under its cover, a top bar with back (and the title) and settings,
	 * and at the bottom the set button with a progress bar above it.
	 */
	private View createContentView() {
		int pad = DeviceUtil.dip2px(this, 12);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		mVideoView = new VideoView(this);
		root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mCoverView = new ImageView(this);
		mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		root.addView(mCoverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout top = new LinearLayout(this);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		mBackView = top;
		mBackView.setId(R.id.back_layout);
		mTitleView = new TextView(this);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setPadding(pad, pad, pad, pad);
		top.addView(mTitleView);
		root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		TextView setting = new TextView(this);
		setting.setText(R.string.setting);
		setting.setTextColor(Color.WHITE);
		setting.setPadding(pad, pad, pad, pad);
		mSettingView = setting;
		root.addView(setting, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setPadding(pad, pad, pad, pad);
		mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		bottom.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mSetButton = new Button(this);
		mSetButton.setText(R.string.apply);
		bottom.addView(mSetButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	/** Plays the local file. */
	protected void playVideo() {
		if (!TextUtils.isEmpty(mBean.localVideoPath) && new File(mBean.localVideoPath).exists()) {
			mVideoView.setVideoPath(mBean.localVideoPath);
			mVideoView.start();
		} else {
			ToastUtil.showToast(this, R.string.file_not_exist);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			finish();
		} else if (v == mSettingView) {
			VideoWpLocalSetActivity.launch(this);
		} else if (v == mSetButton) {
			onSetClicked();
		}
	}

	/** Sets the local file; subclasses fetch it first. */
	protected void onSetClicked() {
		setVideoWallpaper(mBean.localVideoPath);
	}

	/**
	 * Stores the video the wallpaper plays and opens the live wallpaper preview on it.
	 */
	protected void setVideoWallpaper(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			ToastUtil.showToast(this, R.string.file_not_exist);
			return;
		}
		LogUtil.i(TAG, "setVideoWallpaper path = " + path);
		LwPrefUtil.setLwpVideoPath(this, path);
		VideoWpLocalSetActivity.setToWallPaper(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null && mCoverView.getVisibility() == View.GONE) {
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
}
