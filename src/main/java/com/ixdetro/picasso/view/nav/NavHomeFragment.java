package com.ixdetro.picasso.view.nav;

import android.view.View;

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
