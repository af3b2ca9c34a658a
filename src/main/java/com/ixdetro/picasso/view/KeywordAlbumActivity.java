/*
 * Shows an album list for one search keyword. launch packs the keyword and a serializable item
 * meta info into Intent extras and starts the activity. onCreate reads both back, and initView
 * uses them to set the title and build an AlbumPage from a keyword album URL, attaches the page to
 * the layout and asks it to load items. Tapping the back layout finishes the activity.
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
import com.ixdetro.picasso.view.common.AlbumPage;
import com.lovebizhi.wallpaper.R;

public class KeywordAlbumActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener {
    private static final String TAG = KeywordAlbumActivity.class.getSimpleName();
    protected ItemMetaInfo<T> mMetaInfo;
    protected View mBackLayout;
    protected String mKeyword;
    protected TextView mTitleView;

    /**
     * The Intent targets the raw class, so T is not carried; only the "Keyword" and "MetaInfo"
     * extras reach onCreate, which must read them under the same keys.
     */
    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo<T> metaInfo, String keyword) {
        Bundle extras = new Bundle();
        extras.putString("Keyword", keyword);
        extras.putSerializable("MetaInfo", metaInfo);
        Intent intent = new Intent(context, KeywordAlbumActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyword_album_activity);
        // Both fields must be set before initView runs, because it uses mKeyword for the title and
        // URL and mMetaInfo for the page factory and module.
        this.mKeyword = getIntent().getStringExtra("Keyword");
        this.mMetaInfo = (ItemMetaInfo) getIntent().getExtras().getSerializable("MetaInfo");
        initView();
        manualAnalysisPage();
    }

    protected void initView() {
        this.mTitleView = (TextView) findViewById(co.bxvip.sdk.R.id.title);
        this.mBackLayout = findViewById(R.id.back_layout);
        this.mBackLayout.setOnClickListener(this);
        this.mTitleView.setText(this.mKeyword);
        // The page gets the activity as context and no arguments, and is added to the container
        // before requestItems is called on it.
        AlbumPage<T> keywordAlbumPage = (AlbumPage) AlbumPage.getFactory(this.mMetaInfo, UrlUtil.getKeywordAlbumItemListUrl(this.mMetaInfo.module, this.mKeyword), true).createPage(this, null);
        ((LinearLayout) findViewById(R.id.keyword_album_linearlayout)).addView(keywordAlbumPage);
        keywordAlbumPage.requestItems();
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
     * Returns false; onCreate calls manualAnalysisPage itself once the view is built.
     */
    public boolean autoAnalysisPage() {
        return false;
    }
}
