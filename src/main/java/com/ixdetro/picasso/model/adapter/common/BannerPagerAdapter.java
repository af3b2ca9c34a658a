package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of banners, each drawn by BannerBean's meta info. The listener hears the new number of
 * banners whenever it changes.
 */
public class BannerPagerAdapter extends PagerAdapter {

	public interface NotifyDataChangedListener {
		void dataChanged(int size);
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<BannerBean> mItems;
	protected NotifyDataChangedListener mDataChangedListener;

	/** The caller's list is kept and changed in place. */
	public BannerPagerAdapter(Context context, ArrayList<BannerBean> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items == null ? new ArrayList<BannerBean>() : items;
	}

	public void setDataChangedListener(NotifyDataChangedListener listener) {
		mDataChangedListener = listener;
	}

	public ArrayList<BannerBean> getItems() {
		return mItems;
	}

	public void clearItems() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<BannerBean> items) {
		if (items != null) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mDataChangedListener != null) {
			mDataChangedListener.dataChanged(mItems.size());
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/** Pages are rebuilt when the data changes. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BannerBean bean = mItems.get(position);
		ItemMetaInfo<BannerBean> metaInfo = BannerBean.getMetaInfo();
		View view = metaInfo.createItemView(mInflater, position, bean);
		ItemViewHolder<BannerBean> holder = metaInfo.createItemViewHolder(view, position, bean);
		view.setTag(holder);
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder.updateView(mContext, position, bean);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
