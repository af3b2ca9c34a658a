package com.ixdetro.picasso.view.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-bar page of one content module: its PrimaryPage, with the module's sub-tabs and lists.
 * This one shows wallpapers; the portrait, video wallpaper and app wall pages are the same page
 * for their modules (getMetaInfo).
 */
public class NavWpFragment extends NavBaseFragment {

	/**
	 * Added to the module type to give the page its own key for the secondary index the activity
	 * keeps, apart from MainFragment's pages 0 to 5.
	 */
	private static final int PAGE_INDEX_BASE = 100;

	private HomeActivity mActivity;
	private NavPagerAdapter mAdapter;
	private NavViewPager mPager;

	protected ItemMetaInfo<? extends ItemBean> getMetaInfo() {
		return WpBean.getMetaInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a HomeActivity, which PrimaryPage needs too.
		mActivity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nav_module_fragment, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		ItemMetaInfo<? extends ItemBean> metaInfo = getMetaInfo();
		final int pageIndex = PAGE_INDEX_BASE + metaInfo.type;

		// The activity's main pager stays the home page's; this one holds a single page.
		mPager = (NavViewPager) view.findViewById(R.id.nav_module_pager);

		List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
		factories.add(PrimaryPage.getFactory(metaInfo));
		mAdapter = new NavPagerAdapter(mActivity, factories) {
			@Override
			protected Bundle makeArguments(int position) {
				Bundle bundle = super.makeArguments(position);
				bundle.putInt("PageIndex", pageIndex);
				return bundle;
			}
		};
		mPager.setAdapter(mAdapter);

		// The page's own index is not the pager position, so it is told directly that it is in
		// place; it then fills its sub-pager.
		INavPage page = mAdapter.getPage(0);
		if (page != null) {
			page.onScrollIDLE();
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

	/**
	 * The PrimaryPage reports its sub-pages itself.
	 */
	@Override
	public boolean eventPage() {
		return false;
	}

	@Override
	public String[] getURLs() {
		return new String[]{getMetaInfo().module};
	}

	@Override
	public void refreshData() {
		if (mAdapter == null) {
			return;
		}
		INavPage page = mAdapter.getPage(0);
		if (page instanceof PrimaryPage) {
			INavPage current = ((PrimaryPage) page).getCurrentPage();
			if (current instanceof IRefreshPage) {
				((IRefreshPage) current).refreshData();
			}
		}
	}

	@Override
	public void onDestroy() {
		mActivity = null;
		super.onDestroy();
	}
}
