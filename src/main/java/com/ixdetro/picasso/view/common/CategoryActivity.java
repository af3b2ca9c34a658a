package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a content type: its new and hot lists as tabs (getFactories; subclasses give
 * other tabs), under the category's name.
 */
public class CategoryActivity<T extends ItemBean> extends TabPagerActivity implements View.OnClickListener {

	private static final String TAG = CategoryActivity.class.getSimpleName();
	protected static final String KEY_CATEGORY = "Category";
	protected static final String KEY_META_INFO = "MetaInfo";

	protected CategoryBean mCategory;
	protected ItemMetaInfo<T> mMetaInfo;
	protected List<PageWithTabFactory> mFactories;
	/** Analytics names of the tabs, in the order of mFactories. */
	protected List<String> mTabNames = new ArrayList<String>();


	/** metaInfo is the type of the category's items. */
	public static <T extends ItemBean> void launch(Context context, CategoryBean category,
			ItemMetaInfo<T> metaInfo) {
		Bundle extras = new Bundle();
		extras.putSerializable(KEY_CATEGORY, category);
		extras.putSerializable(KEY_META_INFO, metaInfo);
		Intent intent = new Intent(context, CategoryActivity.class);
		intent.putExtras(extras);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategory = (CategoryBean) getIntent().getSerializableExtra(KEY_CATEGORY);
		ItemMetaInfo<T> metaInfo = (ItemMetaInfo<T>) getIntent().getSerializableExtra(KEY_META_INFO);
		if (metaInfo == null && mCategory != null) {
			metaInfo = (ItemMetaInfo<T>) mCategory.contentMetaInfo;
		}
		if (metaInfo != null) {
			// The type's own meta info, so its page and item hooks are the live ones.
			ItemMetaInfo<T> known = ItemMetaInfo.from(metaInfo.type);
			mMetaInfo = known != null ? known : metaInfo;
		}
		if (mCategory == null || mMetaInfo == null) {
			finish();
			return;
		}
		if (mCategory.tags == null) {
			mCategory.tags = new ArrayList<String>();
		}
		setContentView(R.layout.content_activity);
		initView();
	}

	/**
	 * The tabs of the category: its newest and hottest items. Built once; mTabNames names them.
	 */
	protected List<PageWithTabFactory> getFactories() {
		if (mFactories == null) {
			String requestURL = UrlUtil.getCateDetailUrl(mMetaInfo.module, mCategory.id);
			// Screen lockers can be filtered by kind.
			boolean hasFilter = mMetaInfo.type == 3;
			mFactories = new ArrayList<PageWithTabFactory>();
			mFactories.add(ContentPage.getFactoryForNewList(mMetaInfo, requestURL, false, hasFilter, null));
			mTabNames.add("new");
			mFactories.add(ContentPage.getFactoryForHotList(mMetaInfo, requestURL, hasFilter));
			mTabNames.add("hot");
		}
		return mFactories;
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(mCategory.name == null ? "" : mCategory.name);

		List<PageWithTabFactory> factories = getFactories();
		initPager(factories, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}

	@Override
	public String[] getURLs() {
		String tab = mPageIndex < mTabNames.size() ? mTabNames.get(mPageIndex) : "";
		return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG,
				mCategory == null ? "" : mCategory.id, tab};
	}
}
