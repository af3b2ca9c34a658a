package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.lovebizhi.wallpaper.R;

/**
 * Bottom bar of a ringtone detail page. Its button (R.id.set_rt_btn) opens the dialog that saves
 * the ringtone and sets it as ringtone, notification or alarm.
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
	public void onClick(View v) {
		if (mItem != null && getContext() instanceof FragmentActivity) {
			RtSetDialogFragment.lancher((FragmentActivity) getContext(), mItem);
		}
	}
}
