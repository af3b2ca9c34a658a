package com.ixdetro.picasso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.lovebizhi.wallpaper.R;

/**
 * The tab bar of MainFragment, PrimaryPage and TagActivity: a NavBarLayoutView whose tabs come
 * from the page factories. Its strip of tabs is the child R.id.nav_layout; a layout that gives
 * none gets one here.
 */
public class NavBar extends NavBarLayoutView {

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (findViewById(R.id.nav_layout) == null) {
			LinearLayout strip = new LinearLayout(getContext());
			strip.setId(R.id.nav_layout);
			strip.setOrientation(LinearLayout.HORIZONTAL);
			addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
