/*
 * Feeds a grid of items of type T from a list it shares with its caller, because the constructor
 * keeps the given list itself rather than a copy. The meta info supplies the grid settings and
 * builds each cell view and its holder. The holder receives the click listener and rebinds the
 * item on every call.
 */
package com.ixdetro.picasso.model.adapter.livewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;

import java.util.ArrayList;
import java.util.List;

public class LwThirdItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter {

    protected LayoutInflater mInflater;
    protected ItemMetaInfo<T> mMetaInfo;
    protected ArrayList<T> mItems;
    private LwThirdLocalActivity.ItemOpOnClickListener mListener;

    public LwThirdItemListAdapter(Context context, ItemMetaInfo<T> metaInfo, ArrayList<T> items, LwThirdLocalActivity.ItemOpOnClickListener mListener) {
        super(context);
        this.mInflater = LayoutInflater.from(context);
        this.mMetaInfo = metaInfo;
        this.mItems = items;
        this.mListener = mListener;
        // Hands the meta info's grid settings to the base class before any view is built.
        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        // Removing every element of the list from itself empties it but keeps the same list
        // object, so a reference obtained from getItems sees the new contents.
        mItems.removeAll(mItems);
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(T... items) {
        for (T item : items) {
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id shifts when items are inserted or removed
        // before it.
        return i;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    protected View getItemView(int i, View view, ViewGroup viewGroup) {
            T item = mItems.get(i);
            ItemViewHolder<T> holder;
            // Only a fresh view gets a new holder, stored as its tag. A recycled view returns its
            // holder from the tag, and updateView then binds the current item in both cases.
            if (view == null) {
            view = mMetaInfo.createLocalItemView(mInflater, i, item);
                holder = mMetaInfo.createLwThirdLocalItemViewHolder(view, i, item, mListener);
            view.setTag(holder);
            } else {
                holder = (ItemViewHolder<T>) view.getTag();
            }
            holder.updateView(mContext, i, item);
            return view;
    }
}
