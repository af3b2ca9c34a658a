package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetro.util.DeviceUtil;

/**
 * The head of a comment section (hot or new) in the comment list, with a divider line above it
 * and the comment button of DetailHeaderInnerView.
 */
public class DetailCommentSectionView extends LinearLayout {

	private View mDivView;
	private DetailHeaderInnerView mInnerView;

	public DetailCommentSectionView(Context context) {
		super(context);
		init();
	}

	public DetailCommentSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mDivView = new View(getContext());
		mDivView.setBackgroundColor(0xffe5e5e5);
		addView(mDivView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(getContext(), 8)));
		mInnerView = new DetailHeaderInnerView(getContext());
		addView(mInnerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(DetailHeaderInnerView.OnItemClickListener listener) {
		mInnerView.setOnItemClickListener(listener);
	}

	public void update(boolean useHot) {
		mInnerView.update(useHot);
	}

	public void showDivView(boolean show) {
		mDivView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
