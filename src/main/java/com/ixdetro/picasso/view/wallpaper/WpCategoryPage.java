/*
 * Category list page for one item module: an ItemListView of CategoryBean whose Factory builds
 * both the page and its tab. The Factory holds the meta info of the items inside each category. It
 * builds the category list URL from that meta info's module and takes the tab background and
 * colour from it. makePage passes the meta info to each new page. A click on a category cell opens
 * CategoryActivity with that category and the inner meta info.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

public class WpCategoryPage<T extends ItemBean> extends ItemListView<CategoryBean> {
	private static final String TAG = WpCategoryPage.class.getSimpleName();
	/**
	 * Meta info of the items inside a category, separate from the CategoryBean meta info the
	 * superclass keeps in mMetaInfo.
	 */
	protected ItemMetaInfo<T> mItemMetaInfo;

	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<CategoryBean> {
		protected ItemMetaInfo<T> mItemMetaInfo;

		protected Factory(ItemMetaInfo<T> innerItemMetaInfo) {
			// The list holds CategoryBeans, but its URL is built from the module of the inner item
			// meta info.
			super(CategoryBean.getMetaInfo(), UrlUtil.getCateListUrl(innerItemMetaInfo.module), 0, null);
			mItemMetaInfo = innerItemMetaInfo;
		}

		@Override
		protected int getTabBgResId() {
			return mItemMetaInfo.tabBgResId;
		}

		@Override
		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId;
		}

		@Override
		protected ItemListView<CategoryBean> makePage(Context context) {
			WpCategoryPage<T> page = new WpCategoryPage<T>(context);
			// Set right after construction, because onGridItemClicked passes it on to
			// CategoryActivity.
			page.setItemMetaInfo(mItemMetaInfo);
			return page;
		}

		@Override
		public View createTab(Context context) {
			// Inflated without a parent. The selected indicator, text colours and background use
			// fixed resources; only the label comes from getTabNameResId.
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View selectView = view.findViewById(R.id.tab_selected_v);
			selectView.setBackgroundResource(R.drawable.selector_tab_home);
			TextView nameView = (TextView) view.findViewById(R.id.tab_name);
			nameView.setText(getTabNameResId());
			nameView.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			nameView.setBackgroundResource(R.color.bg_head);
			return view;
		}
	}

	public WpCategoryPage(Context context) {
		super(context);
	}

	public WpCategoryPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setItemMetaInfo(ItemMetaInfo<T> metaInfo) {
		mItemMetaInfo = metaInfo;
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Positions at or beyond mItems.size() are ignored, so clicks past the loaded items do
		// nothing.
		if (position < mItems.size()) {
			ItemBean itemBean = mItems.get(position);
			LogUtil.i(TAG, "bean restype = " + itemBean.resType + " type = " + itemBean.metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
			// Only beans whose meta type matches this page's mMetaInfo.type open CategoryActivity;
			// others are only logged.
			if (itemBean.metaInfo().type == mMetaInfo.type) {
				CategoryActivity.launch(getContext(), mItems.get(position), mItemMetaInfo);
			}
		}
	}

	@Override
	public String[] getURLs() {
		// Returns the fixed path segments wallpaper and category.
		return new String[]{ "wallpaper", "category" };
	}

	/**
	 * Public entry point that wraps the given inner meta info in a Factory, returned as a
	 * PageWithTabFactory.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
		return new WpCategoryPage.Factory<T>(metaInfo);
	}
}
