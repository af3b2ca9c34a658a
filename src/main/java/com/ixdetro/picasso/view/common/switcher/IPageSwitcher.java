package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;

/**
 * Opens the screen that shows one piece of content.
 */
public interface IPageSwitcher {
	void switchTo(Context context, ItemBean bean);
}
