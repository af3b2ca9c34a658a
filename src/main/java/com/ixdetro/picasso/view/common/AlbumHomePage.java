/*
 * Album list page that puts a banner pager above the album grid. The banner header is created in
 * initHeaderView only if the device has a network connection at that moment. Later banner steps
 * check that it exists and are skipped if it does not. The header JSON is parsed twice, once by
 * the parent and once into banners, and refreshData clears and hides the banners before the parent
 * reloads.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumHomePage extends AlbumPage<AlbumBean> {

	public AlbumHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumHomePage(Context context) {
		super(context);
	}

	protected BannerViewPage mBannerPage;
	protected BannerPagerAdapter mBannerAdapter;
	protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();

	private static final String tag = "AlbumHomePage";
	/**
	 * The raw cast accepts any meta info; the Factory treats it as AlbumBean meta info and builds
	 * the list URL from its module.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
		return new Factory((ItemMetaInfo) metaInfo);
	}

	protected static class Factory extends AlbumPage.Factory<AlbumBean> {
		protected Factory(ItemMetaInfo<AlbumBean> metaInfo) {
			// The search flag is passed as false, so makePage does not switch the page to GET
			// requests.
			super(metaInfo, UrlUtil.getAlbumListUrl(metaInfo.module), false);
		}

		protected Factory(ItemMetaInfo<AlbumBean> metaInfo, int tabNameResId) {
			super(metaInfo, UrlUtil.getAlbumListUrl(metaInfo.module), false, tabNameResId);
		}

		@Override
		protected ItemListView<AlbumBean> makePage(Context context) {
			AlbumHomePage page = new AlbumHomePage(context);
			if (mUseSearch) {
				page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
			}
			return page;
		}
		/**
		 * The tab is built from the nav_tab layout with the home selector, the tab text colours
		 * and the header background; its label comes from getTabNameResId.
		 */
		@Override
		public View createTab(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.nav_tab, null);
			view.findViewById(R.id.tab_selected_v)
					.setBackgroundResource(
							R.drawable.selector_tab_home);
			TextView tabName = (TextView) view
					.findViewById(R.id.tab_name);
			tabName.setText(getTabNameResId());
			tabName.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			tabName.setBackgroundResource(R.color.bg_head);
			return view;
		}
	}

	@Override
	protected int getPadding() {
		return DeviceUtil.dip2px(getContext(), 10);
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		if (NetUtil.hasConnection(this.getContext())) {
			mBannerPage = (BannerViewPage) LayoutInflater.from(getContext())
					.inflate(R.layout.banner_viewpage, null);
			mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
			// Keeps the pager's count in step with the adapter each time the adapter's data size
			// changes.
			mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {
				
				@Override
				public void dataChanged(int size) {
					mBannerPage.setCount(size);
				}
			});
			mBannerPage.setAdapter(mBannerAdapter);
			mBannerPage.setBanners(mBanners);
			mBannerPage.setTag(WpBean.getMetaInfo().module);
			addHeaderView(mBannerPage);
			// The padding and margin adjustments come after the banner is added, and they run only
			// when it was added.
			resetTopPadding();
			addHeaderViewBottomMargin();

		}
	}

	@Override
	protected boolean parseJsonForHeaderView(String json) {
		// The parent's result is ignored, and true is always returned. Without a banner header
		// nothing more happens. Otherwise the banner layout is shown and the adapter's items are
		// replaced with the banners parsed from the same JSON.
		super.parseJsonForHeaderView(json);
		if (mBannerPage == null || mBannerAdapter == null) {
			return true;
		}
		mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(
				View.VISIBLE);
		List<BannerBean> banners = BannerBean.getMetaInfo()
				.getItemListFromJson(json);
		mBannerAdapter.clearItems();

		mBannerAdapter.addItems(banners);
		return true;
	}

	@Override
	public void refreshData() {
		// Old banners are cleared and hidden before the parent reloads so that none stay visible.
		// Both steps are skipped when no banner header was created.
		if (null != mBannerAdapter) {
			mBannerAdapter.clearItems();
			mBannerAdapter.notifyDataSetChanged();
		}
		if (mBannerPage != null) {
			mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(
					View.GONE);
		}
		super.refreshData();
	}

}
