package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the apps that are not shortcuts: four columns, as tall as all its rows, so it
 * scrolls with the screen around it.
 */
public class SlOtherGridView extends GridView {

	public SlOtherGridView(Context context) {
		super(context);
		setNumColumns(4);
	}

	public SlOtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
