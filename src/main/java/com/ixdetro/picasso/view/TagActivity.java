/*
 * Shows one tag's content as four swipeable keyword pages (wallpaper, live wallpaper, screen
 * locker, ringtone meta info), with a top bar holding the tag title, a back control and a search
 * box. The NavBar tabs and the NavViewPager are kept in step through the tab and page listeners,
 * and mPageIndex records the page currently shown. Each switch tells the old page onSwitchOut and
 * the new page onSwitchIn, and a settled scroll onto a new page triggers onScrollIDLE. Keyboard
 * visibility is reported by the resizing root layout, and it decides whether back or title taps
 * close the keyboard or finish the activity.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.KeywordPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends GeneralActivity implements View.OnClickListener, NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener, ResizeRelativeLayout.InputChangedListener {

    private static final String TAG = TagActivity.class.getSimpleName();
    /**
     * Zero-based position of the shown page, used for both the NavBar tab and the ViewPager item.
     */
    private int mPageIndex;//页的Index
    private NavViewPager mPager;
    private NavBar mNavBar;
    private ResizeRelativeLayout mRoot;
    private RelativeLayout mTopBar , mSearchBar;
    private RelativeLayout mBackLayout ;
    private TextView mTitle;
    private EditText mEditText;
    private View searchBtn;
    private NavPagerAdapter mAdapter;
    private String mTag ;//话题标题
    private boolean mKeyboardShow = false;
    private int mOldIndex = -1 ;
    /**
     * Page being left during a tab-initiated switch, otherwise -1; read by onPageSelected.
     */
    private int mTabFromIndex = -1 ;
    /**
     * Module names in the same order as factoryList, so a page position indexes its module for
     * analytics.
     */
    private String[] mNavIndex;

    /**
     * pagetype is one-based (1 to 4) and is converted by initIndex; the "PageIndex" and "Tag" keys
     * must match those read in onCreate.
     */
    public static void launch(Context context, int pagetype, String tag){
        Bundle data= new Bundle();
        data.putInt("PageIndex", pagetype);
        data.putString("Tag", tag);
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_activity);
        Bundle bundle = getIntent().getExtras();
        mPageIndex = initIndex(bundle.getInt("PageIndex"));
        mTag = bundle.getString("Tag");
        // A missing tag falls back to a fixed title so the title view and keyword pages always get
        // a non-null keyword.
        if (mTag == null) {
            mTag = "Test Title";
        }
        initView();
    }

    /**
     * Maps the one-based launch value to a page position, e.g. 3 becomes 2, the screen-locker
     * page; any value outside 1 to 4 falls back to the first page.
     */
    private int initIndex(int index) {
        switch (index ) {
            case 1 :
                return 0 ;
            case 2 :
                return 1 ;
            case 3 :
                return 2 ;
            case 4 :
                return 3 ;
        }
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MPlayerManager.stopPlayer();
    }

    private void initView() {
        //最外层布局
        mRoot = (ResizeRelativeLayout) findViewById(R.id.root_layout);
        // Registers for openInput and closeInput so mKeyboardShow follows the soft keyboard.
        mRoot.setOnInputListener(this);

        ///加载布局
        findViewById(R.id.tag_load_view).setVisibility(View.GONE);

        //topbar
        mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
        mSearchBar =(RelativeLayout) findViewById(R.id.search_bar);

        mTopBar.setVisibility(View.VISIBLE);
        mSearchBar.setVisibility(View.GONE);

        //返回键
        mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(this);
        //标题
        mTitle= (TextView) findViewById(R.id.title);
        mTitle.setText(mTag);
        mTitle.setOnClickListener(this);
        //搜索框
        mEditText = (EditText) findViewById(R.id.edit);
        searchBtn  = findViewById(R.id.search);
        searchBtn.setOnClickListener(this);
        //导航栏标签
        mNavBar = (NavBar) findViewById(R.id.nav_bar);

        //设置标签
        final List<PageWithTabFactory> factoryList = new ArrayList<PageWithTabFactory>();
        // Page order here defines the position of each page and must match mNavIndex and the
        // initIndex mapping.
        factoryList.add(getPageWithTabFactory(WpBean.getMetaInfo(), mTag));
        factoryList.add(getPageWithTabFactory(LwBean.getMetaInfo(), mTag));
        factoryList.add(getPageWithTabFactory(SlBean.getMetaInfo(), mTag));
        factoryList.add(getPageWithTabFactory(RtBean.getMetaInfo(), mTag));

        mNavIndex = new String[] {WpBean.getMetaInfo().module,LwBean.getMetaInfo().module,SlBean.getMetaInfo().module, RtBean.getMetaInfo().module};
        //初始化标签
        mNavBar.initSecondNavView(factoryList);
        // The tab is selected before the listener is attached, so this initial selection does not
        // pass through onTabSelected.
        mNavBar.setCurrentTab(mPageIndex);
        mNavBar.setOnTabChangeListener(this);
        //初始化ViewPager
        mPager = (NavViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(1);
        mAdapter = new NavPagerAdapter(this, factoryList);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mPageIndex);
        mAdapter.notifyDataSetChanged();

        // Marks the opening page as already notified so the first idle settle on it does not
        // notify again, then notifies it once directly.
        mOldIndex = mPageIndex;
        notifyCurrentPageScrollIDLE(mPageIndex);

    }

    /**
     * Builds a keyword page factory whose keyword is always the captured tag, so each of the four
     * pages queries the same topic.
     */
    private PageWithTabFactory getPageWithTabFactory(ItemMetaInfo metaInfo, final String tag) {
        return KeywordPage.getFactory(metaInfo, null, 30, new KeywordPage.KeywordListener() {

            @Override
            public String getKeyword() {
                return tag;
            }

        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.search:
                // The keyword is trimmed, so input of only spaces counts as empty and shows the
                // warning toast.
                String keyword = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    KeywordActivity.launch(this, keyword);
                    SearchHistoryManager.addHistoryData(this, keyword);
                    closeKeyboard();
                }
                break;

            case R.id.title:
                // Tapping the title acts like back: it first dismisses an open keyboard and only
                // finishes when none is shown.
                if (mKeyboardShow){
                    closeKeyboard();
                }else{
                    finish();
                }
                break;

            case R.id.back:
            case R.id.back_layout:
                if (mKeyboardShow){
                    closeKeyboard();
                }else{
                    finish();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        LogUtil.d(this, "onPageScrolled", "index=" + position + ", offset=" + positionOffset
                + ", offsetPixels=" + positionOffsetPixels);
    }

    /**
     * The adapter can return null for a page that is not available, so the call is skipped in that
     * case.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = "+index);
        INavPage curPage = mAdapter.getPage(index);
        if (null != curPage) {
            curPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state){
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state);
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = mPager.getCurrentItem();
            // mOldIndex holds the page last notified, starting with the opening page. Settles
            // notify only when they land on a different page than the last one notified.
            if (mOldIndex != index) {
                mOldIndex = index;
                notifyCurrentPageScrollIDLE(index);
            }
        }
    }

    @Override
    public void onPageSelected(int position){
        LogUtil.i(this, "onPageSelected", "index=" + position);
        // When the change came from a tab tap, onTabSelected has already switched out the old page
        // and updated mPageIndex, so oldIndex is taken from the page it recorded as left.
        int oldIndex = mTabFromIndex >= 0 ? mTabFromIndex : mPageIndex;
        mTabFromIndex = -1;
        // On a tab tap mPageIndex already equals position, so this block runs only for swipes,
        // where the old page is switched out here instead of in onTabSelected.
        if (mPageIndex != position){
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if(oldPage != null){
                oldPage.onSwitchOut(position);
            }
            mPageIndex = position;
        }
        mNavBar.setCurrentTab(position);
        INavPage newPage = mAdapter.getPage(position);
        if(newPage != null){
            newPage.onSwitchIn(oldIndex);
        }
        // Reports the page view as module name, activity name and tag, e.g. position 0 sends the
        // wallpaper module, "TagActivity" and the tag.
        AnalysisUtil.eventPage(this, getSubURLs(position));
    }

    private String[] getSubURLs (int position) {
        return new String[] {mNavIndex[position], TAG, mTag};
    }

    @Override
    public void onTabSelected(int index){
        LogUtil.i(this, "onTabSelected", "index=" + index);
        // Reselecting the current tab does nothing here; double taps are handled by
        // onTabDoubleTap.
        if (mPageIndex != index){
            INavPage oldPage = mAdapter.getPage(mPageIndex);
            if (null != oldPage) {
                oldPage.onSwitchOut(index);
            }
            mTabFromIndex = mPageIndex;
            mPageIndex = index;
            // ViewPager dispatches onPageSelected during this call when the item changes, so
            // mTabFromIndex is only set for that callback and is reset right after.
            mPager.setCurrentItem(index, true);
            mTabFromIndex = -1;
        }
    }

    @Override
    public void onTabDoubleTap() {
        // Scrolls the currently shown page back to its top.
        INavPage oldPage = mAdapter.getPage(mPageIndex);
        if (null != oldPage) {
            oldPage.onScrollTop();
        }
    }

    private void closeKeyboard(){
        // Hides the keyboard using the search box window token; mKeyboardShow is updated later
        // through closeInput when the layout resizes.
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public void openInput() {
        mKeyboardShow = true;
    }

    @Override
    public void closeInput() {
        mKeyboardShow = false;
    }
}
