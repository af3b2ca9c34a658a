package com.ixdetro.picasso.view.common;

/**
 * Told the favourite state a button has just sent to the server.
 */
public interface FavUpdateListener {
	void updateFav(boolean isFav);
}
