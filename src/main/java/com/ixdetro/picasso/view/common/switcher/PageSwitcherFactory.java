package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.WebBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;

import java.util.ArrayList;

/**
 * Picks the switcher for a piece of content: a banner (or a link decoded into one) is opened
 * through the content it carries; albums, categories, subjects and web links open their own
 * screens, and any other item opens its detail screen alone.
 */
public class PageSwitcherFactory {

	private static final IPageSwitcher sAlbumSwitcher = new IPageSwitcher() {
		@Override
		public void switchTo(Context context, ItemBean bean) {
			AlbumBean album = (AlbumBean) bean;
			AlbumDetailActivity.launch(context, album, ItemMetaInfo.from(album.type));
		}
	};

	private static final IPageSwitcher sCategorySwitcher = new IPageSwitcher() {
		@Override
		public void switchTo(Context context, ItemBean bean) {
			CategoryBean category = (CategoryBean) bean;
			CategoryActivity.launch(context, category, category.contentMetaInfo);
		}
	};

	private static final IPageSwitcher sSubjectSwitcher = new IPageSwitcher() {
		@Override
		public void switchTo(Context context, ItemBean bean) {
			WebActivity.launch(context, ((SubjectBean) bean).detailURL());
		}
	};

	private static final IPageSwitcher sWebSwitcher = new IPageSwitcher() {
		@Override
		public void switchTo(Context context, ItemBean bean) {
			String url = bean instanceof WebBean ? ((WebBean) bean).url : ((LinkBean) bean).url;
			if (!TextUtils.isEmpty(url)) {
				WebActivity.launch(context, url);
			}
		}
	};

	private static final IPageSwitcher sDetailSwitcher = new IPageSwitcher() {
		@Override
		public void switchTo(Context context, ItemBean bean) {
			ArrayList<ItemBean> items = new ArrayList<ItemBean>();
			items.add(bean);
			DetailActivity.launch(context, null, null, items, 0);
		}
	};

	/**
	 * The switcher for bean, or null when there is nothing to open (no bean, or a banner without
	 * content).
	 */
	public static IPageSwitcher getInstance(ItemBean bean) {
		if (bean == null) {
			return null;
		}
		if (bean instanceof BannerBean) {
			final ItemBean content = ((BannerBean) bean).contentBean;
			final IPageSwitcher inner = getInstance(content);
			if (inner == null) {
				return null;
			}
			return new IPageSwitcher() {
				@Override
				public void switchTo(Context context, ItemBean banner) {
					inner.switchTo(context, content);
				}
			};
		}
		if (bean instanceof AlbumBean) {
			return sAlbumSwitcher;
		}
		if (bean instanceof CategoryBean) {
			return sCategorySwitcher;
		}
		if (bean instanceof SubjectBean) {
			return sSubjectSwitcher;
		}
		if (bean instanceof WebBean || bean instanceof LinkBean) {
			return sWebSwitcher;
		}
		return sDetailSwitcher;
	}
}
