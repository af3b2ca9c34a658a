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

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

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
		mButton.setText(getLaunchIntent() != null ? R.string.open : R.string.download);
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	private Intent getLaunchIntent() {
		if (mItem == null || TextUtils.isEmpty(mItem.packageName)) {
			return null;
		}
		return getContext().getPackageManager().getLaunchIntentForPackage(mItem.packageName);
	}

	@Override
	public void onClick(View v) {
		if (mItem == null) {
			return;
		}
		Intent intent = getLaunchIntent();
		if (intent != null) {
			getContext().startActivity(intent);
			return;
		}
		if (TextUtils.isEmpty(mItem.zipURL)) {
			ToastUtil.showToast(getContext(), R.string.download_failed);
			return;
		}
		mItem.state = LwThirdBean.DOWNLOAD_STATE_DOWNLOADING;
		DownloadCommonUtils.add(getContext(), mItem);
		ToastUtil.showToast(getContext(), R.string.downloading_wait);
	}
}
