/*
 * Holds the search bar, nav bar, pager and a cover view, and slides the whole group vertically to
 * hide or show the search bar. onScroll ignores moves within touch slop and animates, through a
 * Scroller, to one of two stops; computeScroll applies each animation frame. onMeasure sizes the
 * pager to fill the height below the nav bar and sets the stops, and setFade tints the cover with
 * a dark alpha proportional to its factor.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.R;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

public class MainLayout extends RelativeLayout implements Scrollable {
    private static final int SCROLL_ANIMATION_DURATION = 500;

    private Scroller mScroller;
    private View mSearchBar;
    private View mNavBar;
    private View mPager;
    private View mCoverView;
    private int mMaxScrollY;
    private int mMinScrollY;
    private int mTouchSlop;

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchBar = findViewById(R.id.search_bar);
        mNavBar = findViewById(com.lovebizhi.wallpaper.R.id.nav_bar);
        mPager = findViewById(com.lovebizhi.wallpaper.R.id.pager);
        mCoverView = findViewById(com.lovebizhi.wallpaper.R.id.cover);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams lp = mPager.getLayoutParams();
        // getHeight returns the size from the previous layout pass, so the values only settle
        // after a layout; e.g. 1900px layout and 120px nav bar give a 1780px pager.
        lp.height = getHeight() - mNavBar.getHeight();
        LogUtil.i(this, "Pager Height = " + lp.height);
        mPager.setLayoutParams(lp);

        // The upper stop leaves 5dp of the search bar visible: a 144px bar at density 3 gives 144
        // - 15 = 129.
        mMaxScrollY = mSearchBar.getHeight() - DeviceUtil.dip2px(getContext(), 5);
        mMinScrollY = 0;
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current position and requests another pass until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(float distantY) {
        // A positive distance scrolls to the upper stop, hiding the search bar; a negative one
        // shows it again.
        if (Math.abs(distantY) <= mTouchSlop) {
            return;
        }
        if (distantY < 0) {
            // 向下滚
            smoothScrollTo(mMinScrollY, SCROLL_ANIMATION_DURATION);
        } else if (distantY > 0) {
            // 向上滚
            smoothScrollTo(mMaxScrollY, SCROLL_ANIMATION_DURATION);
        }
    }

    public boolean atBottom() {
        return getScrollY() >= mMaxScrollY;
    }

    public boolean atTop() {
        return getScrollY() <= mMinScrollY;
    }

    /**
     * 平滑地滚动到指定位置
     * 
     * @param y
     *            目标Y位置
     * @param duration
     *            动画时长
     */
    public void smoothScrollTo(int y, int duration) {
        int startX = 0;
        // Starts from the scroller's final Y, so an unfinished scroll is cut off and the new one
        // begins where it would have ended; a target equal to that end does nothing.
        int startY = mScroller.getFinalY();
        int dx = 0;
        int dy = y - startY;

        if (y != startY) {
            mScroller.forceFinished(true);
            mScroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
    }

    public void setFade(float factor) {
        if (factor <= 0 && mCoverView.getVisibility() == VISIBLE) {
            mCoverView.setVisibility(GONE);
        } else if (factor > 0 && mCoverView.getVisibility() == GONE) {
            mCoverView.setVisibility(VISIBLE);
            mCoverView.setBackgroundColor(getResources().getColor(com.lovebizhi.wallpaper.R.color.transparent));
        }
        // Alpha is 35% of 255 scaled by factor: factor 1 gives 89, factor 0.5 gives 44, factor 0
        // gives 0 with the cover hidden.
        mCoverView.setBackgroundColor(Color.argb((int) (35 * 2.55f * factor), 0, 0, 0));
    }
}
