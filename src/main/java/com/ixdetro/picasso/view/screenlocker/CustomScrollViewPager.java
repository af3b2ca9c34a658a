/*
 * A ViewPager that can be frozen in place and that passes touch events on to an optional listener.
 * It also catches exceptions from touch handling and from drawing. While scrolling is disabled,
 * every scrollTo request is turned into a no-op. The listener gets touch events after the pager
 * has handled them, and whatever it returns is ignored.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.ViewPager;

/**
 * 自定义ScrollViewPager，可添加Touch事件转交设置接口
 */
public class CustomScrollViewPager extends ViewPager {
    private static final String tag = CustomScrollViewPager.class.getSimpleName();
    /**
     * Its return values never change what the pager returns.
     */
    private OnTouchEventListener mListener;
    private boolean enabled = true;
    private float mLastX, mLastY;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  自定义Touch事件监听器
     */
    public interface OnTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent event);

        boolean onTouchEvent(MotionEvent ev);

        boolean dispatchTouchEvent(MotionEvent event);
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If super or the listener throws, the exception is printed and the method returns false,
        // which reports the event as not consumed.
        boolean rs = false;
        try {
            rs = super.onTouchEvent(event);
            if (mListener != null) mListener.onTouchEvent(event);
            LogUtil.i(tag, "onTouchEvent rs = " + rs);
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean rs = false;
        try {
            // The listener is not consulted here, so only the pager itself decides whether to
            // intercept.
            rs = super.onInterceptTouchEvent(event);
            LogUtil.i(tag, "onInterceptTouchEvent rs = " + rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean rs = super.dispatchTouchEvent(ev);
        // The listener sees a dispatched event only when the pager reports it as consumed.
        if (mListener != null && rs)
            mListener.dispatchTouchEvent(ev);
        LogUtil.i(tag, "dispatchTouchEvent rs = " + rs + " action = " + ev.getAction());
        return rs;
    }

    @Override
    public void scrollTo(int x, int y) {
        // The requested target is replaced with the current position, so the scroll does nothing.
        // View.scrollBy goes through scrollTo, so scrollBy is frozen as well.
        if (!enabled) {
            x = getScrollX();
            y = getScrollY();
        }
        super.scrollTo(x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    /**
     * 设置 ViewPager 是否可滑动
     */
    public void setScrollEnable(boolean enable) {
        enabled = enable;
    }

    public boolean isScrollEnable() {
        return enabled;
    }

    @Override
    public void draw(Canvas canvas) {
        // Errors are caught too, including OutOfMemoryError. A failing frame is logged and skipped
        // rather than crashing the app.
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }
}
