package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * An online video wallpaper: streams the video under its cover; setting it first downloads the
 * video to VwBean.getDownloadPath() (once), then sets that file like LocalDetailVideoActivity.
 */
public class DetailVideoWpActivity extends LocalDetailVideoActivity {

	private static final String TAG = DetailVideoWpActivity.class.getSimpleName();

	private AsyncTaskNew<Void, Void, String> mDownloadTask;

	public static void launch(Context context, VwBean bean) {
		launch(context, bean, DetailVideoWpActivity.class);
	}

	@Override
	protected void playVideo() {
		GlideUtil.loadImage(this, mBean.imageURL, mCoverView, R.drawable.loading_lw);
		if (isDownloaded()) {
			mBean.localVideoPath = mBean.getDownloadPath();
			mVideoView.setVideoPath(mBean.localVideoPath);
		} else if (!TextUtils.isEmpty(mBean.videoURL)) {
			mVideoView.setVideoPath(mBean.videoURL);
		} else {
			return;
		}
		mVideoView.start();
	}

	private boolean isDownloaded() {
		return new File(mBean.getDownloadPath()).exists();
	}

	@Override
	protected void onSetClicked() {
		if (isDownloaded()) {
			mBean.localVideoPath = mBean.getDownloadPath();
			setVideoWallpaper(mBean.localVideoPath);
			return;
		}
		if (TextUtils.isEmpty(mBean.videoURL)) {
			ToastUtil.showToast(this, R.string.file_not_exist);
			return;
		}
		if (mDownloadTask != null) {
			// already downloading
			return;
		}
		mDownloadTask = new AsyncTaskNew<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				mProgressBar.setIndeterminate(true);
				mProgressBar.setVisibility(View.VISIBLE);
				mSetButton.setEnabled(false);
				ToastUtil.showToast(DetailVideoWpActivity.this, R.string.downloading_wait);
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetUtil.downloadFileToPath(getApplicationContext(), mBean.videoURL,
						mBean.getDownloadPath());
			}

			@Override
			protected void onPostExecute(String path) {
				mDownloadTask = null;
				mProgressBar.setVisibility(View.GONE);
				mSetButton.setEnabled(true);
				LogUtil.i(TAG, "downloaded " + mBean.videoURL + " to " + path);
				if (path == null) {
					ToastUtil.showToast(DetailVideoWpActivity.this, R.string.down_fail);
					return;
				}
				mBean.localVideoPath = path;
				setVideoWallpaper(path);
			}

			@Override
			protected void onCancelled() {
				mDownloadTask = null;
			}
		};
		mDownloadTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (mDownloadTask != null) {
			mDownloadTask.cancel(false);
		}
		super.onDestroy();
	}
}
