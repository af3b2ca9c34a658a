package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.View;

/**
 * Makes the tab that stands for one page in a navigation bar.
 */
public interface TabFactory {
	View createTab(Context context);
}
