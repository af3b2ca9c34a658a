package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.View;

/**
 * A FragmentFactory whose page also has a tab in a navigation bar.
 */
public abstract class FragmentWithTabFactory extends FragmentFactory implements TabFactory {

	@Override
	public abstract View createTab(Context context);
}
