package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;

/**
 * The categories of a content type, as a tab of its pages. A tapped category opens
 * CategoryActivity for the type held in mItemMetaInfo, or, for wallpapers, HomeCategoryActivity
 * with its portrait and landscape tabs.
 */
public class CategoryPage<T extends ItemBean> extends ItemListView<CategoryBean> {
	private static final String TAG = CategoryPage.class.getSimpleName();
	protected ItemMetaInfo<T> mItemMetaInfo;

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
		return new CategoryPage.Factory<T>(metaInfo);
	}

	public CategoryPage(Context context) {
		super(context);
	}

	public CategoryPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setItemMetaInfo(ItemMetaInfo<T> metaInfo) {
		mItemMetaInfo = metaInfo;
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		LogUtil.i(TAG, "onGridItemClicked position = " + position);
		if (position < mItems.size()) {
			ItemBean itemBean = mItems.get(position);
			if (itemBean.metaInfo().type == mMetaInfo.type) {
				if (mItemMetaInfo.type == WpBean.getMetaInfo().type) {
					HomeCategoryActivity.launchActivity(getContext(), (CategoryBean) itemBean, mItemMetaInfo);
				} else {
					CategoryActivity.launch(getContext(), (CategoryBean) itemBean, mItemMetaInfo);
				}
			}
		}
	}

	@Override
	public String[] getURLs() {
		return new String[]{mItemMetaInfo == null ? "" : mItemMetaInfo.module, "category"};
	}

	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<CategoryBean> {
		protected ItemMetaInfo<T> mItemMetaInfo;

		protected Factory(ItemMetaInfo<T> innerItemMetaInfo) {
			// The page lists categories; the list comes from the inner type's module, and the
			// tab takes the inner type's look.
			super(CategoryBean.getMetaInfo(), UrlUtil.getCateListUrl(innerItemMetaInfo.module), 0, null);
			mItemMetaInfo = innerItemMetaInfo;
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
		protected ItemListView<CategoryBean> makePage(Context context) {
			CategoryPage<T> page = new CategoryPage<T>(context);
			page.setItemMetaInfo(mItemMetaInfo);
			return page;
		}
	}
}
