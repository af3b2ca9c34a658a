/*
 * A tab page in a pager that wraps a ContentPage listing a user's favourite portrait wallpapers
 * and adds an on/off switch for syncing them. Factory inflates the page, sets mUserBean and then
 * calls init with a ContentPage; that order matters because init can start a sync that reads
 * mUserBean.id. The switch state is kept in the "key_sync_fav_portrait_open" preference. Switching
 * on starts the shared UserFavPortraitWpDownloadTask, or attaches to it, and only over Wi-Fi;
 * switching off cancels a running task. The task reports back through mNotifySyncWpListener, and
 * the pager and grid-click methods forward to the ContentPage.
 */
package com.ixdetro.picasso.view.user.portrait;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.portrait.UserFavPortraitWpDownloadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

public class UserFavPortraitWpPage<T extends ItemBean> extends RelativeLayout implements INavPage, IRefreshPage, BaseGridListViewAdapter.GridItemClickListener {
	public UserBean mUserBean;
	private boolean isSyncFavWp;
	private ImageView mSyncWpSwitcher;
	private ContentPage contentPage;
	/**
	 * Evaluated during construction, so the page's context must be an Activity or the cast throws.
	 */
	public IxdetroApplication application = (IxdetroApplication) ((Activity) getContext()).getApplication();

	/**
	 * Progress callbacks from the download task. They are attached in startSyncWp, so they can
	 * arrive for whichever page instance attached last.
	 */
	private UserFavPortraitWpDownloadTask.NotifySyncWpListener mNotifySyncWpListener = new UserFavPortraitWpDownloadTask.NotifySyncWpListener() {

		@Override
		public void syncOneWpFinish(String bindId) {
			try {
				ItemListAdapter itemListAdapter = contentPage.getItemListAdapter();
				itemListAdapter.isSyncingBeanId = bindId;
				itemListAdapter.notifyDataSetChanged();
				LogUtil.e(this, "ItemListAdapter", "notifyDataSetChanged");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void syncAllFinish() {
			isSyncFavWp = false;
			PrefUtil.putBoolean(getContext(), "key_sync_fav_portrait_open", isSyncFavWp);
			mSyncWpSwitcher.setImageResource(R.drawable.sm_sl_unchecked);
			changeSyncTagShow(false);
		}
	};

	public UserFavPortraitWpPage(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public UserFavPortraitWpPage(Context context) {
		super(context);
	}

	/**
	 * Fixed settings: 30 items per request, order "new", no banner, no tags, and the tab title
	 * from metaInfo.nameResId.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String requestURL, UserBean userBean, boolean hasFilter) {
		return new Factory<T>(metaInfo, requestURL, 30, "new", userBean, false, hasFilter, null, metaInfo.nameResId);
	}

	protected static class Factory<T extends ItemBean> extends PageWithTabFactory {
		protected UserBean mUserBean;
		protected ItemMetaInfo<T> mMetaInfo;
		protected String mResponse;
		protected String mRequestURL;
		protected int mRequestCount;
		protected String mRequestOrder;
		protected boolean mHasBanner;
		protected boolean mHasFilter;
		protected ArrayList<String> mTags;
		protected int mTabNameResId;

		public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder, UserBean userbean, boolean hasBanner, boolean hasFilter, ArrayList<String> tags,
				int tabNameResId) {
			// The shared fields go through the protected constructor with a null response; the
			// rest are set here.
			this(metaInfo, null, requestURL, requestCount, requestOrder);
			mHasBanner = hasBanner;
			mHasFilter = hasFilter;
			mTags = tags;
			mTabNameResId = tabNameResId;
			mUserBean = userbean;
		}

		protected int getTabNameResId() {
			return mTabNameResId;
		}

		protected UserFavPortraitWpPage<T> makePage(Context context, Bundle args) {
			// The layout's root must be a UserFavPortraitWpPage or this cast fails.
			UserFavPortraitWpPage<T> page = (UserFavPortraitWpPage<T>) LayoutInflater.from(context).inflate(R.layout.user_fav_portrait_pager, null);
			page.mUserBean = mUserBean;
			// The saved sync flag also goes to the ContentPage factory, so the list and the switch
			// start from the same state.
			page.init(ContentPage.getFactoryForUserFavList(mMetaInfo, mRequestURL, mHasFilter, PrefUtil.getBoolean(context, "key_sync_fav_portrait_open", false)).createPage(context, args));
			return page;
		}

		protected int getTabBgResId() {
			// A resource id of 0 in the meta info means unset, so the home tab drawable is used.
			return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
		}

		protected int getTabColorResId() {
			return mMetaInfo.tabColorResId == 0 ? R.color.selector_home_tab_text : mMetaInfo.tabColorResId;
		}

		protected Factory(ItemMetaInfo<T> metaInfo, String response, String requestURL, int requestCount, String requestOrder) {
			this.mMetaInfo = metaInfo;
			this.mResponse = response;
			this.mRequestURL = requestURL;
			mRequestCount = requestCount;
			mRequestOrder = requestOrder;
		}

		@Override
		public View createPage(Context context, Bundle args) {
			return makePage(context, args);
		}

		@Override
		public View createTab(Context context) {
			View root = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			root.findViewById(R.id.tab_selected_v).setBackgroundResource(getTabBgResId());
			TextView txt = (TextView) root.findViewById(R.id.tab_name);
			txt.setText(getTabNameResId());
			txt.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
			return root;
		}

	}

	/**
	 * Call once, right after inflation. The list fills the page above the sync setting bar; -1 is
	 * RelativeLayout.TRUE for the top alignment.
	 */
	public void init(View view) {
		contentPage = (ContentPage) view;
		LayoutParams listviewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		listviewParams.addRule(RelativeLayout.ABOVE, R.id.fav_wp_sync_setting_layout);
		addView(view, listviewParams);

		mSyncWpSwitcher = (ImageView) findViewById(R.id.fav_wp_sync_switcher);
		// Restores the switch to its saved state.
		isSyncFavWp = PrefUtil.getBoolean(getContext(), "key_sync_fav_portrait_open", false);
		mSyncWpSwitcher.setImageResource(isSyncFavWp ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
		mSyncWpSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off: the shared task is cancelled only if it is running, and sync tags
				// are hidden (isSyncFavWp is still true here, so !isSyncFavWp is false).
				if (isSyncFavWp) {
					if (UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK != null && UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.getStatus() == AsyncTaskNew.Status.RUNNING) {
						UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.cancel(true);
					}
					changeSyncTagShow(!isSyncFavWp);
					ToastUtil.showToast(getContext(), R.string.sync_wallpaper_closed);
				} else {
					// Turning on: when startSyncWp fails (no Wi-Fi) the method returns before the
					// flip, so the switch and preference stay off.
					boolean isStart = startSyncWp(false);
					if (!isStart) {
						return;
					}
				}
				// Reached after turning off or after a start that succeeded; the new state is
				// saved and shown.
				isSyncFavWp = !isSyncFavWp;
				PrefUtil.putBoolean(getContext(), "key_sync_fav_portrait_open", isSyncFavWp);
				mSyncWpSwitcher.setImageResource(isSyncFavWp ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
			}
		});

		// A saved "on" state resumes sync on entry with isManual true, which lets this page attach
		// to a task that is already running.
		if (isSyncFavWp) {
			startSyncWp(true);
		}
	}

	private void changeSyncTagShow(boolean isShowTag) {
		if (contentPage != null && contentPage.getItemListAdapter() != null) {
			contentPage.getItemListAdapter().isShowSyncTag = isShowTag;
			contentPage.getItemListAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Returns false only without Wi-Fi and true otherwise, even when no new task starts. If a new
	 * task is returned, it runs with this page's listener. If none is returned and isManual is
	 * true, the existing shared task gets this page's listener. In any other case the "already
	 * syncing" toast is shown.
	 */
	private boolean startSyncWp(boolean isManual) {
		if (NetUtil.isWifiConnected(getContext())) {
			changeSyncTagShow(true);
			ToastUtil.showToast(getContext(), R.string.sync_wallpaper_start);
			// Requests favourites for the portrait module and this user, 30 at a time, newest
			// first.
			UserFavPortraitWpDownloadTask userFavPortraitWpDownloadTask = UserFavPortraitWpDownloadTask.getUserFavWpDownloadTask(getContext(), UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUserBean.id), 30, "new");
			if (userFavPortraitWpDownloadTask != null) {
				userFavPortraitWpDownloadTask.setNotifySyncWpListener(mNotifySyncWpListener);
				userFavPortraitWpDownloadTask.execute();
			} else if (isManual && UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK != null) {
				UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.setNotifySyncWpListener(mNotifySyncWpListener);
			} else {
				ToastUtil.showToast(getContext(), R.string.sync_wallpaper_exist);
			}
		} else {
			ToastUtil.showToast(getContext(), R.string.sync_wallpaper_only_wifi);
			return false;
		}
		return true;
	}

	@Override
	public String[] getURLs() {
		return contentPage.getURLs();
	}

	@Override
	public void onAttachPager(ViewPager pager) {
		contentPage.onAttachPager(pager);
	}

	@Override
	public void onSwitchIn(int mode) {
		contentPage.onSwitchIn(mode);
	}

	@Override
	public void onSwitchOut(int mode) {
		contentPage.onSwitchOut(mode);
	}

	@Override
	public void onScrollIDLE() {
		contentPage.onScrollIDLE();
	}

	@Override
	public void onScrollTop() {
		// Scrolls the wrapped list back to its first item.
		contentPage.smoothScrollToPosition(0);
	}

	@Override
	public void refreshData() {
		contentPage.refreshData();
	}

	@Override
	public void onGridItemClicked(View view, int position, long itemId) {
		contentPage.onGridItemClicked(view, position, itemId);
	}

}
