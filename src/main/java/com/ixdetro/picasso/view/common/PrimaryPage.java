/*
 * Hosts a second-level tab bar (NavBar) above a NestedViewPager whose sub-pages come from the meta
 * info's page factories, and is built only through PrimaryPageFactory, which inflates the layout
 * and calls initView. The adapter is attached lazily by initPager, which runs from onAttachPager,
 * onScrollIDLE and onSwitchIn, and it waits until the outer pager has stopped scrolling, as
 * tracked by mIsScrollIdle. The selected sub-page index lives in HomeActivity, keyed by
 * mPageIndex, and is shared by the page-selected, tab-selected, scroll-top and double-tap
 * handlers. Tab and page changes forward onSwitchOut and onSwitchIn to sub-pages and send
 * analytics events.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NestedViewPager;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * 第一级菜单的模板，但不是基于链上的第一级
 *
 */
public class PrimaryPage<T extends ItemBean> extends LinearLayout implements INavPage,
        View.OnClickListener, NavBar.OnTabChangeListener,
        ViewPager.OnPageChangeListener, AnalysisNameInterface {

    /**
     * Cast from the constructor's context, so this view can only be inflated with a HomeActivity
     * context; any other context throws ClassCastException.
     */
    protected HomeActivity mActivity;

    protected ItemMetaInfo<T> mMetaInfo;

    protected NestedViewPager mPager;
    protected NavBar mNavBar;

    /**
     * Created in initView but not given to the pager until initPager decides the outer scroll has
     * settled.
     */
    protected NavPagerAdapter mAdapter;
    //页面切入时，pager无滑动
    protected boolean mIsScrollIdle = true;

    /**
     * Last index whose sub-page was sent onScrollIDLE; it starts at -1, so the first settled
     * scroll always notifies.
     */
    private int mOldIndex = -1;
    /**
     * This page's position in the outer pager, read from the "PageIndex" argument. It is both the
     * key for the activity's stored secondary index and the value onAttachPager compares against.
     */
    protected int mPageIndex = -1;

    public PrimaryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (HomeActivity) context;
    }

    /**
     * Returns the raw PrimaryPageFactory type, which is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public static<T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
        return new PrimaryPageFactory(metaInfo);
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    /**
     * Must run before any listener callback, because those callbacks dereference mMetaInfo,
     * mPager, mAdapter and mNavBar without null checks.
     */
    private void initView(Bundle args, ItemMetaInfo<T> metaInfo) {
        mMetaInfo = metaInfo;

        mPageIndex = args.getInt("PageIndex", -1);

        List<PageWithTabFactory> factories = mMetaInfo.getPageFactories(mActivity);
        mNavBar = (NavBar) this.findViewById(R.id.nav_bar);
        // With up to four factories the default tab layout is used; with five or more, for example
        // six, a fractional visible-tab count is passed instead.
        if (factories.size() <= 4){
            mNavBar.initSecondNavView(factories);
        }else {
            if (mMetaInfo.type == AppWallBean.getMetaInfo().type)   //应用墙显示3.6个二级导航
                mNavBar.initSecondNavView(3.6f, factories);
            else
                mNavBar.initSecondNavView(4.5f, factories);
        }
        // With a single factory the tab bar is hidden, but the pager still hosts that one
        // sub-page.
        if (factories.size() == 1) {
            mNavBar.setVisibility(View.GONE);
        }
        mNavBar.setOnTabChangeListener(this);

        mAdapter = new NavPagerAdapter(mActivity, factories);
        
        mPager = (NestedViewPager) this.findViewById(R.id.pager);
        mPager.setAssociatePager(mActivity.getMainNavViewPager());
        // Keeps one sub-page on each side of the current one alive, so mAdapter.getPage for a
        // far-away index may return null.
        mPager.setOffscreenPageLimit(1);

        mPager.setOnPageChangeListener(this);

        LogUtil.i(this, "initView", " module = " + mMetaInfo.module);
    }

    private void initPager() {

        LogUtil.i(this, "initPager", "adpater=" + (mPager != null ? mPager.getAdapter():null) + " module = " + mMetaInfo.module);
        //在adapter第一次设置必须在scroll IDLE后和attach pager 后
        LogUtil.i(this, "initPager", "mIsScrollIdle = " + mIsScrollIdle + " mPager.getAdapter() = " + mPager.getAdapter());
        // Before the first attach, the adapter is set only after an idle signal. Once an adapter
        // exists, every call falls through to the re-entry branch, whatever the scroll state.
        if (!mIsScrollIdle && mPager.getAdapter() == null) {
            return;
        }       

        int index;
        // First attach: restore the sub-page saved in the activity for this page, or fall back to
        // defPageIndex and save that as the choice.
        if (mPager.getAdapter() == null) {
            index = mActivity.getSecondaryIndex(mPageIndex);
            if (index == -1) {
                index = mMetaInfo.defPageIndex;
                mActivity.setSecondaryIndex(mPageIndex, index);
            }
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(index);
            mNavBar.setCurrentTab(index);
            mAdapter.notifyDataSetChanged();
            notifyCurrentPageScrollIDLE(index);
            // ViewPager reports onPageSelected only when the current item changes. A fresh pager
            // already sits at item 0, so index 0 needs its page event sent here, while any other
            // index gets it from onPageSelected.
            if(index == 0){
                LogUtil.i(this, "PrimaryPage_analysispage", "initPager getSubURLs index = " + index);
                AnalysisUtil.eventPage(mActivity, getSubURLs(index));
            }
        } else {
            // Re-entry resets to the default sub-page. switchTo runs first so that onPageSelected
            // still sees the old stored index and sends onSwitchOut to the old sub-page before the
            // index is overwritten.
            if (mPager.getCurrentItem() != mMetaInfo.defPageIndex) {
                switchTo(mMetaInfo.defPageIndex);
                mActivity.setSecondaryIndex(mPageIndex, mMetaInfo.defPageIndex);
            } else if (mIsScrollIdle) {
                LogUtil.i(this, "PrimaryPage_analysispage", "initPager getSubURLs index = " + mPager.getCurrentItem());
                AnalysisUtil.eventPage(mActivity, getSubURLs(mPager.getCurrentItem()));
            }
            mNavBar.setCurrentTab(mPager.getCurrentItem());
        }
        
    }

    public void switchTo(int index) {
        mPager.setCurrentItem(index, true);
    }
    
    /**
     * Only the page the outer pager currently shows treats attachment as idle and builds its
     * pager; for example, with mPageIndex 2 and outer item 1, nothing happens.
     */
    @Override
    public void onAttachPager(ViewPager pager) {
        int currentIndex = pager.getCurrentItem();
        LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex + ", currentIndex="
                + currentIndex + " module = " + mMetaInfo.module);
        if (currentIndex == mPageIndex) {
            mIsScrollIdle = true;
            initPager();
        }
    }

    @Override
    public void onScrollIDLE() {
        LogUtil.i(this, "onScrollIDLE"+" module = " + mMetaInfo.module);
        mIsScrollIdle = true;
        initPager();
    }

    /**
     * A stored index of -1 means no sub-page has been chosen yet, so there is nothing to scroll.
     */
    @Override
    public void onScrollTop() {
        int SecondaryIndex = mActivity.getSecondaryIndex(mPageIndex);
        LogUtil.i(this, "onScrollTop mPageIndex = "+mPageIndex+ " SecondaryIndex = " + SecondaryIndex);
        if (SecondaryIndex != -1) {
            INavPage curPage = mAdapter.getPage(SecondaryIndex);
            if (curPage != null) {
                curPage.onScrollTop();
            }
        }
    }

    
    /**
     * Clears the idle flag, so on the first switch-in initPager returns early and the adapter
     * waits for onScrollIDLE. Later switch-ins go straight to the reset-to-default branch.
     */
    @Override
    public void onSwitchIn(int index) {
        LogUtil.i(this, "onSwitchIn"
                , "oldIndex=" + index + " module = " + mMetaInfo.module);
        mIsScrollIdle = false;
        initPager();
    }

    /**
     * Clears the idle flag so a later initPager call will not attach the adapter until an idle
     * signal arrives.
     */
    @Override
    public void onSwitchOut(int index) {
        LogUtil.i(this, "onSwitchOut", "newIndex=" + index + " module = " + mMetaInfo.module);
        MPlayerManager.stopRingtone(null);
        mIsScrollIdle = false;
    }

    /**
     * getPage may return null for a sub-page that has not been created, in which case no one is
     * notified.
     */
    private void notifyCurrentPageScrollIDLE(int currentPager){
        LogUtil.e(this, "onPageScrollStateChanged", " response = " + currentPager);
        INavPage currentPage = mAdapter.getPage(currentPager);
        if (currentPage != null) {
            currentPage.onScrollIDLE();
        }
    }
    /* (非 Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state + " module = " + mMetaInfo.module);
        // Only a settle on a different item notifies; dragging away and back to the same sub-page
        // produces no onScrollIDLE.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int currentPager = mPager.getCurrentItem();
            LogUtil.e(this, "onPageScrollStateChanged", "current = " + currentPager);
            if(mOldIndex != currentPager){
                mOldIndex = currentPager;
                notifyCurrentPageScrollIDLE(currentPager);
            }
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + position + ", offset="
                + positionOffset + ", offsetPixels=" + positionOffsetPixels + " module = " + mMetaInfo.module);
    }

    /* (非 Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index + " name = " + mMetaInfo.module);
        // The stored index is still the previous selection at this point, unless onTabSelected
        // already stored the new one, in which case the switch-out step is skipped.
        int oldIndex = mActivity.getSecondaryIndex(mPageIndex);
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mActivity.setSecondaryIndex(mPageIndex, index);
        }
        mNavBar.setCurrentTab(index);

        // onSwitchIn is sent even when oldIndex equals index, which happens when a tab tap stored
        // the index before scrolling the pager.
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
        }
        LogUtil.i(this, "PrimaryPage_analysispage", "onPageSelected getSubURLs index = " + index);
        AnalysisUtil.eventPage(mActivity, getSubURLs(index));
    }
    
    /**
     * Returns the module name paired with the sub-page name at index; index must be within the
     * factory-name list, or get throws.
     */
    private String[] getSubURLs(int index){
        LogUtil.i(this, "analysispage", "getSubURLs index = " + index);
        if(mMetaInfo == null)
            return new String[]{""};

        return new String[]{mMetaInfo.module, mMetaInfo.getPageFactoriesIndexNames(mActivity).get(index)};
    }
    /* (非 Javadoc)
     * @see com.ixdetro.picasso.view.NavBar.OnTabChangeListener#onTabSelected(int)
     */
    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index + " module = " + mMetaInfo.module);

        int oldIndex = mActivity.getSecondaryIndex(mPageIndex);
        // Smooth-scrolling the pager here triggers onPageSelected, which finds the index already
        // stored and so only sends onSwitchIn and the page event.
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mActivity.setSecondaryIndex(mPageIndex, index);
            mPager.setCurrentItem(index, true);
            //二级导航点击统计
            try {
                AnalysisSecondNav(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Worked cases: type 2 with index 1 gives key 7, and with index 6 gives key 10; type 3 with
     * index 0 gives key 11; type 4 with index 3 gives key 17.
     */
    private void AnalysisSecondNav(int index) {
        // 按一级导航类型把二级导航下标映射到统计事件键, 超出范围的下标归到该类型的最后一个键
        String KEY = "";
        switch (mMetaInfo.type) {
        case 1:
            if (index >= 5) {
                KEY = AnalysisKey.SECOND_NAV_CLICK[5];
            } else {
                KEY = AnalysisKey.SECOND_NAV_CLICK[index];
            }
            break;
        case 2:
            if (index >= 4) {
                KEY = AnalysisKey.SECOND_NAV_CLICK[10];
            } else {
                KEY = AnalysisKey.SECOND_NAV_CLICK[index+6];
            }
            break;
        case 3:
            if (index >= 2) {
                KEY = AnalysisKey.SECOND_NAV_CLICK[13];
            } else {
                KEY = AnalysisKey.SECOND_NAV_CLICK[index+11];
            }
            break;
        case 4:
            if (index >= 4) {
                KEY = AnalysisKey.SECOND_NAV_CLICK[18];
            } else {
                KEY = AnalysisKey.SECOND_NAV_CLICK[index+14];
            }

            break;
        default:
            break;
        }
        AnalysisUtil.event(KEY);
    }

    /**
     * Same forwarding as onScrollTop: the current sub-page, found through the stored index, is
     * asked to scroll to its top.
     */
    @Override
    public void onTabDoubleTap() {
        int index = mActivity.getSecondaryIndex(mPageIndex);
        if (index != -1) {
            INavPage curPage = mAdapter.getPage(index);
            if (curPage != null) {
                curPage.onScrollTop();
            }
        }
    }

    @Override
    public String[] getURLs() {
        return new String[]{mMetaInfo == null ? "" : mMetaInfo.module};
    }
    
    public int getCurrentItemPos(){
        
        return mPager.getCurrentItem();
    }

    public NavPagerAdapter getPagerAdaper(){
        return mAdapter;
    }
    
    /**
     * Returns null when initView has not run, when the adapter has no page at the current item, or
     * when the lookup throws.
     */
    public INavPage getCurrentPage(){
        INavPage currentPage;
        try {
            if (mAdapter != null && mPager != null) {
                currentPage = mAdapter.getPage(mPager.getCurrentItem());
                if (currentPage != null) {
                    return currentPage;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the meta info shared by the page and its tab view, so both are built from the same
     * module description.
     */
    public static class PrimaryPageFactory<T extends ItemBean> extends PageWithTabFactory {

        protected ItemMetaInfo<T> mMetaInfo;

        protected PrimaryPageFactory(ItemMetaInfo<T> metaInfo) {
            mMetaInfo = metaInfo;
        }

        @Override
        public View createPage(Context context, Bundle args) {
            // Inflated with no parent, and the cast requires the root of primary_page to be a
            // PrimaryPage. initView runs right after because it looks up the layout's nav_bar and
            // pager children.
            PrimaryPage<T> page = (PrimaryPage<T>) LayoutInflater.from(
                    context).inflate(R.layout.primary_page, null);
            // args must be non-null; a missing "PageIndex" leaves mPageIndex at -1.
            page.initView(args, mMetaInfo);
            return page;

        }

        /*
         * (非 Javadoc)
         * @see com.ixdetro.picasso.view.common.PageWithTabFactory#createTab(android.content.Context)
         */
        @Override
        public View createTab(Context context) {
            // The tab shows the meta info's icon and name, and its text color comes from a color
            // state list so it can change with the tab's state.
            View view = LayoutInflater.from(context).inflate(R.layout.main_nav_tab, null);
            ImageView icon = (ImageView) view.findViewById(R.id.tab_icon);
            icon.setImageResource(mMetaInfo.tabIconResId);
            TextView name = (TextView) view.findViewById(R.id.tab_name);
            name.setText(mMetaInfo.nameResId);
            name.setTextColor(context.getResources().getColorStateList(mMetaInfo.tabColorResId));
            return view;
        }

    }

}
