package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.view.common.DetailHeaderView;

/**
 * Header of an avatar detail page: the avatar, its description and tags, and the menu.
 */
public class AvatarDetailHeader extends DetailHeaderView {

	private AvatarBean mAvatarBean;

	public AvatarDetailHeader(Context context) {
		super(context);
	}

	public AvatarDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItem(AvatarBean item) {
		mAvatarBean = item;
		bind(item, item.getAvatarUrl(), null, item.desc, item.tags, item.isFav, item.adBean);
	}

	@Override
	public void updateFav(boolean isFav) {
		super.updateFav(isFav);
		if (mAvatarBean != null) {
			mAvatarBean.isFav = isFav;
		}
	}
}
