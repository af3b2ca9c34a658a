package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Bottom bar of a third-party live wallpaper: opens its app when it is installed, otherwise
 * downloads the app's package.
 */
public class LwThridDetailBottomBar extends FrameLayout implements View.OnClickListener {

	private LwThirdBean mItem;
	private DownLoadFinishListener mFinishListener;
	private TextView mButton;

	public LwThridDetailBottomBar(Context context) {
		super(context);
		initView();
	}

	public LwThridDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mButton = new TextView(getContext());
		mButton.setGravity(Gravity.CENTER);
		mButton.setText(R.string.download);
		mButton.setOnClickListener(this);
		addView(mButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(getContext(), 48)));
	}

	public void setItem(LwThirdBean item) {
		mItem = item;
		mButton.setText(getLaunchIntent(getContext(), item) != null ? R.string.open : R.string.download);
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	private static Intent getLaunchIntent(Context context, LwThirdBean item) {
		if (item == null || TextUtils.isEmpty(item.packageName)) {
			return null;
		}
		return context.getPackageManager().getLaunchIntentForPackage(item.packageName);
	}

	@Override
	public void onClick(View v) {
		if (mItem != null) {
			openOrDownload(getContext(), mItem);
		}
	}

	/**
	 * Opens the wallpaper's app when its package is installed; otherwise downloads the package
	 * and starts the installer on it once it is down. The web pages' live wallpaper links come
	 * here too.
	 */
	public static void openOrDownload(final Context context, final LwThirdBean item) {
		Intent intent = getLaunchIntent(context, item);
		if (intent != null) {
			context.startActivity(intent);
			return;
		}
		if (TextUtils.isEmpty(item.zipURL)) {
			ToastUtil.showToast(context, R.string.download_failed);
			return;
		}
		item.state = LwThirdBean.DOWNLOAD_STATE_DOWNLOADING;
		DownloadReceiver.addDownloadListener(new DownloadListener() {
			// The listener goes once its download has ended, and installs it only once.
			private boolean mDone;

			@Override
			public void downloadCompleted(String id, int type) {
				if (!mDone && type == item.metaInfo().type && item.id.equals(id)) {
					mDone = true;
					DownloadReceiver.removeDownloadListener(this);
					item.state = LwThirdBean.DOWNLOAD_STATE_DOWNLOADED;
					AppInstallUtil.appInstall(context, new File(Const.Dir.LOCAL_LWT, id + ".apk"));
				}
			}

			@Override
			public void downloadProgressUpdate(String id, int type, int progress, int totalLength) {
			}

			@Override
			public void downloadPaused(String id, int type) {
			}

			@Override
			public void downloadContinued(String id, int type) {
			}

			@Override
			public void downloadStoped(String id, int type) {
				// a stop carries no type
				if (item.id.equals(id)) {
					DownloadReceiver.removeDownloadListener(this);
				}
			}

			@Override
			public void downloadError(String id, int type) {
				if (type == item.metaInfo().type && item.id.equals(id)) {
					DownloadReceiver.removeDownloadListener(this);
				}
			}
		});
		DownloadCommonUtils.add(context, item);
		ToastUtil.showToast(context, R.string.downloading_wait);
	}
}
