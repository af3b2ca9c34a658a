/*
 * Lays out one clickable button per tag string, wrapping them across rows with 10 dp horizontal
 * and 5 dp vertical gaps. Each button carries its tag string as its view tag; a click reads it
 * back and opens TagActivity at the tab index from the supplied item meta info.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.TagActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TagsFlowLayout<T extends ItemBean> extends FlowLayout implements View.OnClickListener {

    protected ItemMetaInfo<T> mMetaInfo;
    protected ArrayList<String> mTags;

    public TagsFlowLayout(Context context, ItemMetaInfo<T> metaInfo, ArrayList<String> tags) {
        super(context);
        mMetaInfo = metaInfo;
        mTags = tags;
        initView();
    }

    protected void initView() {
        setVerticalSpacing(DeviceUtil.dip2px(getContext(), 5));
        setHorizontalSpacing(DeviceUtil.dip2px(getContext(), 10));
        // Buttons are added in list order, each using the same style and this layout as click
        // listener.
        for (Iterator<String> i = mTags.iterator(); i.hasNext(); ) {
            String tag = i.next();
            Button btn = new Button(getContext());
            btn.setText(tag);
            btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            btn.setBackgroundResource(R.drawable.tag_background_style);
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(this);
            // Storing the text as the view tag lets onClick recover it without reading the button
            // label.
            btn.setTag(tag);
            addView(btn);
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String)v.getTag();
        LogUtil.e(this, "onClick", "tag=" + tag);
        // The tab opened comes from the meta info given at construction, not from the tag itself.
        TagActivity.launch(getContext(), mMetaInfo.tagTabIndex, tag);
    }
}
