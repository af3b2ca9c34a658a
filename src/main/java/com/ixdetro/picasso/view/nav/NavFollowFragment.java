/*
 * A tabbed follow page that pairs four page factories (followed albums, all albums, followed
 * users, hot users) with a tab bar and a pager and keeps the two in sync. Switch-out and switch-in
 * calls reach pages through mPrimaryIndex, and scroll-idle calls are de-duplicated through
 * mOldIndex. A local UPDATE_USER broadcast refreshes the current page at once and sets a flag that
 * refreshes it again on the next resume. visibleHint compares the application session with
 * mOldSession and reloads web pages when the session has changed. Page and tab analytics are
 * reported as the user moves between tabs.
 */
package com.ixdetro.picasso.view.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.AllAlbumPage;
import com.ixdetro.picasso.view.common.FollowAlbumContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.user.UserInnerWebPage;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NavFollowFragment extends NavBaseFragment implements
		View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {
	private static final String tag = "NavFollowFragment";

	/**
	 * Holds the last session seen. It starts as null, so the first visibleHint(true) always
	 * reloads, because a non-null string never equals null.
	 */
	protected String mOldSession;
	public static final String ACTION_UPDATE_USER = "UPDATE_USER";

	public static void launch(BaseActivity activity) {
		activity.addFirstFragment(new NavFollowFragment());
	}

	/**
	 * Looks up the fragment tagged with NavHomeFragment's simple name and casts it to
	 * NavHomeFragment.
	 */
	public static NavHomeFragment getInstance(FragmentActivity activity) {
		return (NavHomeFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(NavHomeFragment.class.getSimpleName());
	}

	private HomeActivity mActivity;
	private NavPagerAdapter mAdapter;

	private NavViewPager mPager;
	private NavBarLayoutView mNavBar;
	private List<String> mTabNames = new ArrayList<String>();
	/**
	 * -1 means no page has been reported as idle yet, so the next idle state always notifies.
	 */
	private int mOldIndex = -1;

	private List<PageWithTabFactory> pageFactories =  new ArrayList<PageWithTabFactory>();
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver broadcastReceiver;
	private boolean shouldReInitData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a HomeActivity; any other activity fails this cast.
		mActivity = (HomeActivity) getActivity();

		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter it = new IntentFilter();
		it.addAction(ACTION_UPDATE_USER);
		// Refreshes at once and also marks the data for another refresh in onResume.
		broadcastReceiver =  new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.i(tag, "onReceive " + intent.getAction());
				refreshData();
				shouldReInitData = true;
			}
		};
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		localBroadcastManager.registerReceiver(broadcastReceiver, it);

		initPageFactories();
		analyticAppInstallSdcard();
	}

	private void initPageFactories() {
		// Only the first call fills the lists. mTabNames must keep the same order as
		// pageFactories, because onPageSelected reads the tab name by page index.
		if (pageFactories.isEmpty()) {
			pageFactories.add(FollowAlbumContentPage.getFactoryForUserFavList(AlbumBean.getMetaInfo(), R.string.follow_album));
			pageFactories.add(AllAlbumPage.getFactory(WpBean.getMetaInfo(), R.string.all_album));
			pageFactories.add(UserInnerWebPage.getWebFactory(WpBean.getMetaInfo(), UrlUtil.getUserSelfUserFollowPageUrl(), R.string.follow_user));
			pageFactories.add(UserInnerWebPage.getWebFactory(WpBean.getMetaInfo(), UrlUtil.getUserHotPageUrl(), R.string.all_hot_user));

			mTabNames.add("follow-fav-album");
			mTabNames.add("follow-all-album");
			mTabNames.add("follow-user");
			mTabNames.add("follow-all-user");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nav_follow_fragment, null, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// With four factories, a logged-in user starts on index 2 (followed users) and anyone else
		// on index 3 (hot users). The logged-in index is clamped to 0 when there are fewer than
		// two factories.
		mPrimaryIndex = 0;
		if (UserUtil.isLogin()) {
			mPrimaryIndex = pageFactories.size() - 2;
			if (mPrimaryIndex < 0) {
				mPrimaryIndex = 0;
			}
		} else {
			mPrimaryIndex = pageFactories.size() - 1;
		}

		mPager = (NavViewPager) view.findViewById(R.id.pager_vp);
		mActivity.setMainNavViewPager(mPager);
		mNavBar = (NavBarLayoutView) view.findViewById(R.id.nav_follow_navbar);
		mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));
		mNavBar.initViewWrapWidth(pageFactories);
		mNavBar.setCurrentTab(mPrimaryIndex);
		mNavBar.setOnTabChangeListener(this);
		mAdapter = new NavPagerAdapter(mActivity, pageFactories);
		mPager.setAdapter(mAdapter);
		// Keeps one page on each side of the current page alive.
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPrimaryIndex);

		mAdapter.notifyDataSetChanged();
		// The first page is told it is idle here, because no scroll event has happened yet.
		// mOldIndex is then set back to -1 so the next settled scroll notifies again, even on the
		// same page.
		notifyCurrentPageScrollIDLE(mPrimaryIndex);
		mOldIndex = -1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Applies a refresh that a broadcast requested while the fragment was not resumed.
		if (shouldReInitData) {
			refreshData();
			shouldReInitData = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		mActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	private void notifyCurrentPageScrollIDLE(int current) {
		LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = "
				+ current);
		// The adapter can return null for a page that does not exist yet, so the call is guarded.
		INavPage newPage = mAdapter.getPage(current);
		LogUtil.i(this, "ScrollIDLE page = " + newPage);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state
				+ " mOldIndex = " + mOldIndex + " mPager.getCurrentItem() = "
				+ mPager.getCurrentItem());
		// Notifies only once the scroll settles, and only if the settled page differs from the one
		// last notified.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			int current = mPager.getCurrentItem();
			LogUtil.d(this, "onPageScrollStateChanged", "current Item = "
					+ current + " mOldIndex = " + mOldIndex);
			if (mOldIndex != current) {
				mOldIndex = current;
				LogUtil.d(this, "onPageScrollStateChanged moldindex = "
						+ mOldIndex);
				notifyCurrentPageScrollIDLE(current);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + position + ", offset="
				+ offset + ", offsetPixels=" + offsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		LogUtil.i(this, "onPageSelected", "index=" + position);
		// mPrimaryIndex still holds the previous page here. After a tab tap, onTabSelected has
		// already updated it, so oldIndex equals position. In that case the switch-out is skipped,
		// because it already happened, and onSwitchIn receives the new index.
		int oldIndex = mPrimaryIndex;
		if (oldIndex != position) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(position);
			}

			mPrimaryIndex = position;
		}

		mNavBar.setCurrentTab(position);

		INavPage newPage = mAdapter.getPage(position);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
			AnalysisUtil.eventPage(mActivity, newPage.getURLs());
		}

		//友盟上报
		if (position < mTabNames.size()) {
			AnalysisUtil.event("tab_op", "home", mTabNames.get(position));
			UmengAnaUtil.anaTab(getActivity(), "home",mTabNames.get(position));
		}
	}

	@Override
	public void onTabSelected(int position) {
		LogUtil.i(this, "onTabSelected", "index=" + position);

		// A tab tap switches the old page out and updates mPrimaryIndex before it moves the pager.
		// The pager change then reaches onPageSelected, which switches the new page in and updates
		// the tab bar.
		int oldIndex = mPrimaryIndex;
		if (oldIndex != position) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(position);
			}

			mPrimaryIndex = position;
			mPager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
		// A double tap on the tab bar scrolls the current page back to the top.
		INavPage page = mAdapter.getPage(mPrimaryIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}

	@Override
	public boolean eventPage() {
		return false;
	}

	public INavPage getCurrentPage() {
		// Returns null until initView has created the adapter and the pager.
		if (mAdapter != null && mPager != null) {
			return mAdapter.getPage(mPager.getCurrentItem());
		}
		return null;
	}

	private void analyticAppInstallSdcard() {
		String sourceDir = "";

		try {
			sourceDir = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).sourceDir;
			LogUtil.i(tag, "app sdcard path = " + sourceDir);
			// An install path under "/data" is reported as internal storage and anything else as
			// the sdcard. Each case sends the same event name to MobclickAgent and to
			// AnalysisUtil, and any lookup error is only printed.
			if (sourceDir.startsWith("/data")) {
				MobclickAgent.onEvent(mActivity, "app_not_install_sdcard");
				AnalysisUtil.event("app_not_install_sdcard");
			} else {
				MobclickAgent.onEvent(mActivity, "app_install_sdcard");
				AnalysisUtil.event("app_install_sdcard");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void refreshData() {
		// Refreshes only the page shown now. The followed-albums page first shows its loading view
		// and points its request at the current user's favorites.
		INavPage page = getCurrentPage();
		if (page != null) {
			if (page instanceof FollowAlbumContentPage) { //刷新我的关注数据
				((FollowAlbumContentPage)page).openLoadingView();
				((FollowAlbumContentPage)page).resetRequestURL(
						UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, UserUtil.getInstance().getUid())
				);
			}
			if (page instanceof IRefreshPage) {
				((IRefreshPage) page).refreshData();
			}
		}
    }

    @Override
    public NavPagerAdapter getAdapter() {
		return mAdapter;
	}

    @Override
    public NavViewPager getViewPager() {
		return mPager;
	}


	@Override
	public String[] getURLs() {
		// Falls back to a single empty string when there is no adapter, no pager, or no current
		// page.
		if (mAdapter == null || mPager == null || mAdapter.getPage(mPager.getCurrentItem()) == null)
			return new String[]{""};
		return mAdapter.getPage(mPager.getCurrentItem()).getURLs();
	}

	/**
	 * 刷新登录页面
	 */
	public void refreshLoginInfo(){
		// Reloads every InnerWebPage at its web view's current URL so it picks up the new login.
		// It then stores the current session so visibleHint does not reload again for the same
		// session.
		if (getAdapter() == null || getAdapter().getCount() == 0) {return;}

		for (int i = 0;i < getAdapter().getCount();i++) {
			INavPage page = getAdapter().getPage(i);
			if (page instanceof InnerWebPage) {
				InnerWebPage webPage = (InnerWebPage) page;
				webPage.resetLoadUrl(webPage.getWebView().getUrl());
			}
		}
		resetOldSession();
	}

	/**
	 * 登录后，登录信息变化了，重置旧标记位
	 */
	private void resetOldSession() {
		if (getActivity() != null) {
			mOldSession = ((IxdetroApplication)getActivity().getApplicationContext()).getSession();
		}
	}

	@Override
	public void visibleHint(boolean isVisibleToUser) {
		super.visibleHint(isVisibleToUser);
		LogUtil.i(this, "visibleHint isVisibleToUser = " + isVisibleToUser);
		if (isVisibleToUser) {
			LogUtil.i(this, "getActivity() = " + getActivity());
			if (getActivity() != null) {
				// A null or empty session becomes "", so the comparison below cannot throw. A
				// session that differs from mOldSession only in letter case does not trigger a
				// reload.
				String newSession = ((IxdetroApplication)getActivity().getApplicationContext()).getSession();
				if (TextUtils.isEmpty(newSession)) {
					newSession = "";
				}

				if (!newSession.equalsIgnoreCase(mOldSession)) {
					refreshLoginInfo();
				}
			}
		}
	}

	public interface onBackHomePageListener{
		void onBack();
	}
}
