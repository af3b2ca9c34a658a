package com.ixdetro.picasso.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * Pager inside a page of another pager. When a drag goes past its first or last page, the rest of
 * that drag moves the associated outer pager, so one swipe can leave the inner tabs for the next
 * outer page.
 */
public class NestedViewPager extends ViewPager {

	private ViewPager mAssociatePager;
	private float mLastX;
	private boolean mForwarding = false;

	public NestedViewPager(Context context) {
		super(context);
	}

	public NestedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The outer pager that takes over drags past this pager's ends. It is used only while this
	 * pager is inside it.
	 */
	public void setAssociatePager(ViewPager pager) {
		mAssociatePager = pager;
	}

	private boolean isInsideAssociatePager() {
		if (mAssociatePager == null) {
			return false;
		}
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent == mAssociatePager) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * dx > 0 drags towards the previous page, dx < 0 towards the next one.
	 */
	private boolean atEdge(float dx) {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return true;
		}
		if (dx > 0) {
			return getCurrentItem() == 0;
		}
		if (dx < 0) {
			return getCurrentItem() == adapter.getCount() - 1;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mForwarding = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - mLastX;
			mLastX = ev.getX();
			if (!mForwarding && dx != 0 && atEdge(dx) && isInsideAssociatePager()
					&& !mAssociatePager.isFakeDragging() && mAssociatePager.beginFakeDrag()) {
				mForwarding = true;
			}
			if (mForwarding) {
				mAssociatePager.fakeDragBy(dx);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mForwarding) {
				mForwarding = false;
				if (mAssociatePager.isFakeDragging()) {
					mAssociatePager.endFakeDrag();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
