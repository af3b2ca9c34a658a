package com.ixdetro.picasso.view.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.AllAlbumPage;
import com.ixdetro.picasso.view.common.FollowAlbumContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user follows, one tab each: the followed albums, all albums (page 1, where the empty
 * followed list sends the user to find some), and the followed users' web page.
 */
public class UserFollowFragment extends BaseFragment implements NavBar.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = UserFollowFragment.class.getSimpleName();

	private NavViewPager mPager;
	private NavBar mNavBar;
	private NavPagerAdapter mAdapter;
	private int mPageIndex = 0;

	/** The fragment shown in the activity, or null when it shows none. */
	public static UserFollowFragment getInstance(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserFollowFragment && f.isAdded()) {
				return (UserFollowFragment) f;
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_activity, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.bg_content));
		// Keeps taps from reaching the page below.
		view.setClickable(true);
		((TextView) view.findViewById(R.id.title)).setText(R.string.follow_user);
		view.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
		factories.add(FollowAlbumContentPage.getFactoryForUserFavList(AlbumBean.getMetaInfo(), R.string.follow_album));
		factories.add(AllAlbumPage.getFactory(WpBean.getMetaInfo(), R.string.all_album));
		factories.add(UserInnerWebPage.getWebFactory(WpBean.getMetaInfo(), UrlUtil.getUserSelfUserFollowPageUrl(),
				R.string.follow_user));

		mNavBar = (NavBar) view.findViewById(R.id.nav_bar);
		mNavBar.initSecondNavView(factories);
		mNavBar.setCurrentTab(mPageIndex);
		mNavBar.setOnTabChangeListener(this);

		mPager = (NavViewPager) view.findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mAdapter = new NavPagerAdapter(getActivity(), factories);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageIndex);
		mAdapter.notifyDataSetChanged();
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page != null) {
			page.onScrollIDLE();
		}
		return view;
	}

	public NavPagerAdapter getAdapter() {
		return mAdapter;
	}

	public NavViewPager getViewPager() {
		return mPager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			INavPage page = mAdapter.getPage(mPager.getCurrentItem());
			if (page != null) {
				page.onScrollIDLE();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int oldIndex = mPageIndex;
		if (oldIndex != position) {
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
	}

	@Override
	public void onTabSelected(int index) {
		if (mPageIndex != index) {
			mPager.setCurrentItem(index, true);
		}
	}

	@Override
	public void onTabDoubleTap() {
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG, String.valueOf(mPageIndex)};
	}
}
