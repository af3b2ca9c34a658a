package com.ixdetro.picasso.view;

/**
 * Told how far an inner list was dragged: positive when the finger moved up.
 */
public interface Scrollable {
	void onScroll(float distanceY);
}
