/*
 * Lists related albums through the inherited item list, with a header above them. The constructor
 * stores the subject and album lists, selects the album meta info, builds the header and then the
 * adapter over the albums. The header is a vertical LinearLayout that holds a subject title
 * followed by one view per subject, each built and bound through SubjectBean's meta info, and then
 * an album title. Clicking an album grid item opens AlbumDetailActivity for that album.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

public class RelativeContentPage extends ItemListView<AlbumBean> {

    private ArrayList<SubjectBean> mSubjectBeans;
    private ArrayList<AlbumBean> mAlbumBeans;
    private LinearLayout mHeadLinearLayout;
    
    public RelativeContentPage(Context context) {
        super(context);
    }
    
    /**
     * The lists are assigned before initHeaderView, which reads them, and mMetaInfo is set before
     * initAdapter builds the album adapter.
     */
    public RelativeContentPage(Context context, ArrayList<AlbumBean> albumBeans, ArrayList<SubjectBean> subjectBeans) {
        this(context);
        mSubjectBeans = subjectBeans;
        mAlbumBeans = albumBeans;
        mMetaInfo = AlbumBean.getMetaInfo();
        initHeaderView();
        initAdapter(mAlbumBeans);
        LogUtil.i(this, "item count = " + mItemAdapter.getItemCount());
        mItemAdapter.getItemCount();
    }
    
    @Override
    public void onGridItemClicked(View view, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);
        // The position is bounds-checked against mItems, so an out-of-range click is ignored.
        if (mItems != null && mItems.size() > position) {
            AlbumBean album = mItems.get(position);
            // The detail screen gets meta info chosen by the album's own type rather than this
            // page's mMetaInfo.
            AlbumDetailActivity.launch(getContext(), album,
                    ItemMetaInfo.from(album.type));
        }
    }
    
    /**
     * 生成ListView的HeadView, 内部加上专题布局和相册标题, 之后addHeadView到ListView中
     */
    @Override
    protected void initHeaderView() {
        //head is linearLayout
        mHeadLinearLayout = new LinearLayout(getContext());
        // AbsListView.LayoutParams are used because the header becomes a direct child of the list.
        mHeadLinearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mHeadLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Added with no data object and the selectable flag false, before any child views are
        // filled in.
        addHeaderView(mHeadLinearLayout, null, false);
        // Top margin in dp for the album title: it stays 10 when there are no subjects and becomes
        // 30 after the subject list, to separate the two sections.
        int height = 10;
        //专题
        if (mSubjectBeans != null && mSubjectBeans.size() > 0) {
            TextView stTitle = new TextView(getContext());
            LinearLayout.LayoutParams stLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            stLayoutParams.leftMargin = DeviceUtil.dip2px(getContext(), 10);
            stLayoutParams.topMargin = DeviceUtil.dip2px(getContext(), 10);
            stLayoutParams.bottomMargin = DeviceUtil.dip2px(getContext(), 10);
            stTitle.setLayoutParams(stLayoutParams);
            stTitle.setTextSize(18);
            stTitle.setTextColor(getResources().getColor(R.color.text_title));
            stTitle.setText(R.string.subject);
            mHeadLinearLayout.addView(stTitle);
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (int i = 0; i < mSubjectBeans.size(); i++) {
                SubjectBean bean = mSubjectBeans.get(i);
                // Each subject view is created and bound right away through a view holder, because
                // these header views are not managed by any adapter.
                View mStView = SubjectBean.getMetaInfo().createItemView(mInflater, i, bean);
                SubjectBean.getMetaInfo().createItemViewHolder(mStView, i, bean)
                        .updateView(getContext(), i, mSubjectBeans.get(i));
                // The inflated view's params must be LinearLayout.LayoutParams or null; null is
                // replaced with full-width, wrap-content params.
                LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams) mStView.getLayoutParams();
                if (subParams == null) {
                    subParams = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                }
                subParams.topMargin = DeviceUtil.dip2px(getContext(), 2);
                subParams.leftMargin = DeviceUtil.dip2px(getContext(), 1);
                subParams.rightMargin = DeviceUtil.dip2px(getContext(), 1);
                int padding = SubjectBean.getMetaInfo().padding;
                mStView.setPadding(padding, padding, padding, padding);
                mStView.setLayoutParams(subParams);
                // The tag holds the subject's index i in mSubjectBeans, and each view gets its own
                // listener created from the whole list.
                mStView.setTag(i);
                mStView.setOnClickListener(SubjectBean.getMetaInfo()
                        .createItemClickListener(mSubjectBeans));
                mHeadLinearLayout.addView(mStView);
            }
            height = 30;
        }
        //相册
        if (mAlbumBeans != null && mAlbumBeans.size() > 0) {
            TextView stTitle = new TextView(getContext());
            LinearLayout.LayoutParams stLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            stLayoutParams.leftMargin = DeviceUtil.dip2px(getContext(), 10);
            stLayoutParams.topMargin = DeviceUtil.dip2px(getContext(), height);
            stLayoutParams.bottomMargin = DeviceUtil.dip2px(getContext(), 10);
            stTitle.setLayoutParams(stLayoutParams);
            stTitle.setTextSize(18);
            stTitle.setTextColor(getResources().getColor(R.color.text_title));
            stTitle.setText(R.string.album);
            mHeadLinearLayout.addView(stTitle);
            }
        }

}
