/*
 * Grid cell that shows one category's name and a selection mark. After inflation it finds its two
 * child views, and update copies the bean's selected flag and name onto them.
 */
package com.ixdetro.picasso.view.composer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.lovebizhi.wallpaper.R;

public class CPCateView extends RelativeLayout {

    private ImageView mSelectedIv;
    private TextView mCateNameTv;
    private CategoryBean mItem;

    /**
     * This four-argument constructor exists only from API 21.
     */
    @TargetApi(21)
    public CPCateView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CPCateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CPCateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPCateView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookup has to wait until inflation is done. Calling update on a view not inflated
        // from this layout would hit null fields.
        initView();
    }

    private void initView() {
        mSelectedIv = (ImageView) this.findViewById(R.id.selected_iv);
        mCateNameTv = (TextView) this.findViewById(R.id.cate_name_tv);
    }

    public void update(CategoryBean item) {
        this.mItem = item;
        mSelectedIv.setSelected(mItem.isSeleted);
        mCateNameTv.setSelected(mItem.isSeleted);
        // String concatenation turns a null name into the text "null" instead of failing.
        mCateNameTv.setText("" + mItem.name);
    }
}
