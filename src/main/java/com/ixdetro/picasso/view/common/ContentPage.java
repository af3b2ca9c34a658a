/*
 * Builds a scrollable item-list page for one content type, optionally headed by a banner carousel,
 * a tag flow and a filter spinner, and sends item taps to the matching detail screen. The static
 * helpers create a Factory preset with a request URL, page size, order and tab label. The Factory
 * packs the banner, filter and tag settings into a Bundle in makeArguments, and initParams reads
 * them back into the fields that initHeaderView builds the headers from. The sync-tag flag instead
 * goes from the Factory straight onto the page in makePage, and initAdapter passes it on to the
 * item adapter. refreshData empties and hides the banner, and parseJsonForHeaderView fills and
 * shows it again from the next header response.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class ContentPage<T extends ItemBean> extends ItemListView<T> {
	private static final String tag = ContentPage.class.getSimpleName();
	protected BannerPagerAdapter mBannerAdapter;
	protected BannerViewPage mBannerViewPage;
	protected boolean mHasBanner;
	protected boolean mHasFilter;
	protected FilterSpinnerView mSpinner;
	/**
	 * Null means no tag header is added; a non-null list, even an empty one, adds a
	 * TagsFlowLayout.
	 */
	protected ArrayList<String> mTags;
	/**
	 * The same list instance is handed to both the banner adapter and the banner view page, so
	 * both see the same contents.
	 */
	protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
	/**
	 * Set only by Factory.makePage, not read from the arguments Bundle.
	 */
	private boolean isShowSyncTag = false;

	public static <T extends ItemBean> PageWithTabFactory getFactory(
			ItemMetaInfo<T> metaInfo, String requestURL, int requestCount,
			String requestOrder, boolean hasBanner, boolean hasFilter,
			ArrayList<String> tags, int tabNameResId) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, requestCount,
				requestOrder, hasBanner, hasFilter, tags, tabNameResId);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForNewList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags) {
		// Every preset below fixes the page size at 30; this one orders by "new" and labels the
		// tab with the newest string.
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				hasBanner, hasFilter, tags, R.string.newest);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForNewListHorizontal(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				hasBanner, hasFilter, tags, R.string.newest_horizontal);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForNewListPortrait(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				hasBanner, hasFilter, tags, R.string.newest_portrait);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags, String name) {
		// The name overrides the label: getTabNameResString returns it unless it is null or empty,
		// and only then falls back to R.string.newest_portrait.
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				hasBanner, hasFilter, tags, R.string.newest_portrait, name);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags, String name, String order) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, order,
				hasBanner, hasFilter, tags, R.string.newest_portrait, name);
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactoryForListHome(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags, String name, String order) {
		// Same settings as getFactoryForList with an order, but the anonymous subclass inflates
		// its own tab view with the home selector, the tab text colour selector and the head
		// background.
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, order,
				hasBanner, hasFilter, tags, R.string.newest_portrait, name) {
			@Override
			public View createTab(Context c) {
				View tab = LayoutInflater.from(c).inflate(R.layout.nav_tab,
						null);
				View v = tab.findViewById(R.id.tab_selected_v);
				v.setBackgroundResource(R.drawable.selector_tab_home);
				TextView tv = (TextView) tab.findViewById(R.id.tab_name);
				tv.setText(getTabNameResString(c));
				tv.setTextColor(c.getResources().getColorStateList(
						R.color.selector_tab_name_text));
				tv.setBackgroundResource(R.color.bg_head);
				return tab;
			}
		};
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForHotList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
		// Hot lists force the banner off and pass no tags, so only the filter header can appear.
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "hot",
				false, hasFilter, null, R.string.hotest);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				false, hasFilter, null, metaInfo.nameResId);
	}
	
	
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter,boolean isShowSyncTag) {
		// The constructors take no sync-tag argument, so the public field is set after
		// construction and later copied onto the page by makePage.
		ContentPage.Factory<T> factory = new ContentPage.Factory<T>(
				metaInfo, requestURL, 30, "new", false, hasFilter, null,
				metaInfo.nameResId);
		factory.isShowSyncTag = isShowSyncTag;
		return factory;
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForSlStaticList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				false, false, null, R.string.sl_static);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForSlDynamicNewList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "new",
				false, false, null, R.string.newest);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForSlDynamicHotList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "hot",
				false, false, null, R.string.hotest);
	}
	
	
	public static <T extends ItemBean> PageWithTabFactory getFactoryForAvatarRecommendList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		// The avatar recommend and avatar all presets both use order "hot" and differ only in tab
		// label.
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "hot",
				false, false, null, R.string.recommend);
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactoryForAvatarAllList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		return new ContentPage.Factory<T>(metaInfo, requestURL, 30, "hot",
				false, false, null, R.string.newest);
	}

	public ContentPage(Context context) {
		this(context, null);
	}

	public ContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initAdapter(List<T> items) {
		super.initAdapter(items);
		// Copies the flag only when it is true, so a false page value leaves whatever the adapter
		// already holds; the null check covers the adapter not being created.
		if (mItemAdapter != null && isShowSyncTag) {
			mItemAdapter.isShowSyncTag = this.isShowSyncTag;
		}
	}

	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);
		// Keys must match those written in Factory.makeArguments; a missing boolean reads as
		// false, and a missing "Tags" entry reads as null, so no tag header is added.
		mHasBanner = arguments.getBoolean("HasBanner");
		mHasFilter = arguments.getBoolean("HasFilter");
		mTags = (ArrayList<String>) arguments.getSerializable("Tags");
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();

		if (mHasBanner) {
			mBannerViewPage = (BannerViewPage) LayoutInflater.from(getContext())
					.inflate(R.layout.banner_viewpage, null);
			mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
			// Keeps the view page's indicator count in step with the adapter: when three banners
			// are loaded, dataChanged(3) calls setCount(3).
			mBannerAdapter
					.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {

						@Override
						public void dataChanged(int size) {
							LogUtil.i(
									this,
									"BannerAdapter DataChanged = "
											+ size);
							mBannerViewPage
									.setCount(size);
						}
					});
			mBannerViewPage.setAdapter(mBannerAdapter);
			mBannerViewPage.setBanners(mBanners);
			// The module from the meta info is stored as the view's tag.
			mBannerViewPage.setTag(mMetaInfo.module);
			resetTopPadding();
			addHeaderView(mBannerViewPage);
			addHeaderViewBottomMargin();
		}

		if (mTags != null) {
			addHeaderView(new TagsFlowLayout(getContext(), mMetaInfo, mTags));
		}

		if (mHasFilter) {

			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.custom_filter_spinner, null);
			mSpinner = (FilterSpinnerView) view.findViewById(R.id.filterView);
			// Labels pair with the flags below by index, so choosing the second label yields flag
			// 1 and the fourth yields flag 4.
			String[] data = { "全部", "动态锁屏", "美图锁屏", "趣味解锁" };
			mSpinner.setTitle(data[0]);
			mSpinner.setFilterData(data);
			int[] flags = { 0, 1, 2, 4 };
			mSpinner.setFlagFilterData(flags);
			mSpinner.initView(getContext());
			mSpinner.setOnItemSelectedlistener(new FilterSpinnerView.ItemSelectedListener() {

				@Override
				public void selected(int flag) {
					// A new selection discards the loaded items and sets "first" to 0 so paging
					// starts over; flag 0 removes the parameter for an unfiltered request, and any
					// other flag is sent as text, e.g. "2".
					mItemAdapter.clearItems();
					mRequestParams.put("first", "0");
					if (flag == 0) {
						mRequestParams.remove("flag");
					} else {
						mRequestParams.put("flag", flag + "");
					}
					mItemAdapter.requestItems();
				}
			});
			Drawable drable = getResources().getDrawable(
					R.drawable.icon_pull_down);
			// The arrow keeps its natural width but its height is fixed at 16dp, converted to
			// pixels for this device.
			drable.setBounds(0, 0, drable.getIntrinsicWidth(),
					DeviceUtil.dip2px(getContext(), 16));
			mSpinner.setCompoundDrawables(null, null, drable, null);
			addHeaderView(view);
		}
	}

	@Override
	protected boolean parseJsonForHeaderView(String json) {
		// The superclass result is ignored; this override's return value reflects only the banner.
		super.parseJsonForHeaderView(json);

		// Pages built without a banner report false and never touch the adapter.
		if (mBannerViewPage == null) {
			return false;
		}

		// Shows the banner layout again after refreshData set it to GONE.
		mBannerViewPage.findViewById(R.id.banner_viewpage_layout)
				.setVisibility(View.VISIBLE);
		if (!mHasBanner) {
			return false;
		}
		// Clearing first means each header response replaces the banners instead of appending to
		// them.
		mBannerAdapter.clearItems();
		mBannerAdapter.addItems(BannerBean.getMetaInfo().getItemListFromJson(
				json));
		return true;
	}

	@Override
	public void onGridItemClicked(View view, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Analytics runs before the range check, so out-of-range taps are still recorded, with an
		// empty id.
		analysis(position);
		if (position < mItems.size()) {
			ItemBean bean = mItems.get(position);
			LogUtil.i(tag, "bean restype = " + bean.resType + " type = "
					+ bean.metaInfo().type + " mMetaInfo.type = "
					+ mMetaInfo.type);
			// Items whose type differs from the page's own type are ignored on tap.
			if (bean.resType != mMetaInfo.type) {
				return;
			}
			// Live wallpaper and screen locker items first show the transfer dialog, which opens
			// the detail screen only through onContinue with the position it hands back.
			if (bean.resType == LwBean.getMetaInfo().type
					|| bean.resType == SlBean.getMetaInfo().type) {
				LwTransferUtil.showTransferDetailDialog(getContext(), bean,
						position, new LwTransferUtil.OnContinueListener() {
							@Override
							public void onContinue(int p) {
								launchDetailActivity(p);
							}
						});
			} else {
				if (bean.resType == VwBean.getMetaInfo().type) {
					// Video wallpapers open their own activity with just the tapped bean, without
					// the list or request parameters.
					DetailVideoWpActivity.launch(getContext(), (VwBean)bean);
				} else {
					launchDetailActivity(position);
				}
			}
		}
	}

	private void launchDetailActivity(int p) {
		// The copy is passed to cleanOtherDatas, so that call works on the copy and mItems is not
		// changed by it.
		ArrayList<ItemBean> items = new ArrayList<ItemBean>(mItems);
		DatasUtil.cleanOtherDatas(items, mMetaInfo);
		// The index is shifted by the offset counted on the original list: with p = 5 and an
		// offset of 2, the detail screen opens at index 3.
		DetailActivity.launch(getContext(), mRequestURL, mRequestParams, items,
				p - DatasUtil.countOffsetOther(mItems, mMetaInfo, p));
	}

	private void analysis(int position) {
		try {
			String id = "";
			// A negative or too-large position leaves the id as an empty string.
			if (position >= 0 && position < mItems.size()) {
				id = mItems.get(position).id;
			}
			String module = mMetaInfo == null ? "" : mMetaInfo.module;
			String order = mRequestParams == null ? "" : mRequestParams
					.get("order");
			if (order == null) {
				order = "";
			}
			// Null URL, module and order are all replaced with empty strings before the event is
			// sent.
			AnalysisUtil.eventHasXd("item_list_click", position + "",
					mRequestURL == null ? "" : mRequestURL, module, order, id);
		} catch (Exception e) {
			// Any failure is printed and swallowed so that click handling goes on.
			e.printStackTrace();
		}
	}

	@Override
	protected void handleEmptyResult() {
		super.handleEmptyResult();

		// After the superclass handles the empty result, the page background switches to the
		// no-result image.
		setBackgroundResource(R.drawable.no_result);
	}

	@Override
	public void refreshData() {
		// Empties and hides the banner before the superclass reload, so stale banners don't show
		// until parseJsonForHeaderView fills them again.
		if (mBannerAdapter != null) {
			mBannerAdapter.clearItems();
			mBannerAdapter.notifyDataSetChanged();
		}
		
		if(mBannerViewPage != null){
			mBannerViewPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.GONE);
		}
		
		super.refreshData();
	}

	/**
	 * Exposes the item adapter to callers outside the page.
	 */
	public ItemListAdapter getItemListAdapter() {
		return mItemAdapter;
	}

	/* static class to create new page */
	public static class Factory<T extends ItemBean> extends
			ItemListView.Factory<T> {
		/**
		 * Copied into the arguments Bundle by makeArguments, then read back by the page's
		 * initParams.
		 */
		protected boolean mHasBanner;
		protected boolean mHasFilter;
		protected ArrayList<String> mTags;
		protected int mTabNameResId;
		/**
		 * Optional literal tab label; when null or empty, getTabNameResString uses the resource id
		 * instead.
		 */
		protected String mTabNameResName;

		/**
		 * Public so getFactoryForUserFavList can set it; makePage passes it to each new page.
		 */
		public boolean isShowSyncTag = false;

		public Factory(ItemMetaInfo<T> metaInfo, String requestURL,
				int requestCount, String requestOrder, boolean hasBanner,
				boolean hasFilter, ArrayList<String> tags, int tabNameResId) {
			super(metaInfo, requestURL, requestCount, requestOrder);
			mHasBanner = hasBanner;
			mHasFilter = hasFilter;
			mTags = tags;
			mTabNameResId = tabNameResId;
		}

		public Factory(ItemMetaInfo<T> metaInfo, String requestURL,
				int requestCount, String requestOrder, boolean hasBanner,
				boolean hasFilter, ArrayList<String> tags, int tabNameResId,
				String tabNameResName) {
			super(metaInfo, requestURL, requestCount, requestOrder);
			mHasBanner = hasBanner;
			mHasFilter = hasFilter;
			mTags = tags;
			mTabNameResId = tabNameResId;
			mTabNameResName = tabNameResName;
		}

		@Override
		protected int getTabNameResId() {
			return mTabNameResId;
		}

		@Override
		protected String getTabNameResString(Context context) {
			if (TextUtils.isEmpty(mTabNameResName)) {
				return super.getTabNameResString(context);
			}
			return mTabNameResName;
		}

		@Override
		protected Bundle makeArguments(Bundle args) {
			Bundle bundle = super.makeArguments(args);
			bundle.putBoolean("HasBanner", mHasBanner);
			bundle.putBoolean("HasFilter", mHasFilter);
			// A null tag list is stored as null, which makes the page skip the tag header.
			bundle.putSerializable("Tags", mTags);
			return bundle;
		}

		@Override
		protected ItemListView<T> makePage(Context context) {
			// The flag is set directly on the new page object, since it is not carried in the
			// Bundle.
			ContentPage<T> contentPage = new ContentPage<T>(context);
			 contentPage.isShowSyncTag = isShowSyncTag;
			 return contentPage;
		}
	}

}
