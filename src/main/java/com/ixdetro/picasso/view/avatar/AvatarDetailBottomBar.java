package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.apache.http.Header;

/**
 * Bottom bar of an avatar detail page: saves the avatar as LOCAL_AVATAR/<id>.jpg, where the local
 * avatar page lists it.
 */
public class AvatarDetailBottomBar extends FrameLayout implements View.OnClickListener {

	private AvatarBean mItem;
	private DownLoadFinishListener mFinishListener;
	private TextView mSaveBtn;
	private boolean mSaving;

	public AvatarDetailBottomBar(Context context) {
		super(context);
		initView();
	}

	public AvatarDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mSaveBtn = new TextView(getContext());
		mSaveBtn.setGravity(Gravity.CENTER);
		mSaveBtn.setText(R.string.save_datas);
		mSaveBtn.setOnClickListener(this);
		addView(mSaveBtn, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(getContext(), 48)));
	}

	public void setItem(AvatarBean item) {
		mItem = item;
		refreshBtn();
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	private File getTargetFile() {
		File dir = FileUtil.makeDir(Const.Dir.LOCAL_AVATAR);
		return dir == null ? null : new File(dir, mItem.id + ".jpg");
	}

	private void refreshBtn() {
		File file = mItem == null ? null : getTargetFile();
		mSaveBtn.setText(file != null && file.exists() ? R.string.save_success : R.string.save_datas);
	}

	@Override
	public void onClick(View v) {
		if (mItem == null || mSaving) {
			return;
		}
		final File file = getTargetFile();
		if (file == null) {
			ToastUtil.showToast(getContext(), R.string.sdcard_no_mount_notce);
			return;
		}
		if (file.exists()) {
			ToastUtil.showToast(getContext(), R.string.save_success);
			return;
		}
		String url = mItem.getAvatarUrl();
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showToast(getContext(), R.string.download_failed);
			return;
		}
		mSaving = true;
		ToastUtil.showToast(getContext(), R.string.downloading_wait);
		HttpClientSingleton.getInstance().get(getContext(), url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				mSaving = false;
				ToastUtil.showToast(getContext(), R.string.save_success);
				refreshBtn();
				if (mFinishListener != null) {
					mFinishListener.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
				mSaving = false;
				deleteTargetFile();
				ToastUtil.showToast(getContext(), R.string.download_failed);
			}
		});
	}
}
