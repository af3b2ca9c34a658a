package com.ixdetro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pager: the support library's ViewPager, under the name the lock screen's pager
 * extends.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
