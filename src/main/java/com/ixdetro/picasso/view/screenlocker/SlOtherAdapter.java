package com.ixdetro.picasso.view.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * The apps that can be added as lock-screen shortcuts. The visible flag tells whether an item is
 * moving in, as in SlShortCutDragAdapter.
 */
public class SlOtherAdapter extends BaseAdapter {
	private Context context;
	private List<AppItem> appList;
	private boolean isVisible = true;
	/** The position setRemove marked; remove() takes it out. */
	public int remove_position = -1;

	public SlOtherAdapter(Context context, List<AppItem> list) {
		this.context = context;
		this.appList = list;
	}

	@Override
	public int getCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public AppItem getItem(int position) {
		return appList == null ? null : appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sl_shortcut_other_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		TextView name = (TextView) convertView.findViewById(R.id.app_name);
		AppItem app = getItem(position);
		if (app.getIcon() == null) {
			try {
				app.setIcon(context.getPackageManager().getActivityIcon(new ComponentName(app.getPkgName(), app.getActivityName())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		icon.setImageDrawable(app.getIcon());
		name.setText(app.getName());
		return convertView;
	}

	/** Appends the app, e.g. a shortcut the user took away. */
	public void addItem(AppItem item) {
		appList.add(item);
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		remove();
	}

	public void remove() {
		if (remove_position >= 0 && remove_position < getCount()) {
			appList.remove(remove_position);
			remove_position = -1;
			notifyDataSetChanged();
		}
	}

	public void setListDate(List<AppItem> list) {
		appList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}
}
