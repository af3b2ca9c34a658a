package com.ixdetro.picasso.view.videowallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频壁纸分类：one category of the video wallpaper server, its newest and hottest videos.
 */
public class VwCategoryActivity<T extends ItemBean> extends CategoryActivity<T> {

	public static <T extends ItemBean> void launchActivity(Context context, CategoryBean category,
			ItemMetaInfo<T> metaInfo) {
		Bundle extras = new Bundle();
		extras.putSerializable(KEY_CATEGORY, category);
		extras.putSerializable(KEY_META_INFO, metaInfo);
		Intent intent = new Intent(context, VwCategoryActivity.class);
		intent.putExtras(extras);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected List<PageWithTabFactory> getFactories() {
		if (mFactories == null) {
			String requestURL = UrlUtil.getVideoWpCategoryItemListUrl(mCategory.id);
			mFactories = new ArrayList<PageWithTabFactory>();
			mFactories.add(ContentPage.getFactoryForNewList(mMetaInfo, requestURL, false, false, null));
			mTabNames.add("new");
			mFactories.add(ContentPage.getFactoryForHotList(mMetaInfo, requestURL, false));
			mTabNames.add("hot");
		}
		return mFactories;
	}
}
