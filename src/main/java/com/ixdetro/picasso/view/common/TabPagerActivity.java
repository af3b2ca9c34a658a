package com.ixdetro.picasso.view.common;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * Base of the screens that show pages as tabs (R.id.nav_bar over R.id.pager). The tab bar and the
 * pager are kept in step, and each page is told when it is switched in, switched out or settles.
 */
public abstract class TabPagerActivity extends GeneralActivity implements NavBar.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	protected NavViewPager mPager;
	protected NavBar mNavBar;
	protected NavPagerAdapter mAdapter;
	protected int mPageIndex = 0;
	private int mOldIndex = -1;
	private int mTabFromIndex = -1;

	/** Shows the pages of factories with the one at index current; one page alone has no tab bar. */
	protected void initPager(List<PageWithTabFactory> factories, int index) {
		mPageIndex = index;
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mNavBar.initSecondNavView(factories);
		if (factories.size() <= 1) {
			mNavBar.setVisibility(View.GONE);
		}
		mNavBar.setCurrentTab(mPageIndex);
		mNavBar.setOnTabChangeListener(this);

		mPager = (NavViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mAdapter = new NavPagerAdapter(this, factories);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageIndex);
		mAdapter.notifyDataSetChanged();
		// Opening the screen does not come through onPageScrollStateChanged.
		notifyCurrentPageScrollIDLE(mPageIndex);
	}

	/** The page shown now, or null. */
	public INavPage getCurrentPage() {
		return mAdapter == null ? null : mAdapter.getPage(mPageIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MPlayerManager.stopPlayer();
	}

	private void notifyCurrentPageScrollIDLE(int index) {
		INavPage page = mAdapter.getPage(index);
		if (page != null) {
			page.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			int index = mPager.getCurrentItem();
			if (mOldIndex != index) {
				mOldIndex = index;
				notifyCurrentPageScrollIDLE(index);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int oldIndex = mTabFromIndex >= 0 ? mTabFromIndex : mPageIndex;
		if (mPageIndex != position) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(position);
			}
			mPageIndex = position;
		}
		mNavBar.setCurrentTab(position);
		INavPage newPage = mAdapter.getPage(position);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}
		AnalysisUtil.eventPage(this, getURLs());
	}

	@Override
	public void onTabSelected(int index) {
		if (mPageIndex != index) {
			INavPage oldPage = mAdapter.getPage(mPageIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mTabFromIndex = mPageIndex;
			mPageIndex = index;
			mPager.setCurrentItem(index, true);
			mTabFromIndex = -1;
		}
	}

	@Override
	public void onTabDoubleTap() {
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}
}
