/*
 * Recommendation list page for one module, shown as a tab, with an optional banner carousel above
 * the list. If the network is up when headers are set up, a banner pager and its adapter share one
 * banner list and are added as a list header. Banner data is parsed from the response given to
 * parseJsonForHeaderView, which replaces the adapter's items and reveals the banner layout.
 * Refreshing empties and hides the banner before the inherited refresh. Pages are made by the
 * nested factory, which sets the module's meta info and an optional background color.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页
 */
public class WPRecommendPage<T extends ItemBean> extends ItemListView<UnitBean> {

    private static final String TAG = WPRecommendPage.class.getSimpleName();

    /**
     * Meta info of the module this page recommends for; it stays null until the factory sets it,
     * and getURLs allows for that.
     */
    protected ItemMetaInfo<T> mItemMetaInfo;

    /**
     * Shared by the pager and its adapter, both of which receive it in initHeaderView.
     */
    protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
    protected BannerPagerAdapter mBannerAdapter;
    protected BannerViewPage mBannerPage;

    public WPRecommendPage(Context context) {
        super(context);
    }

    public WPRecommendPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> metaInfo, int bgResId) {
        return new WPRecommendPage.Factory<T>(metaInfo, bgResId);
    }


    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        // The banner is built only when a connection exists at setup; otherwise both banner fields
        // stay null and banner parsing is skipped.
        if (NetUtil.hasConnection(getContext())) {
            //添加banner
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mBannerPage = (BannerViewPage) inflater.inflate(R.layout.banner_viewpage, null);
            mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
            // Keeps the pager's page count in step with the adapter whenever its data size
            // changes.
            mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {
                @Override
                public void dataChanged(int dataSize) {
                    mBannerPage.setCount(dataSize);
                }
            });
            mBannerPage.setAdapter(mBannerAdapter);
            mBannerPage.setBanners(mBanners);
            mBannerPage.setTag(WpBean.getMetaInfo().module);
            addHeaderView(mBannerPage);

            resetTopPadding();

            addHeaderViewBottomMargin();
        }
    }


    @Override
    protected boolean parseJsonForHeaderView(String response) {
        super.parseJsonForHeaderView(response);
        // Without a banner, returns true right after the inherited parse.
        if (mBannerPage == null || mBannerAdapter == null) {
            return true;
        }
        mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.VISIBLE);
        List<BannerBean> banners = BannerBean.getMetaInfo().getItemListFromJson(response);
        // Replaces rather than appends, so repeated responses do not duplicate banners.
        mBannerAdapter.clearItems();
        mBannerAdapter.addItems(banners);
        return true;
    }


    protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
        mItemMetaInfo = itemMetaInfo;
    }

    @Override
    public String[] getURLs() {
        // Uses an empty string for the module while meta info is not yet set.
        return new String[]{mItemMetaInfo == null ? "" : mItemMetaInfo
                .module, TAG};
    }

    /**
     * 刷新
     */
    @Override
    public void refreshData() {
        // Clears and hides the banner before the inherited refresh runs, so old banners are not
        // left showing.
        if (mBannerAdapter != null) {
            mBannerAdapter.clearItems();
            mBannerAdapter.notifyDataSetChanged();
        }
        if (mBannerPage != null) {
            mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.GONE);
        }
        super.refreshData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the new scroll state.
        LogUtil.i(TAG, "onScrollStateChanged", "scrollState = " + scrollState);
    }

    /**
     * 创建工厂
     */
    protected static class Factory<T extends ItemBean> extends
            ItemListView.Factory<UnitBean> {
        protected ItemMetaInfo<T> mItemMetaInfo;
        protected int mBgResId;

        protected Factory(ItemMetaInfo<T> itemMetaInfo, int bgResId) {
            // Fetches the recommendation list for the given module, parsed as UnitBean items;
            // itemMetaInfo must be non-null because its module is read here.
            super(UnitBean.getMetaInfo(), UrlUtil
                    .getRecommendListUrl(itemMetaInfo.module), 6, null);
            mItemMetaInfo = itemMetaInfo;
            mBgResId = bgResId;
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
        protected ItemListView<UnitBean> makePage(Context context) {
            WPRecommendPage<T> page = new WPRecommendPage<T>(
                    context);
            page.setItemMetaInfo(mItemMetaInfo);
            // A resource id of 0 or less leaves the page's default background.
            if (mBgResId > 0) {
                page.setBackgroundColor(context.getResources().getColor(mBgResId));
            }
            return page;
        }
    }
}
