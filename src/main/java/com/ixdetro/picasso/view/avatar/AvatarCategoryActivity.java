package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarCategoryBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One avatar category: its newest and hottest avatars, which the avatar list gives by category id.
 */
public class AvatarCategoryActivity<T extends ItemBean> extends CategoryActivity<T> {

	public static <T extends ItemBean> void launch(Context context, AvatarCategoryBean avatarCategory,
			ItemMetaInfo<T> metaInfo) {
		CategoryBean category = new CategoryBean();
		category.id = avatarCategory.id;
		category.name = avatarCategory.name;
		category.resType = avatarCategory.resType;
		category.contentMetaInfo = metaInfo;
		Bundle extras = new Bundle();
		extras.putSerializable(KEY_CATEGORY, category);
		extras.putSerializable(KEY_META_INFO, metaInfo);
		Intent intent = new Intent(context, AvatarCategoryActivity.class);
		intent.putExtras(extras);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected List<PageWithTabFactory> getFactories() {
		if (mFactories == null) {
			String requestURL = UrlUtil.getAvatarCategoryUrl(mMetaInfo.module, mCategory.id);
			mFactories = new ArrayList<PageWithTabFactory>();
			mFactories.add(ContentPage.getFactoryForNewList(mMetaInfo, requestURL, false, false, null));
			mTabNames.add("new");
			mFactories.add(ContentPage.getFactoryForHotList(mMetaInfo, requestURL, false));
			mTabNames.add("hot");
		}
		return mFactories;
	}
}
