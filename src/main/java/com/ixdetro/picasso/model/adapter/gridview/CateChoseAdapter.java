package com.ixdetro.picasso.model.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.view.composer.CPCateView;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * The categories a composer picture can be filed under, one CPCateView cell each, showing the
 * category's name and whether it is chosen. The list is the dialog's own, so a change to it shows
 * on the next notifyDataSetChanged.
 */
public class CateChoseAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<CategoryBean> mItems;

	public CateChoseAdapter(Context context, ArrayList<CategoryBean> items) {
		mContext = context;
		mItems = items == null ? new ArrayList<CategoryBean>() : items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public CategoryBean getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CPCateView view;
		if (convertView instanceof CPCateView) {
			view = (CPCateView) convertView;
		} else {
			view = (CPCateView) LayoutInflater.from(mContext).inflate(R.layout.cp_cate_item, parent, false);
		}
		view.update(mItems.get(position));
		return view;
	}
}
