/*
 * Shows the video wallpaper category list as a tab page and opens a category screen when a
 * category of the matching type is tapped. Pages are built through the nested factory. The factory
 * fixes the category list URL and gives each page the per-item meta info, so that info is set
 * before any click can use it. The same meta info supplies the tab's background and text color
 * resources.
 */
package com.ixdetro.picasso.view.videowallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

/**
 * 视频壁纸分类页
 */
public class VwCategoryPage<T extends ItemBean> extends ItemListView<CategoryBean> {
    private static final String TAG = VwCategoryPage.class.getSimpleName();

    //每项的信息
    protected ItemMetaInfo<T> mItemMetaInfo;

    /**
     * Callers get pages through this factory rather than the constructors, because only the
     * factory sets the item meta info.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo);
    }

    public VwCategoryPage(Context context) {
        super(context);
    }

    public VwCategoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
        mItemMetaInfo = itemMetaInfo;
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);

        // Positions past the loaded items are ignored, so a tap on a footer or a stale position
        // does nothing.
        if (position < mItems.size()) {
            ItemBean bean = mItems.get(position);
            LogUtil.i(TAG, "bean restype = " + bean.resType + " type = " + bean
                    .metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
            // Only items whose meta info type equals this page's own type open the category
            // screen; any other bean is only logged.
            if (bean.metaInfo().type == mMetaInfo.type) {
                VwCategoryActivity.launchActivity(getContext(), mItems
                        .get(position), mItemMetaInfo);
            }
        }
    }

    @Override
    public String[] getURLs() {
        return new String[]{"wallpaper", "category"};
    }

    /**
     * 创建实例的工厂
     */
    protected static class Factory<T extends ItemBean> extends
            ItemListView.Factory<CategoryBean> {
        protected ItemMetaInfo<T> mItemMetaInfo;

        protected Factory(ItemMetaInfo<T> itemMetaInfo) {
            // The category list is fetched from the video wallpaper category URL and parsed as
            // CategoryBean items.
            super(CategoryBean.getMetaInfo(), UrlUtil.getVideoWpCategoryListUrl(), 0, null);
            mItemMetaInfo = itemMetaInfo;
        }

        @Override
        protected int getTabBgResId() {
            return mItemMetaInfo.tabBgResId;
        }

        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        @Override
        protected ItemListView<CategoryBean> makePage(Context context) {
            VwCategoryPage<T> page = new VwCategoryPage<T>(context);
            page.setItemMetaInfo(mItemMetaInfo);
            return page;
        }

        @Override
        public View createTab(Context context) {
            // Inflated with no parent, so layout parameters on the tab's root are not applied; the
            // text comes from the inherited tab name resource.
            View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            tab.findViewById(R.id.tab_selected_v).setBackgroundResource(R
                    .drawable.selector_tab_home);

            TextView tv = (TextView) tab.findViewById(R.id.tab_name);
            tv.setText(getTabNameResId());
            tv.setTextColor(context.getResources()
                    .getColorStateList(R.color.selector_tab_name_text));
            tv.setBackgroundResource(R.color.bg_head);

            return tab;
        }
    }

}
