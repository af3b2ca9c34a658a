/*
 * Runs the main screen: a nav bar of tabs kept in step with a view pager of primary pages, plus a
 * search bar and a pop-up refresh menu opened by the menu key. The page list is a static list of
 * factories built when the class loads; onCreate may replace it from an online config before
 * onCreateView hands it to both the nav bar and the pager adapter. The selected tab index lives in
 * the host activity, and tab taps, swipes and switchTo all update it and call
 * onSwitchOut/onSwitchIn on the pages. Back presses first walk the current inner web page's
 * history, then return to the first tab, and only then quit the app with cleanup.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.model.bean.HomeBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.aw.AWPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.picasso.view.guide.GuideFragmentAdapter;
import com.ixdetro.picasso.view.user.UserHomeActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.QuitAppUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener,
		NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener,AnalysisNameInterface {
	private static final String TAG = MainFragment.class.getSimpleName();

	/**
	 * Shared by all instances; initPageFactories may swap in a new list, so it has to be settled
	 * in onCreate before initView passes it to NavBar and NavPagerAdapter.
	 */
	private static List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
	static {
		pageFactories.add(PrimaryPage.getFactory(HomeBean.getMetaInfo()));
		pageFactories.add(PrimaryPage.getFactory(WpBean.getMetaInfo()));
		pageFactories.add(PrimaryPage.getFactory(LwBean.getMetaInfo()));
		pageFactories.add(PrimaryPage.getFactory(SlBean.getMetaInfo()));
		pageFactories.add(PrimaryPage.getFactory(RtBean.getMetaInfo()));
		pageFactories.add(PrimaryPage.getFactory(AppWallBean.getMetaInfo()));
	}

	/**
	 * getInstance later finds the fragment by its simple class name as tag and returns null if
	 * none is attached.
	 */
	public static void launch(BaseActivity activity) {
		MainFragment lwFragment = new MainFragment();
		activity.addFirstFragment(lwFragment);
	}

	public static MainFragment getInstance(FragmentActivity activity) {
		return (MainFragment) activity
				.getSupportFragmentManager().findFragmentByTag(
						MainFragment.class.getSimpleName());
	}

	public interface onBackHomePageListener {
		public void onBack();
	}

	private HomeActivity mActivity;
	private NavPagerAdapter mAdapter;
	private NavBar mNavBar;
	private NavViewPager mPager;
	/**
	 * Last pager position reported as settled; starting at -1 makes the first idle state always
	 * notify a page.
	 */
	private int mOldIndex = -1;
	private PopupWindow popupImageOpWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast ties this fragment to HomeActivity, which also stores the primary index, the
		// MainLayout and the pager.
		mActivity = (HomeActivity) getActivity();
		mActivity.addMenuKeyListener(new HomeActivity.onMenuKeyListener() {

			@Override
			public void onMenuKeyDown() {
				// The menu key listener sits on the activity, so only a visible fragment toggles
				// the refresh menu.
				if (getUserVisibleHint()) {
					ToggleRefreshMenu();
				}

			}
		});
		initPageFactories();
		analyticAppInstallSdcard();
	}

	/**
	 * Reads the online param as comma-separated values: a minimum version code, then channel
	 * names. If the installed version is at least that minimum and the Umeng channel matches any
	 * name ignoring case, the list becomes five pages with HomePage first and no app-wall page.
	 * Example: "120,foo,bar" on version 125 with channel "FOO" swaps the list; on version 119 the
	 * six pages stay. A non-numeric first value falls back to the installed version, leaving the
	 * channel to decide. Any exception leaves the list unchanged.
	 */
	private void initPageFactories() {
		try {
			String pageshow = UmengOnlineUtil.getConfigParam(mActivity,
					"picasso_mark_app");
			String[] params = pageshow.split(",");
			if (params.length > 0) {
				//判断是否符合版本号与渠道
				int version = CtxUtil.getVersionCode(mActivity);
				try {
					version = Integer.parseInt(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean isShowPage = false;
				String channel = CtxUtil.getUmengChannel(mActivity);
				// Index 0 holds the version, so channel names start at 1.
				for(int i = 1;i<params.length;i++){
					if(channel.equalsIgnoreCase(params[i])){
						isShowPage = true;
						break;
					}
				}
				if (version <= CtxUtil.getVersionCode(mActivity) && isShowPage) {
					pageFactories = new ArrayList<PageWithTabFactory>();
					pageFactories.add(HomePage.getFactory());
					pageFactories.add(PrimaryPage.getFactory(WpBean.getMetaInfo()));
					pageFactories.add(PrimaryPage.getFactory(LwBean.getMetaInfo()));
					pageFactories.add(PrimaryPage.getFactory(SlBean.getMetaInfo()));
					pageFactories.add(PrimaryPage.getFactory(RtBean.getMetaInfo()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.main_fragment, container, false);

		// Height is display height plus search bar height plus status bar height, so the layout is
		// taller than the screen and MainLayout can scroll up by about the search bar height to
		// hide it.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(view.getLayoutParams());
		params.height = DeviceUtil.getDisplayH(inflater.getContext())
				+ getResources().getDimensionPixelSize(R.dimen.search_bar_height)
				+ DeviceUtil.getStatusBarHeight(mActivity);
		params.width = DeviceUtil.getDisplayW(inflater.getContext());
		view.setLayoutParams(params);
		initView(view);
		initRefreshMenu();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		noticeSdcard();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Leaving the fragment stops any ringtone preview.
		if (!isVisibleToUser) {
			MPlayerManager.stopRingtone(null);
		}
	}

	@Override
	public void onDestroy() {
		mActivity = null;
		super.onDestroy();
	}

	/**
	 * Returns true only when the back press was used by the inner web page of the current primary
	 * page; any other page type, an empty history or an exception returns false.
	 */
	private boolean back() {
		try {
			INavPage page = mAdapter.getPage(mPager.getCurrentItem());
			if (page instanceof PrimaryPage) {
				INavPage primaryPage = ((PrimaryPage) page).getCurrentPage();
				if (primaryPage != null && primaryPage instanceof InnerWebPage) {
					InnerWebPage mInnerPage = (InnerWebPage) primaryPage;
					if (mInnerPage.getWebView().canGoBack()) {
						LogUtil.i(TAG, "_mPreviousURL = " + mPreviousURL);
						LogUtil.i(TAG, "webviewgetURL = "
								+ mInnerPage.getWebView().getUrl());
						// If the URL and its place in the history are still the ones recorded
						// before the last goBack, that goBack did not leave the page. In that case
						// the page reloads its origin URL and drops its history instead of
						// stepping back again.
						if (mPreviousURL
								.equalsIgnoreCase(mInnerPage.getWebView()
										.getUrl())
								&& mPreviousIndex == mInnerPage.getWebView()
										.copyBackForwardList().getCurrentIndex()) {
							mInnerPage.resetLoadUrl(mInnerPage.getOriginURL());
						} else {
							mPreviousURL = mInnerPage.getWebView().getUrl();
							mPreviousIndex = mInnerPage.getWebView()
									.copyBackForwardList().getCurrentIndex();
							mInnerPage.getWebView().goBack(); // goBack()表示返回WebView的上一页面
						}
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Set by back() before each goBack and compared on the next back press.
	 */
	private String mPreviousURL = "";

	/** The history index of that URL. */
	private int mPreviousIndex = -1;

	@Override
	public boolean onBackPressed() {
		// Order matters: web history first, then back to tab 0, then quit. Always returns true, so
		// the activity never handles back itself.
		if (!back()) {
			if (mActivity.getPrimaryIndex() > 0) {
				switchTo(0);
			} else {
				AnalysisUtil.onBackPressed(mActivity);
				QuitAppUtil.quitApp(mActivity, false,
						new QuitAppUtil.QuitAppListener() {

							@Override
							public void quitApp(Context context) {
								// Cleanup on quit: releases guide bitmaps and web views, stops the
								// splash ad's apk download when its id is non-empty, stops queued
								// downloads, pauses the download service and tears down observers
								// and tasks.
								GuideFragmentAdapter.recycleBitmap();
								WebViewUtil.removeAll();
								String id = null;
								if (AdManager.getSplashAdBean() != null) {
									id = AdManager.getSplashAdBean().getId();
								}
								if (!TextUtils.isEmpty(id)) {
									DownloadCommonUtils.stopApk(context, id);
								}
								DownloadCommonUtils.stopAll(context,
										DownloadReceiver.downingList);
								DownloadService.pauseAll();
								PushDataObserver.destory();
								try {
									CheckLocalUnInstallAppTask
											.onDestory(context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user: {
			LogUtil.i(this, "start launch UserHomeFragment");
			UserHomeActivity.launch(mActivity);
			LogUtil.i(this, "end launch UserHomeFragment");
			break;
		}

		// The on-screen menu button only logs an event; the refresh menu opens from the menu key.
		case R.id.menu:
			AnalysisUtil.event("home_click_menu");
			break;
		case R.id.search:
			SearchActivity.launch(mActivity);
			break;
		}
	}

	/**
	 * Runs on every resume, so the dialog shows again each time the fragment resumes while the SD
	 * card is unmounted.
	 */
	private void noticeSdcard() {
		if (!DeviceUtil.isSDCardMounted()) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
					mActivity);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.sdcard_no_mount_notce);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	private void initView(View view) {
		// The activity keeps the MainLayout and pager to drive them from outside this fragment.
		mActivity.setMainLayout((MainLayout) view
				.findViewById(R.id.main_layout));
		((ImageButton) view.findViewById(R.id.menu)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.user)).setOnClickListener(this);
		EditText searchBtn = (EditText) view.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		Drawable leftIcon = mActivity.getResources().getDrawable(
				R.drawable.search);
		// Bounds are needed because setCompoundDrawables draws the icon at its bounds; here a 30dp
		// square.
		int size = DeviceUtil.dip2px(mActivity, 30);
		leftIcon.setBounds(0, 0, size, size);
		searchBtn.setCompoundDrawables(leftIcon, null, null, null);

		mPager = (NavViewPager) view.findViewById(R.id.pager);
		mActivity.setMainNavViewPager(mPager);
		// -1 means no tab has been chosen yet; the first tab is used and stored back.
		int primaryIndex = mActivity.getPrimaryIndex();
		if (primaryIndex == -1) {
			primaryIndex = 0;
			mActivity.setPrimaryIndex(primaryIndex);
		}
		mNavBar = (NavBar) view.findViewById(R.id.nav_bar);
		mNavBar.setBackgroundColor(mActivity.getResources().getColor(
				R.color.bg_head));
		mNavBar.initView(pageFactories);
		mNavBar.setCurrentTab(primaryIndex);
		mNavBar.setOnTabChangeListener(this);

		// pager
		mAdapter = new NavPagerAdapter(mActivity, pageFactories);
		mPager.setAdapter(mAdapter);
		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(primaryIndex);
		mAdapter.notifyDataSetChanged();
		// The first tab reports its page view here at start-up.
		if (primaryIndex == 0) {
			AnalysisUtil.eventPage(mActivity, HomePage.TAG);
		}

	}

	public void switchTo(int primaryIndex) {
		switchTo(primaryIndex, -1);
	}

	/**
	 * The one-arg overload passes -1 as secondaryIndex straight to PrimaryPage.switchTo. The
	 * smooth scroll leads to onPageSelected, which updates the stored index and notifies the
	 * pages.
	 */
	public void switchTo(int primaryIndex, int secondaryIndex) {
		mPager.setCurrentItem(primaryIndex, true);
		INavPage page = mAdapter.getPage(primaryIndex);
		if (page != null && page instanceof PrimaryPage) {
			((PrimaryPage) page).switchTo(secondaryIndex);
		}
	}

	private void notifyCurrentPageScrollIDLE(int curnetItem) {
		LogUtil.i(this,
				"notifyCurrentPageScrollIDLE current Item index = "
						+ curnetItem);
		INavPage newPage = mAdapter.getPage(curnetItem);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
		if (newState == ViewPager.SCROLL_STATE_IDLE) {
			int curnetItem = mPager.getCurrentItem();
			LogUtil.d(this, "onPageScrollStateChanged", "current Item = "
					+ curnetItem);
			// Only a change of settled position notifies, so a swipe that ends on the same page
			// does not repeat onScrollIDLE.
			if (mOldIndex != curnetItem) {
				mOldIndex = curnetItem;
				notifyCurrentPageScrollIDLE(curnetItem);
			}
		}
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset="
				+ offset + ", offsetPixels=" + offsetPixels);
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index);
		// After a tab tap, onTabSelected has already stored the new index, so oldIndex equals
		// index: onSwitchOut is skipped here and onSwitchIn receives the same index.
		int oldIndex = mActivity.getPrimaryIndex();
		if (oldIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mActivity.setPrimaryIndex(index);
		}

		// nav bar
		mNavBar.setCurrentTab(index);

		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}
		// On the first tab, a HomePage inside a PrimaryPage also gets onScrollIDLE as soon as it
		// is selected.
		if (index == 0 && newPage instanceof PrimaryPage) {
			INavPage home = ((PrimaryPage) newPage).getCurrentPage();
			if (home instanceof HomePage) {
				home.onScrollIDLE();
			}
		}
		if (newPage != null) {
			AnalysisUtil.eventPage(mActivity, newPage.getURLs());
		}
	}

	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index);
		// pager
		int oldIndex = mActivity.getPrimaryIndex();
		if (oldIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}

			// 要先设置主index，再修改pager，否则onPageSelected会再次调用onSwitchOut()
			mActivity.setPrimaryIndex(index);
			mPager.setCurrentItem(index, true);
		}
	}

	@Override
	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
		// A double tap on the current tab scrolls that page to the top.
		INavPage page = mAdapter.getPage(mActivity.getPrimaryIndex());
		if (page != null) {
			page.onScrollTop();
		}
	}

	@Override
	public boolean eventPage() {
		return false;
	}

	public INavPage getCurrentPage() {
		if (mAdapter != null && mPager != null) {
			return mAdapter.getPage(mPager.getCurrentItem());
		}
		return null;
	}

	// 刷新菜单
	private void ToggleRefreshMenu() {
		if (popupImageOpWindow != null && popupImageOpWindow.isShowing()) {
			popupImageOpWindow.dismiss();
		} else {
			showRefreshMenu();
		}
	}

	/**
	 * Builds a full-screen focusable popup; taps on its background dismiss it. The refresh item
	 * acts by pager position: 0 refreshes the HomePage (direct or inside a PrimaryPage), 1 to 4
	 * refresh the visible sub-page of that PrimaryPage as an IRefreshPage, 5 reloads the app-wall
	 * page. Cast failures are caught and printed, and the menu closes afterwards in every case.
	 */
	private void initRefreshMenu() {
		if (mActivity != null) {
			LayoutInflater layoutInflater = mActivity.getLayoutInflater();
			View contentView = layoutInflater.inflate(R.layout.refresh_menu,
					null, true);
			popupImageOpWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			View parentRefresh = contentView.findViewById(R.id.refresh_item);

			parentRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int curPagePos = mPager.getCurrentItem();
					if (curPagePos == 0) {
						try {
							INavPage page = mAdapter.getPage(0);
							if (page instanceof PrimaryPage) {
								page = ((PrimaryPage) page).getCurrentPage();
							}
							HomePage home = (HomePage) page;
							home.refreshData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (curPagePos >= 1 && curPagePos <= 4) {
						try {
							PrimaryPage active = (PrimaryPage) mAdapter
									.getPage(curPagePos);
							IRefreshPage listPage = (IRefreshPage) active
									.getPagerAdaper().getPage(
											active.getCurrentItemPos());
							listPage.refreshData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (curPagePos == 5) {
						try {
							AWPage mAwPage = (AWPage) mAdapter
									.getPage(curPagePos);
							mAwPage.loadUrl("http://app.example/app/list");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					if (popupImageOpWindow != null
							&& popupImageOpWindow.isShowing()) {
						popupImageOpWindow.dismiss();
					}
				}
			});

			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupImageOpWindow != null
							&& popupImageOpWindow.isShowing()) {
						popupImageOpWindow.dismiss();
					}
				}
			});

			popupImageOpWindow.setFocusable(true);
			popupImageOpWindow.setOutsideTouchable(true);
			// On older Android versions a PopupWindow dismisses on outside touches only when it
			// has a background drawable.
			popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());

		}
	}

	private void showRefreshMenu() {
		// initRefreshMenu builds nothing while mActivity is null, so the null checks below still
		// apply.
		if (popupImageOpWindow == null) {
			initRefreshMenu();
		}
		if (popupImageOpWindow != null && mActivity != null) {
			// Anchored to the activity's content view, shown at the bottom.
			popupImageOpWindow.showAtLocation((View) mActivity.getWindow()
					.getDecorView().findViewById(android.R.id.content),
					Gravity.BOTTOM, 0, 0);
		}
	}

	// 分析安装在sd卡的情况
	private void analyticAppInstallSdcard() {
		try {
			ApplicationInfo mAppInfo = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(), 0);
			String sdcard = mAppInfo.sourceDir;
			LogUtil.i(TAG, "app sdcard path = " + sdcard);
			// A source path under /data means the app sits in internal storage; any other path
			// counts as installed on the SD card. Both analytics channels get the same event.
			if (sdcard.startsWith("/data")) {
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

}
