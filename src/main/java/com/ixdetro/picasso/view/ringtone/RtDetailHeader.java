package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Header of a ringtone detail page: name, author, description and tags, the menu, and a play
 * button that plays the ringtone (the saved file when there is one, else its preview fetched into
 * TEMP_RT). Playing stops when the page pauses or is swiped away.
 */
public class RtDetailHeader extends DetailHeaderView implements DetailPage.LifeCycleListener {

	private RtBean mRtBean;
	private TextView mPlayBtn;
	private boolean mPlaying;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public RtDetailHeader(Context context) {
		super(context);
		addPlayButton();
	}

	public RtDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		addPlayButton();
	}

	private void addPlayButton() {
		mPlayBtn = addMenuButton(R.string.detail_play, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlaying) {
					stopPlay();
				} else {
					play();
				}
			}
		});
	}

	public void setItem(RtBean item, DetailPage<RtBean> page) {
		mRtBean = item;
		String name = item.name;
		if (!TextUtils.isEmpty(item.author)) {
			name = name + " - " + item.author;
		}
		bind(item, null, name, item.desc, item.tags, item.isFav, item.adBean);
		if (page != null) {
			page.addLifeCycleListener(this);
		}
	}

	private void play() {
		if (mRtBean == null) {
			return;
		}
		setPlaying(true);
		// The ringtone is found saved or fetched into TEMP_RT, the file the set dialog saves.
		RtDetailPlayImageButton.fetch(getContext(), mRtBean, new RtDetailPlayImageButton.FetchListener() {
			@Override
			public void onFetched(File file) {
				if (!mPlaying) {
					return;
				}
				if (file == null) {
					setPlaying(false);
					ToastUtil.showToast(getContext(), R.string.op_failed);
					return;
				}
				playFile(file.getAbsolutePath());
			}
		});
	}

	private void playFile(final String path) {
		// Played to its end, the ringtone leaves the button on play again.
		MPlayerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setPlaying(false);
			}
		});
		// The player prepares synchronously, so it is started off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = MPlayerManager.play(path);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mPlaying) {
							if (ok) {
								MPlayerManager.stopPlayer();
							}
							return;
						}
						if (!ok) {
							setPlaying(false);
							ToastUtil.showToast(getContext(), R.string.op_failed);
						}
					}
				});
			}
		}).start();
	}

	private void stopPlay() {
		if (mPlaying) {
			MPlayerManager.stopPlayer();
		}
		setPlaying(false);
	}

	private void setPlaying(boolean playing) {
		mPlaying = playing;
		mPlayBtn.setText(playing ? R.string.detail_stop : R.string.detail_play);
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		if (mRtBean != null) {
			mRtBean.isFav = isFav;
		}
	}

	@Override
	public void onPause() {
		stopPlay();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!isVisibleToUser) {
			stopPlay();
		}
	}
}
