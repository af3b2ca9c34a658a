package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * The pages of one content type (the same tabs its PrimaryPage shows on the main screen: category,
 * new, hot, ...) as a screen of its own, opened on a chosen tab. The tab bar and the pager are kept
 * in step, and each page is told when it is switched in, switched out or settles.
 */
public class ContentActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener,
		NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private static final String TAG = ContentActivity.class.getSimpleName();
	private static final String KEY_TYPE = "MetaType";
	private static final String KEY_META_INFO = "MetaInfo";
	private static final String KEY_INDEX = "SelectIndex";

	private ItemMetaInfo<T> mMetaInfo;
	private NavViewPager mPager;
	private NavBar mNavBar;
	private NavPagerAdapter mAdapter;
	private int mPageIndex;
	private int mOldIndex = -1;

	/** Opens the type's pages on its default tab. */
	public static void launch(Context context, ItemMetaInfo metaInfo) {
		launch(context, metaInfo, metaInfo.defPageIndex);
	}

	/** Opens the type's pages on the tab at index; an index out of range opens the default tab. */
	public static void launch(Context context, ItemMetaInfo metaInfo, int index) {
		Intent intent = new Intent(context, ContentActivity.class);
		intent.putExtra(KEY_TYPE, metaInfo.type);
		intent.putExtra(KEY_META_INFO, metaInfo);
		intent.putExtra(KEY_INDEX, index);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type's own meta info is looked up again, so its page factories are the live ones.
		mMetaInfo = ItemMetaInfo.from(getIntent().getIntExtra(KEY_TYPE, -1));
		if (mMetaInfo == null) {
			mMetaInfo = (ItemMetaInfo<T>) getIntent().getSerializableExtra(KEY_META_INFO);
		}
		if (mMetaInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.content_activity);
		initView(getIntent().getIntExtra(KEY_INDEX, mMetaInfo.defPageIndex));
	}

	private void initView(int index) {
		findViewById(R.id.back_layout).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mMetaInfo.nameResId);

		List<PageWithTabFactory> factories = mMetaInfo.getPageFactories(this);
		if (index < 0 || index >= factories.size()) {
			index = Math.max(0, Math.min(mMetaInfo.defPageIndex, factories.size() - 1));
		}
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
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
		LogUtil.i(TAG, "onPageSelected index = " + position);
		int oldIndex = mPageIndex;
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
			mPageIndex = index;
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
		if (mMetaInfo == null) {
			return new String[]{TAG};
		}
		List<String> names = mMetaInfo.getPageFactoriesIndexNames(this);
		String name = names != null && mPageIndex < names.size() ? names.get(mPageIndex) : "";
		return new String[]{mMetaInfo.module, TAG, name};
	}
}
