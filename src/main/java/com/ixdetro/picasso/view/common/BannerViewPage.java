package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * The banner strip at the top of a list: a pager of banners with a row of dots under it showing
 * which banner is on. The strip is as high as its width over the banner aspect ratio, and turns
 * to the next banner every few seconds while it is on screen.
 *
 * It is inflated from banner_viewpage; the pager and dots go into the view with id
 * banner_viewpage_layout when that is a ViewGroup, otherwise into this view itself.
 */
public class BannerViewPage extends FrameLayout implements ViewPager.OnPageChangeListener {

	private static final long TURN_INTERVAL = 5000;

	private ViewPager mPager;
	private LinearLayout mIndicator;
	private List<BannerBean> mBanners;
	private int mCount;

	private final Runnable mTurner = new Runnable() {
		@Override
		public void run() {
			if (mPager != null && mCount > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mCount, true);
			}
			scheduleTurn();
		}
	};

	public BannerViewPage(Context context) {
		super(context);
		initView();
	}

	public BannerViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		if (mPager != null) {
			return;
		}
		ViewGroup host = this;
		View layout = findViewById(R.id.banner_viewpage_layout);
		if (layout instanceof ViewGroup) {
			host = (ViewGroup) layout;
		}

		FrameLayout frame = new FrameLayout(getContext());
		mPager = new ViewPager(getContext());
		mPager.setId(View.generateViewId());
		mPager.addOnPageChangeListener(this);
		frame.addView(mPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndicator = new LinearLayout(getContext());
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		mIndicator.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		indicatorParams.bottomMargin = DeviceUtil.dip2px(getContext(), 6);
		frame.addView(mIndicator, indicatorParams);

		host.addView(frame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The tag names where the banners are shown; the pager carries it too, as a banner reads it
	 * from its parent when tapped.
	 */
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		initView();
		mPager.setTag(tag);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	public void setAdapter(BannerPagerAdapter adapter) {
		initView();
		mPager.setAdapter(adapter);
		setCount(adapter == null ? 0 : adapter.getCount());
	}

	/** The banners the adapter shows. */
	public void setBanners(List<BannerBean> banners) {
		mBanners = banners;
	}

	/** Rebuilds the dots for count banners; none are shown for a single banner. */
	public void setCount(int count) {
		initView();
		mCount = count;
		mIndicator.removeAllViews();
		if (count > 1) {
			int size = DeviceUtil.dip2px(getContext(), 6);
			int gap = DeviceUtil.dip2px(getContext(), 3);
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.OVAL);
				dot.setBackgroundDrawable(shape);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(gap, 0, gap, 0);
				mIndicator.addView(dot, lp);
			}
		}
		updateIndicator(mPager.getCurrentItem());
		scheduleTurn();
	}

	private void updateIndicator(int current) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			GradientDrawable shape = (GradientDrawable) mIndicator.getChildAt(i).getBackground();
			shape.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
		}
	}

	private void scheduleTurn() {
		removeCallbacks(mTurner);
		if (mCount > 1 && getWindowToken() != null) {
			postDelayed(mTurner, TURN_INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleTurn();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTurner);
		super.onDetachedFromWindow();
	}

	/** The height follows the width: width over the banner aspect ratio. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		float aspectRatio = BannerBean.getMetaInfo().aspectRatio;
		if (width > 0 && aspectRatio > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
		scheduleTurn();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
