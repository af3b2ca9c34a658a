package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Bottom bar of a ringtone detail page. Its button (R.id.set_rt_btn) fetches the ringtone when
 * needed and opens the dialog that saves it and sets it as ringtone, notification or alarm.
 */
public class RtDetailBottomBar extends FrameLayout implements View.OnClickListener {

	private RtBean mItem;
	private DownLoadFinishListener mFinishListener;

	public RtDetailBottomBar(Context context) {
		super(context);
	}

	public RtDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View setBtn = findViewById(R.id.set_rt_btn);
		if (setBtn != null) {
			setBtn.setOnClickListener(this);
		}
	}

	public void setItem(RtBean item) {
		mItem = item;
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	@Override
	public void onClick(final View v) {
		if (mItem == null || !(getContext() instanceof FragmentActivity)) {
			return;
		}
		// The dialog's tasks save the fetched file in TEMP_RT, so it is fetched first.
		v.setEnabled(false);
		RtDetailPlayImageButton.fetch(getContext(), mItem, new RtDetailPlayImageButton.FetchListener() {
			@Override
			public void onFetched(File file) {
				v.setEnabled(true);
				FragmentActivity activity = (FragmentActivity) getContext();
				if (activity.isFinishing()) {
					return;
				}
				if (file == null) {
					ToastUtil.showToast(activity, R.string.down_fail);
					return;
				}
				RtSetDialogFragment.lancher(activity, mItem);
			}
		});
	}
}
