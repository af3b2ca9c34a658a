package com.ixdetro.picasso.view.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.view.MainFragment;
import com.ixdetro.picasso.view.NavViewPager;
import com.lovebizhi.wallpaper.R;

/**
 * The home page of the bottom bar: the main screen with its search bar and the top tabs (home,
 * wallpaper, live wallpaper, lock screen, ringtone, app wall). The other bar pages read its pager
 * to send Back to its first tab.
 */
public class NavHomeFragment extends MainFragment {

	/**
	 * MainFragment sizes its root for the whole screen plus the search bar it slides away; here the
	 * bottom bar takes its height off the screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height -= getResources().getDimensionPixelSize(R.dimen.home_bottom_bar_height);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Null until the view is created.
	 */
	public NavViewPager getViewPager() {
		View view = getView();
		if (view == null) {
			return null;
		}
		return (NavViewPager) view.findViewById(R.id.pager);
	}

	public NavPagerAdapter getAdapter() {
		NavViewPager pager = getViewPager();
		if (pager == null) {
			return null;
		}
		return (NavPagerAdapter) pager.getAdapter();
	}
}
