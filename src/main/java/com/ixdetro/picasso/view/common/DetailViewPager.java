package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the detail pages. Swiping can be switched off (while a page needs the touches, or while
 * the neighbours are loading).
 */
public class DetailViewPager extends ViewPager {

	private boolean mPageScrollEnable = true;

	public DetailViewPager(Context context) {
		super(context);
	}

	public DetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageScrollEable(boolean enable) {
		mPageScrollEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPageScrollEnable) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// A pointer index lost between two multi-touch events.
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPageScrollEnable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
