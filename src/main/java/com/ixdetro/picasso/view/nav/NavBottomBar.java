/*
 * Bottom navigation bar with six fixed item views, found once inflation finishes. The items take
 * their icons and labels from the skin when all six skin drawables load, otherwise from built-in
 * resources. A click marks exactly one item as selected, records its NavType and forwards to the
 * listener's matching method. performClickNav selects an item by type through that same click
 * path.
 */
package com.ixdetro.picasso.view.nav;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

public class NavBottomBar extends LinearLayout implements View.OnClickListener {

	private View mHomeView;
	private View mPortraitView;
	private View mDiscoverView;
	private View mFourView;
	private View mThreeView;
	private View mPersonView;

	/**
	 * Starts as HOME although no item is marked selected until a click. It is updated only when a
	 * listener is set.
	 */
	private NavType mCurrentType = NavType.HOME;

	private OnItemClickListener mListener;

	private static final String tag = NavBottomBar.class.getSimpleName();

	public NavBottomBar(Context context) {
		super(context);
	}

	public NavBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NavBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so the lookups cannot run in the constructors.
		initView();

	}

	private void initView() {

		mHomeView = findViewById(R.id.nav_home_ll);
		mPortraitView = findViewById(R.id.nav_portrait_ll);
		mDiscoverView = findViewById(R.id.nav_discover_ll);
		mFourView = findViewById(R.id.nav_four_ll);
		mThreeView = findViewById(R.id.nav_three_ll);
		mPersonView = findViewById(R.id.nav_persion_ll);

        // The THREE item is hidden, yet it still gets a click listener and an icon and label
        // below.
        mThreeView.setVisibility(View.GONE);

		mHomeView.setOnClickListener(this);
		mPortraitView.setOnClickListener(this);
		mDiscoverView.setOnClickListener(this);
		mFourView.setOnClickListener(this);
		mThreeView.setOnClickListener(this);
		mPersonView.setOnClickListener(this);

		// isValidSkin applies the skin as a side effect; true means the items are already set up.
		if (!isValidSkin()) {
			initView(mHomeView, R.drawable.selector_nav_home, R.string.wallpaper);
			initView(mPortraitView, R.drawable.selector_nav_horizontal, R.string.horizontal);
			initView(mDiscoverView, R.drawable.selector_nav_ringtone, R.string.ringtone);
			initView(mFourView, R.drawable.selector_nav_videowp, R.string.videowallpaper);
			initView(mThreeView, R.drawable.selector_nav_square, R.string.square);
			initView(mPersonView, R.drawable.selector_nav_person, R.string.mine);
		}

	}

	private boolean isValidSkin() {
		if (SkinManager.isValidSkin()) {
			StateListDrawable homeDrawable = SkinManager
					.getHomeDrawable(getContext());
			StateListDrawable portraitDrawable = SkinManager
					.getPortraitDrawable(getContext());
			StateListDrawable discoverDrawable = SkinManager
					.getDiscoverDrawable(getContext());
			StateListDrawable composerDrawable = SkinManager
					.getComposerDrawable(getContext());
			StateListDrawable onebugDrawable = SkinManager
					.getOnebuyDrawable(getContext());
			StateListDrawable person = SkinManager.getPersonDrawable(getContext());
			// All six skin drawables are required. If any is null, none are applied and every item
			// falls back to the built-in resources.
			if (homeDrawable == null || portraitDrawable == null
					|| discoverDrawable == null || composerDrawable == null
					|| onebugDrawable == null || person == null) {
				LogUtil.i(tag, "some drawable is null");
				return false;
			}
			// The skin path uses its own label strings, which differ from the default path for
			// several items, such as home instead of wallpaper.
			initView(mHomeView, homeDrawable, R.string.home);
			initView(mPortraitView, portraitDrawable, R.string.portrait);
			initView(mDiscoverView, discoverDrawable, R.string.discover);
			initView(mFourView, composerDrawable, R.string.composer);
			initView(mThreeView, onebugDrawable, R.string.one_buy);
			initView(mPersonView, person, R.string.mine);
			return true;
		} else {
			LogUtil.i(tag, "skin is false");
			return false;
		}
	}

	/**
	 * 设置导航项的图标和文字
	 * 
	 * @param view
	 * @param bgResId
	 * @param strResId
	 */
	private void initView(View view, int bgResId, int strResId) {
		// Each item layout must contain tab_name and tab_icon views.
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);

		tabIcon.setImageResource(bgResId);
		tabName.setText(strResId);
	}

	private void initView(View view, int drawableResId, String name) {
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		tabIcon.setImageResource(drawableResId);
		tabName.setText(name + "");
	}

	private void initView(View view, StateListDrawable drawable, int strResId) {
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);

		tabIcon.setImageDrawable(drawable);
		tabName.setText(strResId);
	}

	/**
	 * Clearing every item before selecting v keeps exactly one item selected.
	 */
	private void toggleSelected(View v) {
		mHomeView.setSelected(false);
		mPortraitView.setSelected(false);
		mDiscoverView.setSelected(false);
		mFourView.setSelected(false);
		mThreeView.setSelected(false);
		mPersonView.setSelected(false);

		v.setSelected(true);

	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * do/while(false) lets break skip the remaining checks. If the matching view is null, nothing
	 * matches afterwards and no click happens.
	 */
	public void performClickNav(NavType type) {

		do {
			if (type == NavType.HOME) {
				if (mHomeView != null) {
					onClick(mHomeView);
					break;
				}
			}

			if (type == NavType.PORTRAIT) {
				if (mPortraitView != null) {
					onClick(mPortraitView);
					break;
				}
			}

			if (type == NavType.DISCOVER) {
				if (mDiscoverView != null) {
					onClick(mDiscoverView);
					break;
				}
			}

			if (type == NavType.FOUR) {
				if (mFourView != null) {
					onClick(mFourView);
					break;
				}
			}

			if (type == NavType.THREE) {
				if (mThreeView != null) {
					onClick(mThreeView);
					break;
				}
			}

			if (type == NavType.PERSON) {
				if (mPersonView != null) {
					onClick(mPersonView);
					break;
				}
			}
		} while (false);
	}

	public NavType currentSelected() {
		return mCurrentType;
	}

	@Override
	public void onClick(View v) {
		// The selection is drawn even with no listener. In that case mCurrentType keeps its old
		// value, so currentSelected can disagree with the highlighted item.
		toggleSelected(v);
		LogUtil.i(tag, "v = " + v);
		if (mListener != null) {

			// The view's id picks both the NavType and the listener method; an unknown id changes
			// neither.
			switch (v.getId()) {
			case R.id.nav_home_ll:
				mCurrentType = NavType.HOME;
				mListener.onHomeClick(v);
				break;
			case R.id.nav_portrait_ll:
				mCurrentType = NavType.PORTRAIT;
				mListener.onPortraitClick(v);
				break;
			case R.id.nav_discover_ll:
				mCurrentType = NavType.DISCOVER;
				mListener.onDiscoverClick(v);
				break;
			case R.id.nav_four_ll:
				mCurrentType = NavType.FOUR;
				mListener.onFourClick(v);
				break;
			case R.id.nav_three_ll:
				mCurrentType = NavType.THREE;
				mListener.onThreeClick(v);
				break;
			case R.id.nav_persion_ll:
				mCurrentType = NavType.PERSON;
				mListener.onPersonClick(v);
				break;
			}

		}
	}

	/**
	 * Each item has its own callback, and the clicked view is passed through.
	 */
	public static interface OnItemClickListener {

		void onHomeClick(View v);

		void onPortraitClick(View v);

		void onDiscoverClick(View v);

		void onFourClick(View v);

		void onThreeClick(View v);

		void onPersonClick(View v);

	}

	/**
	 * One constant per item view, used by performClickNav and currentSelected.
	 */
	public static enum NavType {
		HOME, PORTRAIT, DISCOVER, FOUR, THREE, PERSON;
	}

}
