/*
 * Shows related albums and subjects on one screen. launch packs both lists into the intent as
 * Serializable extras, onCreate reads them back and sets the layout, and initView wires the top
 * bar and adds a single RelativeContentPage built from the two lists to the root layout. Tapping
 * the back area finishes the activity.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * 相关内容界面, 里面只有一个相关内容Page,展示推荐独立相册和相关专题的内容
 *
 */
public class RelativeContentActivity extends GeneralActivity implements View.OnClickListener {

    private static final String TAG = RelativeContentActivity.class.getSimpleName();

    private View mBackLayout;
    private TextView mTitle;
    
    private ArrayList<AlbumBean> mAlbumBeans;
    private ArrayList<SubjectBean> mSubjectBeans;
    
    /**
     * Both lists travel as ArrayList, which is Serializable, under keys that must match those read
     * in onCreate.
     */
    public static void launch(Context context, ArrayList<AlbumBean> albumBeans, ArrayList<SubjectBean> subjectBeans) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("AlbumBeans", albumBeans);
        bundle.putSerializable("SubjectBeans", subjectBeans);
        Intent intent = new Intent(context, RelativeContentActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be present, which holds when the activity is started through launch, and
        // the album list must be non-null because its size is logged.
        mAlbumBeans = (ArrayList<AlbumBean>) getIntent().getExtras().getSerializable("AlbumBeans");
        mSubjectBeans = (ArrayList<SubjectBean>) getIntent().getExtras().getSerializable("SubjectBeans");
        LogUtil.i(TAG, "mAlbumBeans size = " + mAlbumBeans.size() + " mSubjectBeans size = " + mSubjectBeans);
        // The content view has to be set before initView, since every findViewById there depends
        // on it.
        setContentView(R.layout.relative_content_activity);
        initView();
    }
    
    private void initView() {
        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(this);
        mTitle = (TextView) findViewById(co.bxvip.sdk.R.id.title);
        mTitle.setText("相关内容");
        // A clickable top bar consumes touches, so they do not fall through to the content
        // beneath.
        findViewById(R.id.top_bar).setClickable(true);
        
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.album_detail_root);
        RelativeContentPage relativeContentPage = new RelativeContentPage(this, mAlbumBeans, mSubjectBeans);
        rootLayout.addView(relativeContentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back area is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            finish();
            break;
        }
    }
}
