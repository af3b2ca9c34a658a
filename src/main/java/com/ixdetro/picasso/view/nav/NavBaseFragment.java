/*
 * Base fragment for navigation pages. It stops any ringtone when the page becomes invisible and
 * handles the back key in a fixed order. First a subclass's web page may go back; then a hidden
 * home fragment is brought back through the bottom bar; then the home pager returns to page 0;
 * otherwise the app quits with cleanup. Subclasses take part by overriding getAdapter and
 * getViewPager, whose defaults return null so that back() declines.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.picasso.view.guide.GuideFragmentAdapter;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.QuitAppUtil;

public class NavBaseFragment extends BaseFragment implements IRefreshPage {

	private static final String tag = NavBaseFragment.class.getSimpleName();

	protected int mPrimaryIndex = -1;

    /**
     * The URL and history index from which the last goBack was issued. A history index of -1 never
     * matches a real one while canGoBack is true.
     */
    private String mPreviousURL = "";
    private int mPreviousIndex = -1;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Leaving visibility stops ringtone playback started from any page.
		if (!isVisibleToUser)
			MPlayerManager.stopRingtone(null);
	}

	public void visibleHint(boolean isVisibleToUser) {
		LogUtil.i(tag, "visibleHint" + " isVisibleToUser = " + isVisibleToUser);
	}

	@Override
	public void refreshData() {
	}

	@Override
	public boolean onBackPressed() {
		// 二级web页面处理 数据
		if (back())
			return true;
		// The home fragment counts as hidden when it is either hidden or not added; the bar click
		// is only possible from HomeActivity.
		if ((NavFragmentManager.getHomeFragment().isHidden() || !NavFragmentManager
				.getHomeFragment().isAdded()) && getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).getBottomBar().performClickNav(
					NavBottomBar.NavType.HOME);
		} else if (NavFragmentManager.getHomeFragment().getViewPager() != null
				&& NavFragmentManager.getHomeFragment().getViewPager()
						.getCurrentItem() != 0) {
			// The home pager first returns to its first page, so it takes two presses to reach the
			// quit step from a later page.
			NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(0);
		} else {

			AnalysisUtil.onBackPressed(getActivity());
			// The listener is handed a Context and releases bitmaps, web views, downloads and push
			// observers.
			QuitAppUtil.quitApp(getActivity(), false,
					new QuitAppUtil.QuitAppListener() {
						@Override
						public void quitApp(Context appContext) {
							GuideFragmentAdapter.recycleBitmap();
							WebViewUtil.removeAll();
							DownloadCommonUtils.stopApk(appContext,
									((IxdetroApplication) appContext.getApplicationContext()).splashDownApkId);
							DownloadCommonUtils.stopAll(appContext, DownloadReceiver.downingList);
							DownloadService.pauseAll();
							PushDataObserver.destory();
							// Any exception from the last cleanup step is printed and swallowed.
							try {
								CheckLocalUnInstallAppTask.onDestory(appContext);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
		// Every path consumes the back press.
		return true;
	}

	protected NavPagerAdapter getAdapter() {
		return null;
	}

	protected NavViewPager getViewPager() {
		return null;
	}

	/**
	 * Returns true only when a first-level web page inside the current PrimaryPage handled the
	 * press; a missing adapter or pager, any other page type, or an exception returns false.
	 */
	protected boolean back() {
		if (getAdapter() == null || getViewPager() == null) {
			return false;
		}

		try {
			INavPage adp = getAdapter().getPage(
					getViewPager().getCurrentItem());

			if (adp instanceof PrimaryPage) {
				PrimaryPage page = (PrimaryPage) adp;
				adp = page.getCurrentPage();
				if (adp != null && adp instanceof InnerWebPage) {
					InnerWebPage webPage = (InnerWebPage) adp;
					if (webPage.getWebView().canGoBack()) {// 做一级web界面后退
                        LogUtil.i(tag, "_mPreviousURL = " + mPreviousURL);
                        LogUtil.i(tag, "webviewgetURL = " + webPage.getWebView().getUrl());
                        // The current URL and its place in the history equal the ones the last
                        // goBack started from, so going back did not move off it. Reload the start
                        // page and clear the history instead of going back again.
                        if(mPreviousURL.equalsIgnoreCase(webPage.getWebView().getUrl())
                                && mPreviousIndex == webPage.getWebView().copyBackForwardList().getCurrentIndex()) {
                            webPage.resetLoadUrl(webPage.getOriginURL());
                            return true;
                        } else {
                            // For example, back on page B at index 2 records (B, 2) and goes back.
                            // If the next press still finds B at index 2, the start page is
                            // reloaded instead.
                            mPreviousURL = webPage.getWebView().getUrl();
                            mPreviousIndex = webPage.getWebView().copyBackForwardList().getCurrentIndex();
						    webPage.getWebView().goBack();
                        }
                        return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;// 退出当前界面
		}
		return false;// 退出当前界面
	}

}
