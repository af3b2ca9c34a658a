package com.ixdetro.picasso.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of a navigation screen's top-level pages (the tabs of a NavBar or a nav fragment). The
 * NestedViewPagers inside its pages pass a drag on to it once they reach their first or last page.
 */
public class NavViewPager extends ViewPager {

	public NavViewPager(Context context) {
		super(context);
	}

	public NavViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
