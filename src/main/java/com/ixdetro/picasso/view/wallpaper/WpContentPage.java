package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * Wallpaper list page (new or hot) of the portrait wallpapers. It lists like ContentPage; its tab
 * uses the home tab look, as the wallpaper category page does.
 */
public class WpContentPage<T extends ItemBean> extends ContentPage<T> {

	public static <T extends ItemBean> PageWithTabFactory getFactoryForPortraitNewList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags) {
		return new WpContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				hasBanner, hasFilter, tags, R.string.newest);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForPortraitHotList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
		return new WpContentPage.Factory<T>(metaInfo, requestURL, 30, "hot",
				false, hasFilter, null, R.string.hotest);
	}

	public WpContentPage(Context context) {
		super(context);
	}

	public WpContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class Factory<T extends ItemBean> extends ContentPage.Factory<T> {

		public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount,
				String requestOrder, boolean hasBanner, boolean hasFilter,
				ArrayList<String> tags, int tabNameResId) {
			super(metaInfo, requestURL, requestCount, requestOrder, hasBanner, hasFilter, tags,
					tabNameResId);
		}

		@Override
		protected ItemListView<T> makePage(Context context) {
			return new WpContentPage<T>(context);
		}

		@Override
		public View createTab(Context context) {
			View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			tab.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
			TextView name = (TextView) tab.findViewById(R.id.tab_name);
			name.setText(getTabNameResString(context));
			name.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			name.setBackgroundResource(R.color.bg_head);
			return tab;
		}
	}
}
