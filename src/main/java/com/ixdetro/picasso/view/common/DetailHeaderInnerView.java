package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

/**
 * The comments bar of a detail page: says whether hot or new comments follow, and has the button
 * that opens the comment input. update tells it which; until then it shows nothing.
 */
public class DetailHeaderInnerView extends LinearLayout implements View.OnClickListener {

	/** Told when the comment button is tapped. */
	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	protected TextView mTitleView;
	protected TextView mCommentView;
	private OnItemClickListener mListener;
	private boolean mUpdated = false;

	public DetailHeaderInnerView(Context context) {
		super(context);
		init();
	}

	public DetailHeaderInnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DeviceUtil.dip2px(getContext(), 10);
		setPadding(padding, padding / 2, padding, padding / 2);
		mTitleView = new TextView(getContext());
		mTitleView.setTextSize(14);
		addView(mTitleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mCommentView = new TextView(getContext());
		mCommentView.setTextSize(14);
		mCommentView.setText(R.string.comment);
		mCommentView.setOnClickListener(this);
		addView(mCommentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mListener;
	}

	/** Shows the bar as the head of the hot comments (useHot) or of the new ones. */
	public void update(boolean useHot) {
		mUpdated = true;
		mTitleView.setText(useHot ? R.string.hotest : R.string.newest);
		setVisibility(View.VISIBLE);
	}

	public boolean isUpdated() {
		return mUpdated;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onItemClick(v);
		}
	}
}
