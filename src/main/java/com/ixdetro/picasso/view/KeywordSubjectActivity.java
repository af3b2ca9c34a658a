/*
 * Shows a list of subjects for one search keyword. launch packs the keyword and a serializable
 * item meta info into Intent extras and starts the activity. onCreate reads both back, and
 * initView sets the title, builds a SubjectListPage from a keyword item list URL, attaches it and
 * asks it to load items. Tapping the back layout finishes the activity.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.SubjectListPage;
import com.lovebizhi.wallpaper.R;

public class KeywordSubjectActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener {
    private static final String TAG = KeywordSubjectActivity.class.getSimpleName();

    protected View mBackLayout;
    protected String mKeyword;
    protected ItemMetaInfo<T> mMetaInfo;
    protected TextView mTitleView;

    /**
     * The Intent targets the raw class, so T is not carried; onCreate must read the same "Keyword"
     * and "MetaInfo" keys.
     */
    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo<T> metaInfo, String keyword) {
        Bundle extras = new Bundle();
        extras.putString("Keyword", keyword);
        extras.putSerializable("MetaInfo", metaInfo);
        Intent intent = new Intent(context, KeywordSubjectActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyword_subject_activity);
        // Both fields must be set before initView, which uses the keyword for title and URL and
        // the meta info for the factory and module.
        this.mKeyword = getIntent().getExtras().getString("Keyword");
        this.mMetaInfo = (ItemMetaInfo) getIntent().getExtras().getSerializable("MetaInfo");
        initView();
        manualAnalysisPage();
    }

    protected void initView() {
        this.mTitleView = (TextView) findViewById(co.bxvip.sdk.R.id.title);
        this.mBackLayout = findViewById(R.id.back_layout);
        this.mBackLayout.setOnClickListener(this);
        this.mTitleView.setText(this.mKeyword);
        // The page is created with the activity as context and no arguments, then added to the
        // container before requestItems is called.
        SubjectListPage subjectListPage = (SubjectListPage) SubjectListPage.getFactory(this.mMetaInfo, UrlUtil.getKeywordItemListUrl(this.mMetaInfo.module, this.mKeyword), true).createPage(this, null);
        ((LinearLayout) findViewById(R.id.keyword_subject_linearlayout)).addView(subjectListPage);
        subjectListPage.requestItems();
    }

    public void onClick(View view) {
        if (view.getId() != R.id.back_layout) {
            return;
        }
        finish();
    }

    public String[] getURLs() {
        return new String[]{TAG, this.mKeyword};
    }

    /**
     * Returns false; onCreate calls manualAnalysisPage itself after the view is built.
     */
    public boolean autoAnalysisPage() {
        return false;
    }
}
