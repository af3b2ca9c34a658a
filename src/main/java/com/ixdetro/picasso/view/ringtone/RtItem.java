package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * One ringtone row (rt_item, rt_home_item, rt_local_item): play button, name, progress and time,
 * and two buttons, the first to set the ringtone and the second to save it (delete in the local
 * list). The play button plays the row's ringtone on MPlayerManager's shared player; the row
 * that played last is lastPalyRtItem, which shows the progress while the player runs.
 */
public class RtItem extends RelativeLayout implements View.OnClickListener {

	private static final String tag = RtItem.class.getSimpleName();
	private static final int PROGRESS_MAX = 1000;
	private static final long PROGRESS_INTERVAL = 200;

	public interface ItemOnClickListener {
		/** The set button. */
		void firstOnClick(View v);

		/** The save (or delete) button. */
		void secondOnClick(View v);
	}

	public interface PlaySuccessListener {
		void playSuccess(MediaPlayer player);
	}

	/** Told what the play button did. */
	public interface PlayOpListener {
		void play();

		void pause();

		void unPause();

		void stop();
	}

	/** The row whose ringtone the shared player holds, playing or paused; null when none. */
	public static RtItem lastPalyRtItem;
	/** The ringtone the shared player holds; a recycled row showing it takes it over again. */
	private static RtBean sPlayingBean;

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private RtBean mBean;
	private View mTopLine;
	private RtDetailPlayImageButton mPlayBtn;
	private TextView mNameView;
	private TextView mTimeView;
	private ProgressBar mProgressBar;
	private TextView mFirstView;
	private TextView mSecondView;

	private ItemOnClickListener mItemOnClickListener;
	private PlaySuccessListener mPlaySuccessListener;
	private PlayOpListener mPlayOpListener;
	private MediaPlayer mPlayer;

	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (lastPalyRtItem != RtItem.this || mPlayer == null) {
				return;
			}
			updateProgress();
			if (isPlayerPlaying(mPlayer)) {
				sHandler.postDelayed(this, PROGRESS_INTERVAL);
			} else {
				mPlayBtn.setPlaying(false);
			}
		}
	};

	public RtItem(Context context) {
		super(context);
	}

	public RtItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTopLine = findViewById(R.id.rt_top_line);
		mPlayBtn = (RtDetailPlayImageButton) findViewById(R.id.play);
		mNameView = (TextView) findViewById(R.id.rt_name);
		mTimeView = (TextView) findViewById(R.id.rt_time);
		mProgressBar = (ProgressBar) findViewById(R.id.rt_progress);
		mFirstView = (TextView) findViewById(R.id.rt_first);
		mSecondView = (TextView) findViewById(R.id.rt_second);
		mProgressBar.setMax(PROGRESS_MAX);
		mPlayBtn.setOnClickListener(this);
		mFirstView.setOnClickListener(this);
		mSecondView.setOnClickListener(this);
	}

	/** Binds a ringtone; the row shows it idle unless it is the one the player holds. */
	public void initView(RtBean bean) {
		mBean = bean;
		mNameView.setText(bean.name);
		if (lastPalyRtItem == this && !isPlayingBean(bean)) {
			// This row was recycled for another ringtone, so it no longer shows the one playing.
			sHandler.removeCallbacks(mProgressRunnable);
			lastPalyRtItem = null;
		} else if (lastPalyRtItem != this && isPlayingBean(bean)) {
			if (lastPalyRtItem != null) {
				lastPalyRtItem.showIdle();
			}
			lastPalyRtItem = this;
		}
		showIdle();
	}

	public void hideTopLine() {
		mTopLine.setVisibility(View.GONE);
	}

	public RtDetailPlayImageButton getPlayBtn() {
		return mPlayBtn;
	}

	public void setItemOnClickListener(ItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public void setPlaySuccssListener(PlaySuccessListener listener) {
		mPlaySuccessListener = listener;
	}

	public void setPlayOpListener(PlayOpListener listener) {
		mPlayOpListener = listener;
	}

	public void setSecondTextDrawable(Context context, int resId) {
		mSecondView.setCompoundDrawablesWithIntrinsicBounds(null,
				context.getResources().getDrawable(resId), null, null);
	}

	public void setSecondTextViewText(int resId) {
		mSecondView.setText(resId);
	}

	/**
	 * Shows the player's position and state, and keeps the progress moving while it plays.
	 */
	public void startProgress(MediaPlayer player) {
		mPlayer = player;
		sHandler.removeCallbacks(mProgressRunnable);
		if (player == null) {
			showIdle();
			return;
		}
		boolean playing = isPlayerPlaying(player);
		mPlayBtn.setPlaying(playing);
		if (mBean != null) {
			mBean.isPlaying = playing;
		}
		updateProgress();
		if (playing) {
			sHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
		}
	}

	/**
	 * The player has started this row's ringtone: the row leaves its loading look and follows
	 * the player until it completes.
	 */
	public void restoreView(MediaPlayer player) {
		mPlayBtn.setEnabled(true);
		listenCompletion(player);
		startProgress(player);
	}

	/** When the ringtone has played to its end, the row that played it goes back to idle. */
	private static void listenCompletion(MediaPlayer player) {
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					resetLastPlayRtItem();
				}
			});
		}
	}

	/**
	 * Makes this row the one the player holds for bean (selected), showing player's state; or
	 * takes that role from it (not selected), stopping its ringtone. Null arguments keep what
	 * the row has.
	 */
	public void setSelected(boolean selected, RtBean bean, MediaPlayer player, PlayOpListener listener) {
		if (bean != null) {
			mBean = bean;
		}
		if (listener != null) {
			mPlayOpListener = listener;
		}
		if (selected) {
			if (lastPalyRtItem != null && lastPalyRtItem != this) {
				lastPalyRtItem.showIdle();
			}
			lastPalyRtItem = this;
			sPlayingBean = mBean;
			if (player != null) {
				restoreView(player);
			}
		} else if (lastPalyRtItem == this) {
			MPlayerManager.stopPlayer();
			resetLastPlayRtItem();
		} else {
			showIdle();
		}
	}

	/** The row that played last goes back to its idle look and the player is let go of. */
	public static void resetLastPlayRtItem() {
		RtItem item = lastPalyRtItem;
		lastPalyRtItem = null;
		if (sPlayingBean != null) {
			sPlayingBean.isPlaying = false;
		}
		sPlayingBean = null;
		if (item != null) {
			item.showIdle();
			if (item.mPlayOpListener != null) {
				item.mPlayOpListener.stop();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPlayBtn) {
			onPlayClick();
		} else if (v == mFirstView) {
			if (mItemOnClickListener != null) {
				mItemOnClickListener.firstOnClick(v);
			}
		} else if (v == mSecondView) {
			if (mItemOnClickListener != null) {
				mItemOnClickListener.secondOnClick(v);
			}
		}
	}

	private void onPlayClick() {
		if (mBean == null) {
			return;
		}
		if (lastPalyRtItem == this) {
			if (MPlayerManager.isPlaying()) {
				MPlayerManager.pausePlayer();
				mBean.isPlaying = false;
				sHandler.removeCallbacks(mProgressRunnable);
				mPlayBtn.setPlaying(false);
				if (mPlayOpListener != null) {
					mPlayOpListener.pause();
				}
				return;
			}
			if (resumePlayer()) {
				startProgress(MPlayerManager.getPlayer());
				if (mPlayOpListener != null) {
					mPlayOpListener.unPause();
				}
				return;
			}
		}
		// Another ringtone, or one the player no longer holds: it starts from the beginning.
		MPlayerManager.stopPlayer();
		resetLastPlayRtItem();
		lastPalyRtItem = this;
		sPlayingBean = mBean;
		final RtBean bean = mBean;
		mTimeView.setText(R.string.loading);
		mPlayBtn.play(bean, new RtDetailPlayImageButton.PlayListener() {
			@Override
			public void onPlayStart(MediaPlayer player) {
				if (sPlayingBean != bean) {
					// Another ringtone was asked for meanwhile.
					return;
				}
				bean.isPlaying = true;
				listenCompletion(player);
				if (lastPalyRtItem == RtItem.this && mBean == bean) {
					if (mPlaySuccessListener != null) {
						mPlaySuccessListener.playSuccess(player);
					} else {
						restoreView(player);
					}
					if (mPlayOpListener != null) {
						mPlayOpListener.play();
					}
				}
			}

			@Override
			public void onPlayFailed() {
				LogUtil.i(tag, "play failed " + bean.id);
				if (sPlayingBean == bean) {
					resetLastPlayRtItem();
				}
				ToastUtil.showToast(getContext(), R.string.op_failed);
			}
		});
	}

	/** Goes on with a paused ringtone; false when the player holds none to go on with. */
	private static boolean resumePlayer() {
		try {
			MPlayerManager.unPausePlayer();
			return MPlayerManager.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private boolean isPlayingBean(RtBean bean) {
		return sPlayingBean != null && bean != null
				&& (sPlayingBean == bean || TextUtils.equals(sPlayingBean.id, bean.id));
	}

	private void showIdle() {
		sHandler.removeCallbacks(mProgressRunnable);
		mPlayer = null;
		mPlayBtn.setPlaying(false);
		mPlayBtn.setEnabled(true);
		mProgressBar.setProgress(0);
		mTimeView.setText(mBean == null ? "" : formatTime(mBean.duration));
	}

	private void updateProgress() {
		int position = 0;
		long duration = mBean == null ? 0 : mBean.duration;
		try {
			position = mPlayer.getCurrentPosition();
			int playerDuration = mPlayer.getDuration();
			if (playerDuration > 0) {
				duration = playerDuration;
			}
		} catch (Exception e) {
			// not prepared: nothing to show
		}
		mProgressBar.setProgress(duration > 0 ? (int) (position * (long) PROGRESS_MAX / duration) : 0);
		mTimeView.setText(formatTime(position) + "/" + formatTime(duration));
	}

	private static boolean isPlayerPlaying(MediaPlayer player) {
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Milliseconds as m:ss, e.g. 65000 gives "1:05". */
	private static String formatTime(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
