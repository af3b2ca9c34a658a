package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.lovebizhi.wallpaper.R;

/**
 * All the albums of a content type, as a tab of the follow page: the album list of AlbumPage
 * under a tab in the home look.
 */
public class AllAlbumPage<T extends ItemBean> extends AlbumPage<T> {

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo,
			int tabNameResId) {
		return new AllAlbumPage.Factory<T>(metaInfo, tabNameResId);
	}

	public AllAlbumPage(Context context) {
		super(context);
	}

	public AllAlbumPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected static class Factory<T extends ItemBean> extends AlbumPage.Factory<T> {

		protected Factory(ItemMetaInfo<T> itemMetaInfo, int tabNameResId) {
			super(itemMetaInfo, tabNameResId);
		}

		@Override
		protected ItemListView<AlbumBean> makePage(Context context) {
			return new AllAlbumPage<T>(context);
		}

		@Override
		public View createTab(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			view.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			tabName.setText(getTabNameResId());
			tabName.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			tabName.setBackgroundResource(R.color.bg_head);
			return view;
		}
	}
}
