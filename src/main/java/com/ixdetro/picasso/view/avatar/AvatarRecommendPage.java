package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.lovebizhi.wallpaper.R;

/**
 * The recommended avatars: the units of the avatar recommend list, each a title and a grid of
 * avatars, paged six units at a time.
 */
public class AvatarRecommendPage<T extends ItemBean> extends ItemListView<UnitBean> {

	private static final String TAG = AvatarRecommendPage.class.getSimpleName();

	protected ItemMetaInfo<T> mItemMetaInfo;

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, int bgResId) {
		return new AvatarRecommendPage.Factory<T>(metaInfo, bgResId);
	}

	public AvatarRecommendPage(Context context) {
		super(context);
	}

	public AvatarRecommendPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
		mItemMetaInfo = itemMetaInfo;
	}

	@Override
	public String[] getURLs() {
		return new String[]{mItemMetaInfo == null ? "" : mItemMetaInfo.module, TAG};
	}

	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<UnitBean> {
		protected ItemMetaInfo<T> mItemMetaInfo;
		protected int mBgResId;

		protected Factory(ItemMetaInfo<T> itemMetaInfo, int bgResId) {
			super(UnitBean.getMetaInfo(), UrlUtil.getRecommendListUrl(itemMetaInfo.module), 6, null);
			mItemMetaInfo = itemMetaInfo;
			mBgResId = bgResId;
		}

		@Override
		protected int getTabNameResId() {
			return R.string.recommend;
		}

		@Override
		protected int getTabBgResId() {
			return mItemMetaInfo.tabBgResId != 0 ? mItemMetaInfo.tabBgResId : super.getTabBgResId();
		}

		@Override
		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId != 0 ? mItemMetaInfo.tabColorResId : super.getTabColorResId();
		}

		@Override
		protected ItemListView<UnitBean> makePage(Context context) {
			AvatarRecommendPage<T> page = new AvatarRecommendPage<T>(context);
			page.setItemMetaInfo(mItemMetaInfo);
			if (mBgResId > 0) {
				page.setBackgroundColor(context.getResources().getColor(mBgResId));
			}
			return page;
		}
	}
}
