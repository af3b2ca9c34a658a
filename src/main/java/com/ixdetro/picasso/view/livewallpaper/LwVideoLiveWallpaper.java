package com.ixdetro.picasso.view.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;

/**
 * The video wallpaper: plays the video file stored by LwPrefUtil.setLwpVideoPath on the wallpaper
 * surface, looping, with sound as LwPrefUtil.isLwpVoiceOpened says. voiceSilence and voiceNormal
 * switch the sound of the running wallpaper.
 */
public class LwVideoLiveWallpaper extends WallpaperService {

	private static final String TAG = LwVideoLiveWallpaper.class.getSimpleName();

	public static final String ACTION_VOICE = "com.ixdetro.picasso.action.VIDEO_WALLPAPER_VOICE";
	public static final String EXTRA_VOICE_OPENED = "voiceOpened";

	/** Mutes the running video wallpaper. */
	public static void voiceSilence(Context context) {
		sendVoice(context, false);
	}

	/** Turns the sound of the running video wallpaper on. */
	public static void voiceNormal(Context context) {
		sendVoice(context, true);
	}

	private static void sendVoice(Context context, boolean opened) {
		Intent intent = new Intent(ACTION_VOICE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_VOICE_OPENED, opened);
		context.sendBroadcast(intent);
	}

	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	class VideoEngine extends Engine {
		private MediaPlayer mPlayer;
		private String mPlayingPath;

		private final BroadcastReceiver mVoiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setVoice(intent.getBooleanExtra(EXTRA_VOICE_OPENED, true));
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			registerReceiver(mVoiceReceiver, new IntentFilter(ACTION_VOICE));
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			startPlayer(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// a video chosen since the last start is picked up when the wallpaper shows again
			String path = LwPrefUtil.getLwpVideoPath(LwVideoLiveWallpaper.this);
			if (visible && !TextUtils.equals(path, mPlayingPath)) {
				startPlayer(getSurfaceHolder());
				return;
			}
			if (mPlayer == null) {
				return;
			}
			try {
				if (visible) {
					mPlayer.start();
				} else if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
			} catch (IllegalStateException e) {
				LogUtil.w(TAG, "onVisibilityChanged", e.toString());
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			releasePlayer();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			try {
				unregisterReceiver(mVoiceReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			releasePlayer();
		}

		private void startPlayer(SurfaceHolder holder) {
			releasePlayer();
			String path = LwPrefUtil.getLwpVideoPath(LwVideoLiveWallpaper.this);
			LogUtil.i(TAG, "startPlayer path = " + path);
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
				return;
			}
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setSurface(holder.getSurface());
				mPlayer.setDataSource(path);
				mPlayer.setLooping(true);
				mPlayingPath = path;
				setVoice(LwPrefUtil.isLwpVoiceOpened(LwVideoLiveWallpaper.this));
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				LogUtil.e(TAG, "startPlayer", path + " " + e);
				releasePlayer();
			}
		}

		private void setVoice(boolean opened) {
			if (mPlayer != null) {
				float volume = opened ? 1.0f : 0.0f;
				mPlayer.setVolume(volume, volume);
			}
		}

		private void releasePlayer() {
			if (mPlayer != null) {
				try {
					mPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mPlayer = null;
			}
			mPlayingPath = null;
		}
	}
}
