/*
 * Shows a list held in memory in a grid through the meta info's local item view and holder
 * factories; the holder also gets this adapter. Each method that changes the list then calls
 * notifyDataSetChanged.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LocalItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter{
    
    protected LayoutInflater mInflater;
    protected ArrayList<T> mItems;
    protected ItemMetaInfo<T> mMetaInfo;
    
    public LocalItemListAdapter(Context context,ItemMetaInfo<T> metaInfo,
    		ArrayList<T> items) {
        super(context);
        
        mInflater = LayoutInflater.from(context);
        
        mMetaInfo = metaInfo;
        
        // Must not be null: it is stored as given, and every method uses it directly.
        mItems = items;
        
        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
    }
    
    public ArrayList<T> getItems(){
    	return mItems;
    }
    
    public void addItems(List<T> items){
    	mItems.addAll(items);
    	notifyDataSetChanged();
    }
    
    public void setItems(List<T> items){
    	// Empties the list, then copies. Passing the adapter's own list leaves it empty.
    	mItems.removeAll(mItems);
    	mItems.addAll(items);
    	notifyDataSetChanged();
    }
    
    @SuppressWarnings("unchecked")
	public void addItems(T... items){
    	for (T t : items) {
    		mItems.add(t);
		}
    	notifyDataSetChanged();
    }
    
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder<T> holder = null;
        ItemBean itemBean = mItems.get(position);

        if(convertView == null){
            convertView = mMetaInfo.createLocalItemView(mInflater, position,(T) itemBean);
            holder = mMetaInfo.createLocalItemViewHolder(convertView, position, (T) itemBean,this);
            convertView.setTag(holder);
        }else{
            holder = (ItemViewHolder<T>) convertView.getTag();
        }
        holder.updateView(mContext, position, (T) itemBean);
        return convertView;
    }

	/**
	 * Each index is checked against the list as it is at that point, and out-of-range ones are
	 * skipped. Example: removeItem(1, 2) on [a,b,c,d] removes b, then d.
	 */
	public void removeItem(Integer... indexs) {
		for (Integer index : indexs) {
			if(index >= 0 && index < mItems.size()){
				mItems.remove(index.intValue());
			}
		}
		notifyDataSetChanged();
	}
}
