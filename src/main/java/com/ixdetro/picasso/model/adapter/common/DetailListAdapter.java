/*
 * Adapts a list of items to a grid-style list in which each list row covers mMetaInfo.columns
 * items, so row position p starts at item columns × p. Without meta info, or when a row's first
 * item has the list's own resource type, the row is drawn by the base grid adapter. A row whose
 * first item has a different resource type becomes one full-width view built by that item's own
 * meta info. That row counts as the second view type, so list recycling keeps the two layouts
 * apart.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailListAdapter<T extends ItemBean> extends BaseGridListViewAdapter {

    private static final int ITEM_TYPE = 0;
    private static final int ANOTHER_TYPE = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    private LayoutInflater mInflater;
    /**
     * Backing data; the second constructor replaces it with the caller's list, which may be null.
     */
    private ArrayList<T> mItems = new ArrayList<T>();
    /**
     * Column count, padding and resource type for the whole list; null makes every row use the
     * base layout.
     */
    protected ItemMetaInfo<T> mMetaInfo;

    public DetailListAdapter(Context context, ItemMetaInfo<T> metaInfo) {
        super(context);
        mMetaInfo = metaInfo;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is kept as is, so later changes to it show in the adapter. mMetaInfo
     * stays unset with this constructor, so every row uses the base grid layout.
     */
    public DetailListAdapter(Context context, ArrayList<T> items) {
        super(context);
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    /**
     * With the second constructor this also empties the caller's list, since it is the same
     * object.
     */
    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    // 该行首个条目的资源类型与列表类型不同时，使用另一种布局
    @Override
    public int getItemViewType(int position) {
        // With 3 columns, row 2 checks item 6, and a row whose first index is past the end uses
        // ITEM_TYPE.
        if (mMetaInfo == null)
            return ITEM_TYPE;
        int transferIndex = mMetaInfo.columns * position;
        T t = null;
        if (transferIndex < mItems.size())
            t = mItems.get(transferIndex);
        if (t != null && t.resType != mMetaInfo.type)
            return ANOTHER_TYPE;
        return ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Copies the varargs into a list so the whole batch is added with one redraw.
     */
    public void addItems(T... items) {
        List<T> itemList = new ArrayList<T>();
        for (T item : items) {
            itemList.add(item);
        }
        addItems(itemList);
    }

    @Override
    public int getItemCount() {
        // A null list from the second constructor counts as no items.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Falls back to the base view when there is no meta info, when the row starts past the last
     * item, or when its first item matches the list's type; only the remaining rows get the feed
     * view built below.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (mMetaInfo == null)
            return super.getView(position, view, viewGroup);
        // 换算成数据列表中该行首个条目的下标
        int transferIndex = mMetaInfo.columns * position;
        T t = null;
        if (transferIndex < mItems.size())
            t = mItems.get(transferIndex);
        if (t == null) {
            return super.getView(position, view, viewGroup);
        }
        if (t.resType == mMetaInfo.type)
            return super.getView(position, view, viewGroup);

        ItemMetaInfo<T> metaInfo = t.metaInfo();

        ItemViewHolder<T> holder = null;
        // The factory is picked by the list's type and column count, and a null result falls back
        // to the plain item view. A recycled view already carries its holder in the tag.
        if (view == null) {
            if (mMetaInfo.type == 7) {
                view = metaInfo.createAlbumFeedsItemView(mInflater, transferIndex, t);
            } else if (mMetaInfo.type == 4) {
                view = metaInfo.createRingFeedsItemView(mInflater, transferIndex, t);
            } else {
                if (mMetaInfo.columns == 1)
                    view = metaInfo.createFeedsItemView(mInflater, transferIndex, t);
                else
                    view = metaInfo.createMultiColumnFeedsItemView(mInflater, transferIndex, t);
            }
            if (view == null) {
                view = metaInfo.createItemView(mInflater, transferIndex, t);
            }
            holder = metaInfo.createItemViewHolder(view, transferIndex, t);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder<T>) view.getTag();
        }

        // Padding comes from the list's meta info in dp, while the height uses the item's aspect
        // ratio over the full parent width. A 1080 px wide list with ratio 1.5 gives a 720 px high
        // row, and a ratio of 0 or less keeps the view's own size.
        int padding = DeviceUtil.dip2px(mContext, (float) mMetaInfo.padding);
        float aspectRatio = metaInfo.aspectRatio;
        view.setPadding(padding, padding, padding, padding);

        if (aspectRatio > 0f) {
            int width = viewGroup.getWidth();
            view.setLayoutParams(new AbsListView.LayoutParams(width, (int) (width / aspectRatio)));
        }

        // The holder and both click listeners get the item index, not the row position.
        holder.updateView(mContext, transferIndex, t);
        view.setOnLongClickListener(new ListItemLongClickListener(transferIndex));
        view.setOnClickListener(new ListItemClickListener(transferIndex));

        return view;
    }

    /**
     * position indexes mItems directly, and each cell takes padding, columns and ratio from its
     * own item's meta info.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        T t = mItems.get(position);
        ItemMetaInfo<T> metaInfo = t.metaInfo();

        ItemViewHolder<T> holder = null;
        if (convertView == null) {
            convertView = metaInfo.createItemView(mInflater, position, t);
            holder = metaInfo.createItemViewHolder(convertView, position, t);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder<T>) convertView.getTag();
        }

        int padding = DeviceUtil.dip2px(mContext, (float) metaInfo.padding);
        float aspectRatio = metaInfo.aspectRatio;
        int columns = metaInfo.columns;
        convertView.setPadding(padding, padding, padding, padding);

        // Each cell gets an equal share of the parent width: 1080 px over 3 columns gives 360 px
        // cells, and a 0.75 ratio makes them 480 px high.
        if (aspectRatio > 0f) {
            int width = (int) ((float) parent.getWidth() / columns);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, (int) (width / aspectRatio)));
        }

        holder.updateView(mContext, position, t);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted before it.
        return position;
    }

}
