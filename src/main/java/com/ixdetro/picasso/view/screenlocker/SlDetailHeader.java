package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.GlideUtil;

/**
 * Header of a screen locker detail page: its preview, name, description and tags, and the menu.
 * The preview is loaded only while the page is the one shown (updateData) and is dropped when the
 * pager moves (stop).
 */
public class SlDetailHeader extends DetailHeaderView implements DetailPage.LifeCycleListener {

	private SlBean mSlBean;
	private boolean mUserVisible;
	private boolean mPreviewShown;

	public SlDetailHeader(Context context) {
		super(context);
	}

	public SlDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(SlBean item, DetailPage<SlBean> page) {
		mSlBean = item;
		bind(item, null, item.name, item.desc, item.tags, item.isFav, item.adBean);
		mImageView.setVisibility(View.VISIBLE);
		if (page != null) {
			page.addLifeCycleListener(this);
		}
	}

	public void setUserVisible(boolean visible) {
		mUserVisible = visible;
		if (visible) {
			updateData();
		}
	}

	/** Shows the preview (or the thumbnail when there is none), when the page is shown. */
	public void updateData() {
		if (mSlBean == null || !mUserVisible || mPreviewShown) {
			return;
		}
		mPreviewShown = true;
		String url = TextUtils.isEmpty(mSlBean.preview) ? mSlBean.thumbURL : mSlBean.preview;
		GlideUtil.loadImage(getContext(), url, mImageView);
	}

	public void stop() {
		mPreviewShown = false;
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		if (mSlBean != null) {
			mSlBean.isFav = isFav;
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
