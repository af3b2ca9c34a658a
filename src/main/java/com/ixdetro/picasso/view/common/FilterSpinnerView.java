/*
 * A text view that works as a drop-down picker. Tapping it opens a popup list of the filter
 * labels. Choosing a label shows it as the view's text, closes the popup and passes the matching
 * int flag to the listener. Labels and flags are parallel arrays set before use, and only initView
 * attaches the click handler.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.lovebizhi.wallpaper.R;

public class FilterSpinnerView extends TextView implements View.OnClickListener , AdapterView.OnItemClickListener {

	/**
	 * The labels shown in the popup; the array's length sets both the row count and the popup
	 * height.
	 */
	private String[] mFilters;
	/**
	 * Flags matched to mFilters by index, so this array needs at least as many entries.
	 */
	private int[] mFlagFilters;

	private ItemSelectedListener mListener;

	private PopupWindow mPopupWindow;
	
	public FilterSpinnerView(Context context) {
		super(context);
	}

	public FilterSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called for taps to open the popup; the constructors do not register the click
	 * listener.
	 */
	public void initView(Context context) {
		this.setOnClickListener(this);
	}

	public void setFilterData(String[] filters) {
		this.mFilters = filters;
	}

	public void setFlagFilterData(int[] flagFilters) {
		this.mFlagFilters = flagFilters;
	}

	public void setOnItemSelectedlistener(ItemSelectedListener mlistener) {
		this.mListener = mlistener;
	}

	public void setTitle(String title) {
		this.setText(title);
	}

	public void setTitleSize(float size) {
		this.setTextSize(size);
	}

	public void setTitleColor(int titleColor) {
		this.setTextColor(titleColor);
	}
	
	public void showListView(Context ctx) {
		ListView lv = new ListView(ctx);
		lv.setBackgroundResource(R.drawable.bg_white);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDivider(getResources().getDrawable(R.color.line_filter));
		lv.setDividerHeight(1);
		lv.setFooterDividersEnabled(false);
		lv.setOnItemClickListener(this);
		lv.setPadding(DeviceUtil.dip2px(ctx, 10), 0, DeviceUtil.dip2px(ctx, 10), 0);
		lv.setAdapter(new MyListAdapter(ctx));
		// The width matches this view, and the height allows 47dp per label; for example, three
		// labels give 141dp.
		mPopupWindow = new PopupWindow(lv, this.getWidth(), DeviceUtil.dip2px(ctx, 47) * mFilters.length);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable set alongside setOutsideTouchable lets a touch outside the popup
		// close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		// Opens below this view, 3dp lower.
		mPopupWindow.showAsDropDown(this, 0, DeviceUtil.dip2px(ctx, 3));
	}

	class MyListAdapter extends BaseAdapter {

		private LayoutInflater lfi;

		public MyListAdapter(Context ctx) {
			lfi = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return mFilters.length;
		}

		@Override
		public Object getItem(int position) {
			return mFilters[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberViewHolder mHolder = null;
			// Rows are recycled: new ones are inflated with a holder stored as the tag, and reused
			// ones get their holder back from the tag.
			if (convertView == null) {
				mHolder = new NumberViewHolder();
				convertView = lfi.inflate(R.layout.custom_filter_item, null);
				mHolder.tv = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}

			mHolder.tv.setText(mFilters[position]);
			return convertView;
		}

		class NumberViewHolder {

			public TextView tv;

		}
		

	}

	
	@Override
	public void onClick(View v) {
		// Each tap builds a new list and popup and replaces mPopupWindow.
		showListView(getContext());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The order is: show the label, close the popup built by the latest showListView, then
		// report the flag, which needs setOnItemSelectedlistener to have been called.
		setText(mFilters[position]);
		mPopupWindow.dismiss();
		mListener.selected(mFlagFilters[position]);
	}

	public interface ItemSelectedListener {

		public void selected(int flag);

	}

}
