package com.ixdetro.picasso.view;

import android.support.v4.view.ViewPager;

/**
 * A page inside a navigation pager. The pager's owner tells it when it is attached, switched in
 * or out, when the pager has come to rest, and when its tab asks it to scroll back to the top.
 */
public interface INavPage {

	/** The page was added to pager; it may load its data if it is the current item. */
	void onAttachPager(ViewPager pager);

	/** The pager came to rest on this page. */
	void onScrollIDLE();

	/** Scroll the page's content back to its top. */
	void onScrollTop();

	/** This page became the current one; index is the page left. */
	void onSwitchIn(int index);

	/** This page stopped being the current one; index is the page entered. */
	void onSwitchOut(int index);

	/** The names analytics records for this page. */
	String[] getURLs();
}
