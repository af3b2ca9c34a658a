package com.ixdetro.picasso.view;

/**
 * A page that can drop its content and load it again.
 */
public interface IRefreshPage {
	void refreshData();
}
