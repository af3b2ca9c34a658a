package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lovebizhi.wallpaper.R;

import java.util.List;

/**
 * The home screens the user can go on using behind the locker's home, one row each.
 */
public class SlLauncherListView extends LinearLayout {
	private OnItemClickListener mOnItemClickListener;

	public SlLauncherListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SlLauncherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Clears the rows until initData fills them.
	 */
	public void initViews(Context context, SlLauncherListView view) {
		view.removeAllViews();
	}

	public void initData(Context context, final List<ResolveInfo> launchers) {
		removeAllViews();
		if (launchers == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < launchers.size(); i++) {
			final ResolveInfo info = launchers.get(i);
			final int position = i;
			View row = inflater.inflate(R.layout.sl_launcher_list_item, this, false);
			((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(pm));
			((TextView) row.findViewById(R.id.app_name)).setText(info.loadLabel(pm));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, info, position);
					}
				}
			});
			addView(row);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, ResolveInfo appInfo, int position);
	}
}
