package com.ixdetro.picasso.view.common;

import android.content.Context;

/**
 * Binds one item to the views a holder looked up once when its view was created.
 */
public interface ItemViewHolder<T> {
	void updateView(Context context, int position, T item);
}
