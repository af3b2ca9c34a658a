/*
 * Lists the albums the logged-in user follows, with a header that holds a login prompt and an
 * empty-result view. requestItems decides whether a load happens. When the user is logged out it
 * closes the loading view and shows the prompt. When a uid exists it rebuilds the request URL from
 * the current uid, hides the prompt and lets the superclass fetch. A successful login, or
 * switching to the page, calls refreshData again. An empty result shows the empty view, and
 * clicking that view moves the host UserFollowFragment's pager to page 1. The nested Factory
 * builds these pages and their tabs.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserFollowFragment;
import com.ixdetro.picasso.view.user.UserLoginView;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FollowAlbumContentPage<T extends ItemBean> extends ContentPage<T>
{
	private static final String tag = FollowAlbumContentPage.class.getSimpleName();
	private View mFollowLoginView;
	private View mFollowIsEmptyView;

	/**
	 * The header and both view fields are set up only through this constructor. The two-argument
	 * constructor leaves mFollowLoginView and mFollowIsEmptyView null, and showLoginView and
	 * showFollowEmpty dereference them.
	 */
	public FollowAlbumContentPage(Context context)
	{
		this(context, null);
		addFollowView(context);
		if (UserUtil.isLogin())
		{
			showLoginView(false);
		}
	}

	public FollowAlbumContentPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void addFollowView(final Context context)
	{
		View rootView = LayoutInflater.from(context).inflate(R.layout.user_follow_view, null);
		mFollowLoginView = rootView.findViewById(R.id.user_follow_login_ll);
		this.mFollowIsEmptyView = rootView.findViewById(R.id.user_follow_no_result_rl);
		mFollowIsEmptyView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if ((context instanceof FragmentActivity))
				{
					// When no UserFollowFragment is found for the activity, the click only shows
					// the failure toast.
					UserFollowFragment followFragment = UserFollowFragment.getInstance((FragmentActivity)FollowAlbumContentPage.this.getContext());
					if (followFragment == null)
					{
						ToastUtil.showGeneralToast(v.getContext(), R.string.op_failed);
					}
					else
					{
						// Page index 1 exists only when the adapter reports at least two pages, so
						// with zero or one page the click does nothing.
						if ((followFragment.getAdapter() == null) || (followFragment.getViewPager() == null) || (followFragment.getAdapter().getCount() < 1) || (followFragment.getAdapter().getCount() <= 1))
						{
							return;
						}
						followFragment.getViewPager().setCurrentItem(1);
						return;
					}
				}
				else
				{
					ToastUtil.showGeneralToast(v.getContext(), R.string.op_failed);
				}
			}
		});
		((UserLoginView)rootView.findViewById(R.id.user_login_view)).setOnLoginSuccessListener(new UserLoginView.OnLoginSuccessListener()
		{
			public void onSuccess()
			{
				// Reloading after login makes requestItems run again while logged in, so the list
				// is fetched for the new uid.
				FollowAlbumContentPage.this.refreshData();
			}
		});
		addHeaderView(rootView);
		if (UserUtil.isLogin())
		{
			showLoginView(false);
		}
		// The empty view starts hidden, and only handleEmptyResult shows it.
		showFollowEmpty(false);
	}

	public void onGridItemClicked(View view, int position, long id)
	{
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Only AlbumBean items open a detail screen; a click on any other item type is just
		// logged.
		if ((this.mItems.get(position) instanceof AlbumBean))
		{
			AlbumBean bean = (AlbumBean)this.mItems.get(position);
			AlbumDetailActivity.launch(getContext(), bean, bean.contentMetaInfo);
		}
	}

	public void resetRequestURL()
	{
		resetRequestURL(getRequestURL());
	}

	public String[] getURLs()
	{
		String[] urls = new String[2];
		// With no meta info the first entry is an empty string rather than null; the second entry
		// is always the class's simple name.
		urls[0] = (this.mMetaInfo == null ? "" : this.mMetaInfo.module);
		urls[1] = tag;
		return urls;
	}

	protected void initParams(Bundle arguments)
	{
		super.initParams(arguments);
		// The uid is put into the parameters here and again in resetParams, so the parameters
		// still carry the current uid after a reset.
		this.mRequestParams.put("uid", UserUtil.getInstance().getUid());
	}

	protected void resetParams()
	{
		super.resetParams();
		this.mRequestParams.put("uid", UserUtil.getInstance().getUid());
	}

	private void showLoginView(boolean show)
	{
		LogUtil.i(tag, "showLoginView hide = " + show);
		if (show)
		{
			this.mFollowLoginView.setVisibility(View.VISIBLE);
			showFollowEmpty(false);
			return;
		}
		this.mFollowLoginView.setVisibility(View.GONE);
	}

	private void showFollowEmpty(boolean show)
	{
		if (show)
		{
			this.mFollowIsEmptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			this.mFollowIsEmptyView.setVisibility(View.GONE);
		}
	}

	protected void requestDatasSuccess(int statusCode, Header[] headers, String response, List<T> items)
	{
		super.requestDatasSuccess(statusCode, headers, response, items);
	}

	/**
	 * Replaces the superclass's empty handling with the follow-specific empty view.
	 */
	protected void handleEmptyResult()
	{
		showFollowEmpty(true);
	}

	public void onSwitchIn(int oldPageIndex)
	{
		super.onSwitchIn(oldPageIndex);
		// Any empty view left from the last visit is hidden before the data is reloaded on every
		// switch-in.
		showFollowEmpty(false);
		refreshData();
	}

	public void requestItems()
	{
		if (UserUtil.isLogin())
		{
			// A logged-in state with an empty uid only logs an error, and no request is made.
			if (TextUtils.isEmpty(UserUtil.getInstance().getUid()))
			{
				LogUtil.e(tag, "uid is null");
			}
			else
			{
				// The URL is rebuilt on each request because getRequestURL reads the uid at call
				// time, while a factory's URL was fixed when that factory was created.
				resetRequestURL();
				showLoginView(false);
				super.requestItems();
			}
		}
		else
		{
			closeLoadingView();
			showLoginView(true);
		}
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter)
	{
		// Requests 30 items per page in "new" order with no banner, and takes the tab name from
		// metaInfo.nameResId.
		return new Factory(metaInfo, requestURL, 30, "new", false, hasFilter, null, metaInfo.nameResId);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, int tabNameResId)
	{
		return new Factory(metaInfo, FollowAlbumContentPage.getRequestURL(), 30, "new", false, false, null, tabNameResId);
	}

	public static String getRequestURL()
	{
		// Always uses AlbumBean's module, whatever meta info the factory was given.
		return UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, UserUtil.getInstance().getUid());
	}

	protected static class Factory<T extends ItemBean> extends ContentPage.Factory<T>
	{
		public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String order, boolean hasBanner, boolean hasFilter, ArrayList<String> tags, int nameResId)
		{
			super(metaInfo, requestURL, requestCount, order, hasBanner, hasFilter, tags, nameResId);
		}

		protected ItemListView<T> makePage(Context context)
		{
			// The one-argument constructor is used so that each page made here gets its login and
			// empty-state header.
			return new FollowAlbumContentPage<T>(context);
		}

		public View createTab(Context context)
		{
			// Builds the tab from nav_tab, with a selector background and a colour state list so
			// the tab's look follows its selected state.
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View tabSelected = view.findViewById(R.id.tab_selected_v);
			tabSelected.setBackgroundResource(R.drawable.selector_tab_home);
			TextView tabNameTxt = (TextView)view.findViewById(R.id.tab_name);
			tabNameTxt.setText(getTabNameResId());
			ColorStateList csl = context.getResources().getColorStateList(R.color.selector_tab_name_text);
			tabNameTxt.setTextColor(csl);
			return view;
		}
	}
}
