/*
 * Backs the draggable shortcut grid with a list of AppItem slots. Real apps sit first and blank
 * placeholders, items whose package name is empty, fill the rest. setListDate pads the list to
 * five slots, addItem fills the first blank, setRemove deletes a slot and appends a blank, and
 * exchange moves one item to another index. Adding, moving and removing change appList in place,
 * so a caller holding the same list sees the new order. getView shows each slot's icon, loading it
 * from the package manager on first display and caching it on the item.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

public class SlShortCutDragAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";
    private boolean isChanged = false;
    private boolean isItemShow = false;
    private ImageView item_icon;
    private TextView item_text;
    private Context context;
    public List<AppItem> appList;
    private int holdPosition;
    boolean isVisible = true;
    
    //待移除的位置值
    public int remove_position = -1;
    
    public SlShortCutDragAdapter(Context context, List<AppItem> list) {
        this.context = context;
        this.appList = list;
    }

    public int getCount() {
        return (appList == null) ? 0 : appList.size();
    }
    
    /**
     * Counts real apps from the front and stops at the first blank, so [A, B, blank, C] gives 2.
     * That count is also the index of the first blank, which addItem relies on.
     */
    public int getRealCount() {
        int count = 0;
        if (appList != null) {
        	for(AppItem item: appList) {
        		if (TextUtils.isEmpty(item.getPkgName())) {
        			break ;
        		}
        		count ++;
        	}
        }
        return count;
    }
    
    
    public AppItem getItem(int position) {
        if (appList != null) {
            return appList.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {   
		LogUtil.e(this, "position=" + position + "count= " + getCount());
		/** 对Item的属性进行填入绘制 **/
		convertView = LayoutInflater.from(context).inflate(R.layout.sl_shortcut_drag_item, null);
		item_icon = (ImageView) convertView.findViewById(R.id.drag_icon);
		AppItem appItem = getItem(position);
		if (appItem != null) {
	        // The icon is fetched once and stored on the item; if the lookup fails it stays null
	        // and is tried again on the next bind.
	        if(appItem.getIcon() == null) {  
	            appItem.setIcon(getAppIcon(appItem.getPkgName(), appItem.getActivityName()));  
	        }  
	        item_icon.setBackgroundDrawable(appItem.getIcon());  
	        // Blank slots get no delete badge.
	        if (TextUtils.isEmpty(appItem.getPkgName())) {
	        	convertView.findViewById(R.id.drag_icon_delete).setVisibility(View.GONE);
	        }
		}
		/** 返回属性填入完成后的Item的视图 **/
		return convertView;
    }
    
    
    
    /**
     * 获取Activity的图标，失败时返回null
     */  
    private Drawable getAppIcon(String pkgName, String activityName) {
        try {  
            return context.getPackageManager().getActivityIcon(new ComponentName(pkgName, activityName));  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        } catch (Exception e) {
        	e.printStackTrace();  
        } catch (Error e) {
        	e.printStackTrace();  
        }
        return null;  
    } 

    /** 用新的Item替换第一个空位 **/
    public void addItem(AppItem channel) {
    	// Precondition: a blank must sit at this index. With five real apps there is none, which
    	// is why the activity checks getRealCount() before adding.
    	int firstBlank = getRealCount();
    	appList.remove(firstBlank);
    	appList.add(firstBlank, channel);
        notifyDataSetChanged();
    }

    public void exchange(int dragPostion, int dropPostion) {
    	holdPosition = dropPostion;
        AppItem dragItem = getItem(dragPostion);
		LogUtil.d(TAG, "startPostion=" + dragPostion + ";endPosition="
				+ dropPostion);
        // The item is inserted first and the old copy removed after, so the removal index shifts
        // when the insert lands before it. With [A,B,C,D,E], dragging 1 to 3 inserts B at 4 and
        // removes index 1, giving [A,C,D,B,E]. Dragging 3 to 1 inserts D at 1 and removes index 4,
        // giving [A,D,B,C,E].
        if (dragPostion < dropPostion) {
        	appList.add(dropPostion + 1, dragItem);
        	appList.remove(dragPostion);
        } else {
        	appList.add(dropPostion, dragItem);
        	appList.remove(dragPostion + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }

    public List<AppItem> getList() {
        return appList;
    }
    
    public void setRemove(int position) {
        remove_position = position;
        remove();
    }
    
    public void remove(){
    	// Acts only when a position is pending, and resetting it to -1 makes a second call a
    	// no-op. Appending a blank keeps the slot count unchanged.
    	if (remove_position >= 0) {
    		appList.remove(remove_position);
    		appList.add(SlShortcutActivity.getBlankAppItem(context));
            remove_position = -1;
    		notifyDataSetChanged();
    	}
    }

    /**
     * Takes the given list as its own and pads it in place with the shared blank item up to five
     * slots, so two apps gain three blanks. It does not notify, so the caller must.
     */
    public void setListDate(List<AppItem> list) {
        appList = list;
        if (appList != null) {
        	for (int i = appList.size(); i < 5; i++) {
        		appList.add(SlShortcutActivity.getBlankAppItem(context));
        	}
        }
    }    
    
    public boolean isVisible(){
    	return isVisible;
    }
    
    public void setVisible(boolean visible){
    	isVisible = visible;
    }
    
    public void setShowDropItem(boolean show){
    	isItemShow = show;
    }
    
}
