package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.GlideUtil;

/**
 * Header of a live wallpaper detail page: its preview picture (a tap opens the live preview),
 * name, description and tags, and the menu. The preview is loaded only while the page is the one
 * shown (updateData) and is dropped when the pager moves (stop).
 */
public class LwDetailHeader extends DetailHeaderView implements DetailPage.LifeCycleListener {

	/** The preview picture was tapped. */
	public interface OnLwHeaderClickListener {
		void onLwHeaderClick(View view);
	}

	private LwBean mLwBean;
	private OnLwHeaderClickListener mLwHeaderClickListener;
	private boolean mUserVisible;
	private boolean mPreviewShown;

	public LwDetailHeader(Context context) {
		super(context);
	}

	public LwDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(LwBean item, DetailPage<LwBean> page) {
		mLwBean = item;
		// The picture is loaded by updateData, when the page is shown.
		bind(item, null, item.name, item.desc, item.tags, item.isFav, item.adBean);
		mImageView.setVisibility(View.VISIBLE);
		if (page != null) {
			page.addLifeCycleListener(this);
		}
	}

	public void setLwHeaderClickListener(OnLwHeaderClickListener listener) {
		mLwHeaderClickListener = listener;
	}

	public void setUserVisible(boolean visible) {
		mUserVisible = visible;
		if (visible) {
			updateData();
		}
	}

	/** Shows the preview, when the page is shown and it is not shown yet. */
	public void updateData() {
		if (mLwBean == null || !mUserVisible || mPreviewShown) {
			return;
		}
		mPreviewShown = true;
		GlideUtil.loadImage(getContext(), mLwBean.imageURL, mImageView);
	}

	/** Stops the preview; the next updateData shows it again. */
	public void stop() {
		mPreviewShown = false;
	}

	@Override
	protected void onImageClick(View v) {
		if (mLwHeaderClickListener != null) {
			mLwHeaderClickListener.onLwHeaderClick(v);
		}
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		if (mLwBean != null) {
			mLwBean.isFav = isFav;
		}
	}

	@Override
	public void onPause() {
		stop();
	}

	@Override
	public void onResume() {
		updateData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		setUserVisible(isVisibleToUser);
		if (!isVisibleToUser) {
			stop();
		}
	}
}
