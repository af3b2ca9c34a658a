package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Header of a third-party live wallpaper detail page. Such an item is shown by its bottom bar and
 * its related items alone, so the header stays empty.
 */
public class LwThridDetailHeader extends LinearLayout {

	public LwThridDetailHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LwThridDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
