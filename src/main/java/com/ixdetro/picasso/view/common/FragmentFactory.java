package com.ixdetro.picasso.view.common;

import android.support.v4.app.Fragment;

/**
 * Makes a fresh Fragment for a pager page.
 */
public abstract class FragmentFactory {

	public abstract Fragment createPage();
}
