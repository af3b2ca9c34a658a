/*
 * Scrolls a user page made of a top info view, a navigation bar and a pager, sized so the bar pins
 * to the top once the info view has scrolled away. onFinishInflate finds the three children by id,
 * which onMeasure then needs. atBottom and atTop let callers decide whether scrolling belongs to
 * this view or to the pager.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

/**
 * 用户个人主页 ScrollView
 */
public class UserScrollView extends ScrollView {
    private static final String tag = "UserScrollView";
    private View mTop;
    private View mNavBar;
    private View mPager;

    /**
     * Scroll offset at which the top view is fully hidden; set in onMeasure to the top view's
     * height.
     */
    private int disValue = 0;

    public UserScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTop = findViewById(R.id.another_user_info_view);
        mNavBar = findViewById(R.id.another_home_nav_bar);
        mPager = findViewById(R.id.another_home_pager);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Offset is saved before super.onLayout and restored after, so a relayout keeps the
        // current position.
        int scrollY = getScrollY();
        super.onLayout(changed, l, t, r, b);
        scrollTo(getScrollX(), scrollY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getHeight reflects the previous layout, so the first measure pass sees 0 and leaves the
        // pager as is.
        int height= getHeight();
        LogUtil.i(tag, "height = " + height + " nav height = "
                + mNavBar.getHeight() + " top height = " + mTop.getHeight());
        if (height > 0) {
            ViewGroup.LayoutParams lp = mPager.getLayoutParams();
            int to = mNavBar.getHeight() + mTop.getHeight();
            // Example: height 1800, bar 150, top 600 make the pager 1650 tall and disValue 600, so
            // scrolling 600 leaves bar and pager filling the view.
            lp.height = getHeight() - mNavBar.getHeight();
            disValue = mTop.getHeight();
            mPager.setLayoutParams(lp);
        }

    }

    public boolean atBottom() {
        LogUtil.i(tag, "scrolly = " + getScrollY() + " disValue = "
                + disValue);
        return getScrollY() >= disValue;
    }

    public boolean atTop() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (atBottom()) {
            // Once the top view is scrolled away, ancestors are asked not to intercept further
            // touches; this view's own interception still follows ScrollView.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
