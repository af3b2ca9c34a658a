/*
 * A ViewPager that keeps its parent from intercepting touches and decides on each move whether the
 * parent may take over. Moves where horizontal travel is at least as large as vertical keep the
 * parent blocked, and mostly vertical moves release it. It also raises performClick itself when
 * the finger lifts within the touch slop of where it went down.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixdetro.util.LogUtil;

public class InnerViewPager extends ViewPager
{
	private static final String TAG = InnerViewPager.class.getSimpleName();
	private boolean mClick = true;
	private float mOldX = -2.1474836E+09F;
	private float mOldY = -2.1474836E+09F;
	/**
	 * This placeholder is always replaced by the system touch slop in init.
	 */
	private float mTouchSlop = -2.1474836E+09F;

	public InnerViewPager(Context context) {
		super(context);
		init();
	}

	public InnerViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev)
    {
		boolean returnValue = super.onInterceptTouchEvent(ev);
		getParent().requestDisallowInterceptTouchEvent(true);
		LogUtil.i(this, "onInterceptTouchEvent returnValue = " + returnValue);
		// Returning true on every event sends the rest of each gesture to this pager's
		// onTouchEvent instead of its children.
		return true;
    }

	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean ontouchValue = super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.mClick = true;
			this.mOldY = ev.getRawY();
			this.mOldX = ev.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			LogUtil.i(this, "ACTION_UP 1");
			LogUtil.i(this, " distanceY = " + Math.abs(ev.getRawY() - this.mOldY) + " distanceX = " + Math.abs(ev.getRawX() - this.mOldX));
			getParent().requestDisallowInterceptTouchEvent(true);
			// A click needs mClick to still be true, meaning no earlier move passed the slop, and
			// the lift must be within the slop on both axes.
			if ((this.mClick) && (Math.abs(ev.getRawY() - this.mOldY) < this.mTouchSlop) && (Math.abs(ev.getRawX() - this.mOldX) < this.mTouchSlop)) {
				performClick();
				LogUtil.i(this, "performClick");
				break;
			}
			// not a click: handled like a move
		case MotionEvent.ACTION_MOVE:
			float distanceY = 0.0f;
			float distanceX = 0.0f;
			// Before any down event has been seen, the sentinel leaves the distance at 0.
			if (this.mOldY != -2.1474836E+09f) {
				distanceY = Math.abs(ev.getRawY() - this.mOldY);
			}
			if (this.mOldX != -2.1474836E+09f) {
				distanceX = Math.abs(ev.getRawX() - this.mOldX);
			}
			LogUtil.i(TAG, "onTouchEvent distanceY = " + distanceY + " mTouchSlop = " + this.mTouchSlop);
			if (distanceX > this.mTouchSlop || distanceY > this.mTouchSlop) {
				this.mClick = false;
			}
			// With dx=30 and dy=10 the parent stays blocked, while dx=5 and dy=20 lets the parent
			// intercept; a tie keeps it blocked.
			if (distanceY <= distanceX) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return ontouchValue;
	}
}
