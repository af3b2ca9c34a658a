package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.SlDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Bottom bar of a screen locker detail page: downloads the locker's package (showing its
 * progress), and applies it once it is in LOCAL_SL/<id>.
 */
public class SlDetailBottomBar extends FrameLayout implements View.OnClickListener,
		DownloadListener, DetailPage.LifeCycleListener {

	private SlBean mItem;
	private DownLoadFinishListener mFinishListener;
	private TextView mButton;
	private boolean mDownloading;

	public SlDetailBottomBar(Context context) {
		super(context);
		initView();
	}

	public SlDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mButton = new TextView(getContext());
		mButton.setGravity(Gravity.CENTER);
		mButton.setOnClickListener(this);
		addView(mButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(getContext(), 48)));
	}

	public void setItem(SlBean item, DetailPage<SlBean> page) {
		mItem = item;
		if (page != null) {
			page.addLifeCycleListener(this);
		}
		DownloadReceiver.addDownloadListener(this);
		refreshBtn();
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	private boolean isDownloaded() {
		return mItem != null && new File(Const.Dir.LOCAL_SL + File.separator + mItem.id).exists();
	}

	/** Shows apply when the package is here, download otherwise. */
	public void refreshBtn() {
		if (mDownloading) {
			return;
		}
		mButton.setText(isDownloaded() ? R.string.apply : R.string.download);
	}

	@Override
	public void onClick(View v) {
		if (mItem == null || mDownloading) {
			return;
		}
		if (isDownloaded()) {
			SlUtil.applyDynamic(getContext(), mItem.id);
		} else {
			mDownloading = true;
			mButton.setText(R.string.downloading_wait);
			// stored first, so the locker is in the local list while and after it downloads
			try {
				SlDbAdapter.getInstance().safeInsertScreenLock(getContext(), mItem.id, mItem.name,
						mItem.thumbURL, mItem.zipURL, mItem.flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DownloadCommonUtils.add(getContext(), mItem);
		}
	}

	private boolean isMine(String id, int type) {
		return mItem != null && mItem.id != null && mItem.id.equals(id)
				&& type == mItem.metaInfo().type;
	}

	@Override
	public void downloadProgressUpdate(String id, int type, int progress, int totalLength) {
		if (isMine(id, type) && totalLength > 0) {
			mDownloading = true;
			mButton.setText((int) (progress * 100L / totalLength) + "%");
		}
	}

	@Override
	public void downloadCompleted(String id, int type) {
		if (isMine(id, type)) {
			mDownloading = false;
			refreshBtn();
			if (mFinishListener != null) {
				mFinishListener.onFinish();
			}
		}
	}

	@Override
	public void downloadPaused(String id, int type) {
		if (isMine(id, type)) {
			mDownloading = false;
			mButton.setText(R.string.download_continue);
		}
	}

	@Override
	public void downloadContinued(String id, int type) {
		if (isMine(id, type)) {
			mDownloading = true;
		}
	}

	@Override
	public void downloadStoped(String id, int type) {
		if (isMine(id, type)) {
			mDownloading = false;
			refreshBtn();
		}
	}

	@Override
	public void downloadError(String id, int type) {
		if (isMine(id, type)) {
			mDownloading = false;
			refreshBtn();
			ToastUtil.showToast(getContext(), R.string.download_failed);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		refreshBtn();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			refreshBtn();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		DownloadReceiver.removeDownloadListener(this);
		super.onDetachedFromWindow();
	}
}
