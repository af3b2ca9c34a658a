/*
 * Shows a window of installed apps from a shared list as grid cells. Each cell has the app's
 * label, its activity icon and a checked or unchecked mark. The constructor fixes the window: the
 * count is the given size, and position p reads list element startIndex*16 + p.
 */
package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    private Context mContext;
    private PackageManager mPm;
    private List<AppBean> mCurList = new ArrayList<>();
    private int mSize;
    private int mStartIndex;

    public AppAdapter(Context context, List<AppBean> curList, int size, int startIndex) {
        mContext = context;
        mPm = context.getPackageManager();
        mCurList = curList;
        mSize = size;
        // For example, startIndex 2 maps position 0 to list index 32 and position 5 to index 37.
        this.mStartIndex = (int) (startIndex * 16f);
    }

    @Override
    public int getCount() {
        // The count is size whenever a list is set, not the list length, so the offset plus size
        // has to stay within the list.
        return mCurList == null ? 0 : mSize;
    }

    @Override
    public Object getItem(int position) {
        return mCurList.get(mStartIndex + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppBean app = mCurList.get(mStartIndex + position);
        // 自定义视图
        ViewHolder holder = null;
        // A new cell is inflated, and its three views are cached in a holder, only when no view is
        // recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            // 获取sl_app_grid_item布局文件的视图
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sl_app_grid_item, null);
            // 获取控件对象
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.isSelected = (ImageView) convertView.findViewById(R.id.selected);
            // 设置控件集到convertView
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String pckName = app.getPckName();
        String actName = app.getActName();
        String mAppName = "";
        Drawable mAppIcon = null;
        PackageInfo pi = null;
        try {
            // The label comes from the package's application info and the icon from the named
            // activity, so both the package name and the activity name must resolve.
            pi = mPm.getPackageInfo(pckName, 8192);
            mAppName = pi.applicationInfo.loadLabel(mPm).toString();
            mAppIcon = mPm.getActivityIcon(new ComponentName(pckName, actName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.name.setText(mAppName);
        holder.icon.setBackgroundDrawable(mAppIcon);
        // The mark is set on every bind so a recycled cell never keeps the previous app's state.
        if (app.isSelected()) {
            holder.isSelected.setImageResource(R.drawable.sl_btn_check_on);
        } else {
            holder.isSelected.setImageResource(R.drawable.sl_btn_check_off);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView isSelected;
    }
}
