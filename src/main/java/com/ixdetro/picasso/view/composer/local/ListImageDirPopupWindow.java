package com.ixdetro.picasso.view.composer.local;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.util.DeviceUtil;

import java.util.List;

/**
 * Drops down the picture folders found on the device (each with its first picture, name and
 * count); tapping one marks it, closes the list and tells the listener its position in the list
 * handed in, which the caller keeps filling as the scan goes on.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	/** Hears which folder was picked. */
	public interface OnDirSelectedListener {
		void onDirSelected(int position);
	}

	private final Context mContext;
	private final List<ImageDirBean> mDirs;
	private final DirAdapter mAdapter;
	private OnDirSelectedListener mListener;

	/**
	 * @param contentView the popup's content; the folder list is added to it when it is a
	 *            ViewGroup, otherwise the list is the content
	 */
	public ListImageDirPopupWindow(Context context, View contentView, List<ImageDirBean> dirs) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (DeviceUtil.getDisplayH(context) * 0.7f), true);
		mContext = context;
		mDirs = dirs;
		mAdapter = new DirAdapter();

		ListView listView = new ListView(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mDirs.size(); i++) {
					mDirs.get(i).isSelected = i == position;
				}
				mAdapter.notifyDataSetChanged();
				dismiss();
				if (mListener != null) {
					mListener.onDirSelected(position);
				}
			}
		});
		if (contentView instanceof ViewGroup) {
			((ViewGroup) contentView).addView(listView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			setContentView(listView);
		}
		// A background lets a touch outside or Back close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
	}

	public void setOnDirSelectedListener(OnDirSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// The folders may have grown since the popup was made.
		mAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	private class DirAdapter extends BaseAdapter {

		private final ItemMetaInfo<ImageDirBean> mMetaInfo = ImageDirBean.getMetaInfo();

		@Override
		public int getCount() {
			return mDirs.size();
		}

		@Override
		public ImageDirBean getItem(int position) {
			return mDirs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageDirBean dir = mDirs.get(position);
			View view = convertView;
			ItemViewHolder<ImageDirBean> holder;
			if (view == null) {
				view = mMetaInfo.createItemView(LayoutInflater.from(mContext), position, dir);
				holder = mMetaInfo.createItemViewHolder(view, position, dir);
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder<ImageDirBean>) view.getTag();
			}
			holder.updateView(mContext, position, dir);
			return view;
		}
	}
}
