/*
 * Shows a grid of SubjectBean items, where a tap opens the subject's detail URL in WebActivity and
 * logs an "item_list_click" event. Pages come from Factory, whose makeArguments stores the
 * ItemMetaInfo under "ItemMetaInfo", and initParams reads that key back. mMetaInfo is always
 * SubjectBean's own meta info, whatever T is. T only types the ItemMetaInfo that supplies the tab
 * resources and the event keyword.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.LogUtil;

/**
 * 专题列表界面
 */
public class SubjectListPage<T extends ItemBean> extends ItemListView<SubjectBean> {

	private static final String TAG = SubjectListPage.class.getSimpleName();
	protected ItemMetaInfo<T> mItemMetaInfo;

	public SubjectListPage(Context context) {
		super(context);
	}

	public SubjectListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		// Replaces whatever the base class set, so this page always lists SubjectBean items.
		mMetaInfo = SubjectBean.getMetaInfo();
		// Unchecked cast. The key is filled by Factory.makeArguments, so pages made any other way
		// get null here, and analysis then reports an empty keyword.
		mItemMetaInfo = (ItemMetaInfo<T>) bundle.getSerializable("ItemMetaInfo");
	}

	@Override
	public void onGridItemClicked(View view, int position, long itemId) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		if (mItems.get(position) instanceof SubjectBean) {
			WebActivity.launch(view.getContext(), mItems.get(position).detailURL());
			analysis(position);
		}
	}
	
	/**
	 * Every null input becomes an empty string, and an out-of-range position gives an empty id.
	 * Any exception is printed and dropped, so a failed log never interrupts the click.
	 */
	private void analysis(int position) {
		try {
			String id = "";

			if ((position >= 0) && (position < mItems.size())) {
				id = mItems.get(position).id;
			}

			String keyword = mItemMetaInfo == null ? "" : mItemMetaInfo.module;
			String module = mMetaInfo == null ? "" : mMetaInfo.module;
			String order = mRequestParams == null ? "" : mRequestParams.get("order");

			if (order == null) {
				order = "";
			}

			AnalysisUtil.eventHasXd("item_list_click", "" + position, mRequestURL == null ? "" : mRequestURL, keyword,
					module, order, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String[] getURLs() {
		// Without meta info, the first entry is empty and the class name still follows.
		if (mMetaInfo == null) {
			return new String[] { "", TAG };
		} else {
			return new String[] { mMetaInfo.module, TAG };
		}
	}

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, String itemURL,
			boolean useSearch) {
		return new Factory<T>(metaInfo, itemURL, useSearch);
	}

	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<SubjectBean> {

		protected boolean mUseSearch = false;
		protected ItemMetaInfo<T> mItemMetaInfo;

		protected Factory(ItemMetaInfo<T> ItemMetaInfo, String itemURL, boolean useSearch) {
			// The list meta is always SubjectBean's, and the fixed arguments 30 and "new" are
			// passed to the base factory.
			super(SubjectBean.getMetaInfo(), itemURL, 30, "new");
			this.mItemMetaInfo = ItemMetaInfo;
			this.mUseSearch = useSearch;
		}

		@Override
		protected int getTabBgResId() {
			// Tab styling comes from the item meta info given to the factory, not from the subject
			// meta.
			return mItemMetaInfo.tabBgResId;
		}

		@Override
		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId;
		}

		@Override
		protected Bundle makeArguments(Bundle a_Bundle) {
			Bundle bundle = super.makeArguments(a_Bundle);
			bundle.putSerializable("ItemMetaInfo", mItemMetaInfo);
			return bundle;
		}

		@Override
		protected ItemListView<SubjectBean> makePage(Context context) {
			SubjectListPage<T> page = new SubjectListPage<T>(context);
			if (mUseSearch) {
				// Search pages switch the request type to GET. Other pages keep the base class's
				// default request type.
				page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
			}
			return page;
		}
	}
}
