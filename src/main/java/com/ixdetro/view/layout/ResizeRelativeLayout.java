package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The root layout of screens with a text input: it tells its InputChangedListener when the soft
 * keyboard opens or closes, by the change of its height. The lock screen uses it as its root too,
 * as an SLResizeRelativeLayout.
 */
public class ResizeRelativeLayout extends SLResizeRelativeLayout {

	public ResizeRelativeLayout(Context context) {
		super(context, null);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
