/*
 * Backs a grid of square tool cells that can be reordered by dragging, appended to, and removed in
 * two steps. Each entry's type picks how its icon is set. Types 0 to 3 are treated as widget beans
 * with an on or off state, type 4 as an app bean with its own drawable, and types 5 and 6 use a
 * plain icon resource. For removal, setRemove first marks a position and blanks that cell's label,
 * and a later call to remove drops it.
 */
package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.SlToolAppBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlToolBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlToolWidgetBean;
import com.ixdetro.picasso.util.screenlocker.SlScreenDensity;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.List;

public class DragAdapter<T extends SlToolBean> extends BaseAdapter {
	private static final String TAG = DragAdapter.class.getSimpleName();

    private Context mContext;

    public List<T> mToolList;

    private int mScreenWidth;
    /**
     * Column count used for cell sizing until setColumns changes it.
     */
    public int mColumn = 3;
    private int holdPosition;
    /**
     * -1 means no position is marked for removal.
     */
    public int remove_position = -1;
    private ImageView mItemImg;
    private TextView mItemText;
    private boolean isItemShow = false;
    boolean isVisible = true;

    public DragAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mToolList = list;
        mScreenWidth = SlScreenDensity.getScreenWidth(context);
    }
    
    public void setColumns(int col) {
        mColumn  = col;
    }

    @Override
    public int getCount() {
        return mToolList == null ? 0 : mToolList.size();
    }

    @Override
    public T getItem(int position) {
        if (mToolList == null || mToolList.size() == 0) {
            return null;
        } else {
            return mToolList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh cell and does not use convertView. The shared image and text
        // fields are repointed at the newest cell.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.sl_unlock_tool_panel_item, null);
        // The cell side is screen width divided by columns, so a 1080-pixel-wide screen with 3
        // columns gives cells of 360 by 360.
        convertView.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth / mColumn, mScreenWidth/mColumn));
        mItemImg = (ImageView)convertView.findViewById(R.id.toolImg);
        mItemText = (TextView) convertView.findViewById(R.id.toolText); 
        SlToolBean slToolBean = getItem(position);
        // An empty name hides the label entirely rather than leaving a blank line.
        if(TextUtils.isEmpty(slToolBean.getName())){
            mItemText.setVisibility(View.GONE);
        }else{
            mItemText.setVisibility(View.VISIBLE);
            mItemText.setText(slToolBean.getName());
        }
        switch (slToolBean.getType()) {
        case 0:
            setViews(mItemImg, mItemText, slToolBean);
            break;
        case 1:
            setViews(mItemImg, mItemText, slToolBean);
            break;
        
        case 2:
            setViews(mItemImg, mItemText, slToolBean);
            break;
        
        case 3:
            setViews(mItemImg, mItemText, slToolBean);
            break;
            
        case 4:
        	mItemImg.setImageDrawable(((SlToolAppBean)slToolBean).getIconDrawable());
            break;
        case 5:
        case 6:
        	mItemImg.setImageResource(slToolBean.getIconResId());
            break;
        default:
            break;
        }

        if (remove_position == position) {
            mItemText.setText("");
        }
        return convertView;
    }
    
    private void setViews(ImageView imgView, TextView textView, SlToolBean bean) {
        // Casts to SlToolWidgetBean, so entries of types 0 to 3 must be of that class. An on
        // status shows the open icon with blue text; otherwise the normal icon shows with white
        // text.
        if (((SlToolWidgetBean) bean).getStatus()) {
            imgView.setImageResource(((SlToolWidgetBean) bean).getIconResOpenId());
            textView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
        } else {
            imgView.setImageResource(bean.getIconResId());
            textView.setTextColor(mContext.getResources().getColor(R.color.text_white));
        }
    }
    
    public void addItem(T item){
    	mToolList.add(item);
    	notifyDataSetChanged();
    }

    /**
     * Moves the item at startPostion to endPosition and shifts the items in between by one. The
     * item is inserted before it is removed, so the removal index has to allow for the extra copy.
     * Moving forward, [A,B,C,D] with 0 to 2 becomes [A,B,C,A,D] and then [B,C,A,D]. Moving back, 3
     * to 1 becomes [A,D,B,C,D] and then [A,D,B,C].
     */
    public void exchange(int startPostion, int endPosition) {
        holdPosition = endPosition;
        T dragItem = this.getItem(startPostion);// 根据position获取该item所对应的,在点中接触到的pos
        LogUtil.d(TAG, "startPostion=" + startPostion + ";endPosition=" + endPosition);
        if (startPostion < endPosition) {
        	mToolList.add(endPosition + 1, dragItem);// 在停止拖拽位置处插入数据
        	mToolList.remove(startPostion);// 从开始的位置移除该数据
        } else {
        	mToolList.add(endPosition, dragItem);
        	mToolList.remove(startPostion + 1);
        }

        this.notifyDataSetChanged();
    }
    
    public List<T> getToolList(){
        
        return mToolList;
    }

    /**
     * 标记要删除的位置，这里只是用于点中删除。
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
        
    }

    /**
     * 这里真正的移除那一条数据
     */
    public T remove() {
        // Expects setRemove to have marked a valid position first. The mark goes back to -1 once
        // the item is taken out.
        T tool = mToolList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
        return tool;
    }

    public void setListDate(List<T> list) {
        mToolList = list;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setShowDropItem(boolean showItem) {
        isItemShow = showItem;
    }
}
