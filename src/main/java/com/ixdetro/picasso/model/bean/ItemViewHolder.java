package com.ixdetro.picasso.model.bean;

/**
 * The holder ItemMetaInfo hands out for an item view; the adapters keep it as the view's tag and
 * call updateView on every bind.
 */
public interface ItemViewHolder<T> extends com.ixdetro.picasso.view.common.ItemViewHolder<T> {
}
