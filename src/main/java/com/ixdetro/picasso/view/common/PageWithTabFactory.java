package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Makes a pager page (a View) and its tab. The pager passes its arguments, such as "PageIndex",
 * to createPage.
 */
public abstract class PageWithTabFactory implements TabFactory {

	public abstract View createPage(Context context, Bundle args);

	@Override
	public abstract View createTab(Context context);
}
