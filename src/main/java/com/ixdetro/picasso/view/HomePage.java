/*
 * A scrolling home tab that fetches a list of units from the "homepage" URL and rebuilds its
 * vertical LinearLayout from them: a banner pager, a fixed nav unit at position 0, then each
 * returned unit. The same response also fills the banner adapter and an alert notice in
 * parseResponse. Navigation callbacks drive the flow: onAttachPager and onSwitchIn start requests,
 * and onScrollIDLE shows results. mIsScrollIdle decides whether a response is drawn at once or
 * parked in mRequestDatas until the pager settles. A runnable polls the scroll position after each
 * fling to report when scrolling stops.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.AlertBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.GreenhornBean;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.NetworkAnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.nav.StaticDatasUtil;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页
 *
 */
public class HomePage extends ScrollView implements INavPage, AnalysisNameInterface, MainFragment.onBackHomePageListener, IRefreshPage {

    /**
     * Used as the log tag, the banner pager's view tag and the single name returned by getURLs.
     */
    public static final String TAG = HomePage.class.getSimpleName();


    /** Activity */
    private HomeActivity mActivity;
    /** LayoutInflater */
    private LayoutInflater mInflater;
    /** Factory */
    private static PageWithTabFactory sFactory = null;
    /** 页面索引 */
    private int mPageIndex;

    /** 单元列表 */
    private LinearLayout mUnitList;
    /** LoadingView */
    private View mLoadingView;
    /** 广告数据源 */
    private ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
    /** 广告的adapter */
    private BannerPagerAdapter mBannerAdapter;
    /**
     * Parsed from the raw response in parseResponse and read by resetView to decide whether to
     * show the warning notice popup.
     */
    private AlertBean mAlertBean;
    /**
     * The wallpaper that originally sat at the ad slot, kept the first time an ad replaces it so
     * it can be put back when no ad is available.
     */
    private WpBean mBackUpBean;
    /** 广告的viewPager */
    private BannerViewPage mBannerPager;

    /** 是否获得fling速度标志位 */
    private boolean flingStarted = false;

    /** 页面是否空闲 */
    private boolean mIsScrollIdle = true;
    /** 请求数据源 */
    private List<UnitBean> mRequestDatas = null;
    /** 判断请求数据的标志位 */
    private boolean mRequesting = false;
    /** 单元集 */
    private List<UnitBean> mUnits = new ArrayList<UnitBean>();

    //////本地监测是否是上下滑动 (非快速)
    private MyOnScrollListener myOnScrollListener;
    /**
     * Scroll Y seen on the previous check; mScrollChecker compares it with the current value to
     * tell whether a fling has come to rest.
     */
    private int mPreviousPosition;
    /**
     * Polling interval in milliseconds between scroll-position checks after a fling.
     */
    private static final int DELAY_MILLIS = 100;
    private Runnable mScrollChecker;
    /**
     * Set on the first ACTION_MOVE and cleared on UP, CANCEL or when a fling starts.
     */
    private boolean moveHasStarted = false;
    /**
     * 滑动类
     */
    public interface MyOnScrollListener {
        /**
         * Called from fling before the scroll checker is posted.
         */
        void onScrollStarted();
        /**
         * Called from mScrollChecker once two checks one interval apart see the same scroll Y.
         */
        void onScrollStopped();
    }

    /**
     * 构造函数
     * @param context  Activity
     * @param attrs Attributes
     */
    public HomePage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The constructor casts the context, so this view can only be inflated inside a
        // HomeActivity.
        mActivity = (HomeActivity) context;
        mInflater = LayoutInflater.from(context);

        // Touch slop is the distance a finger must move before onTouchMove starts tracking mLastY.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mActivity.setBackHomePageListener(this);

        mScrollChecker = new Runnable() {
            public void run() {
                //判断当前滑动状态，未滑动则可添加网络请求
                if (mPreviousPosition - HomePage.this.getScrollY() == 0) {
                    // has stopped
                    myOnScrollListener.onScrollStopped();
                    removeCallbacks(mScrollChecker);
                } else {
                    mPreviousPosition = HomePage.this.getScrollY();
                    postDelayed(mScrollChecker, DELAY_MILLIS);
                }
            }
        };


        //监控滑动监听事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                        moveHasStarted = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //标记已经开始滑动
                        if (!moveHasStarted) {
                            moveHasStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        moveHasStarted = false;
                        break;
                }

                // Returning false leaves the event to the ScrollView, so this listener only
                // observes movement and never blocks scrolling.
                return false;
            }
        });


        // Installed in the constructor, so myOnScrollListener is non-null by the time fling or
        // mScrollChecker reads it.
        setOnScrollListener(new MyOnScrollListener() {

            @Override
            public void onScrollStarted() {
                flingStarted = true;
                moveHasStarted = false;
            }

            @Override
            public void onScrollStopped() {
                flingStarted = false;
            }

        });

    }

    /**
     * 获取newPage
     * @param context Context
     * @param bundle Bundle
     * @return HomePage
     */
    public static HomePage newPage(Context context, Bundle bundle) {
        // Inflates the layout whose root is this class; initView reads "PageIndex" from the
        // bundle, so the bundle must not be null.
        HomePage page = (HomePage) LayoutInflater.from(context).inflate(R.layout.home_page, null);
        if (page != null) {
            page.initView(bundle);
        }
        return page;
    }

    /**
     * 获取新的tab选项
     * @param context Context
     * @return 带有tab_name的 View
     */
    public static View newTab(Context context) {
        View tab = LayoutInflater.from(context).inflate(R.layout.main_nav_tab, null);

        ImageView tabIcon = (ImageView) tab.findViewById(R.id.tab_icon);
        // newTab builds the icon-and-label nav tab, whereas the factory below uses
        // createRecommendTab instead.
        tabIcon.setImageResource(R.drawable.selector_nav_home);

        TextView tabName = (TextView) tab.findViewById(R.id.tab_name);
        tabName.setText(R.string.home);
        tabName.setTextColor(context.getResources().getColorStateList(R.color.selector_home_tab_text));

        return tab;
    }

    /**
     * 创建“推荐”tab选项卡
     * @param context Context
     * @return tab_recommend view
     */
    public static View createRecommendTab(Context context) {
        View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);

        tab.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);

        TextView tabName = (TextView) tab.findViewById(R.id.tab_name);
        tabName.setText(R.string.recommend);
        tabName.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
        tabName.setPadding(0, 0, 0, DeviceUtil.dip2px(context, 3));
        tabName.setBackgroundResource(R.color.bg_head);

        return tab;
    }

    /**
     * new PageWithTabFactory
     * @return PageWithTabFactory
     */
    public static PageWithTabFactory getFactory() {
        // Lazily created once and shared by all callers because the field is static.
        if (sFactory == null) {
            sFactory = new PageWithTabFactory() {

                /**
                 * 获取page view
                 * @param context Context
                 * @param bundle Bundle
                 * @return View
                 */
                @Override
                public View createPage(Context context, Bundle bundle) {
                    return HomePage.newPage(context, bundle);
                }

                /**
                 * 获取tab view
                 * @param context Context
                 * @return View
                 */
                @Override
                public View createTab(Context context) {
                    return HomePage.createRecommendTab(context);
                }

            };
        }

        return sFactory;
    }

    /**
     * 初始化页面
     * @param bundle Bundle
     */
    private void initView(Bundle bundle) {
        // Master View
        mUnitList = (LinearLayout) findViewById(R.id.unit_list);

        // LoadingView
        if (mLoadingView == null) {
            // Created only on the first initView; its two buttons both reset it to Loading and
            // call requestUnits, which only sends a request when none is running and no units are
            // held.
            mLoadingView = LoadingViewManager.createLoadingView(mActivity);
            // Failed：点击重试
            mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Loading
                    LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                    // 请求数据
                    requestUnits();
                }

            });

            /*
             * NetworkDisconnection：点击查看网络
             * 有网络则重新请求，否则打开系统设置
             */
            mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a connection it retries at once; without one it opens system settings,
                    // and if that activity cannot start it shows a toast and logs the exception.
                    if (NetUtil.hasConnection(mActivity)) {
                        // Loading
                        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                        // 请求数据
                        requestUnits();
                    } else {
                        try {
                            mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } catch (Exception e) {
                            ToastUtil.showToast(mActivity, R.string.op_failed);
                            e.printStackTrace();
                            CrashlyticsUtil.logException(e);
                        }
                    }
                }

            });
        }

        // addLoadingView
        mUnitList.addView(mLoadingView);

        // PageIndex
        mPageIndex = bundle.getInt("PageIndex", -1);

        // 广告
        mBannerPager = (BannerViewPage) mInflater.inflate(R.layout.banner_viewpage, null);
        // The adapter shares mBanners with the pager, and the listener passes each new item count
        // to the pager so its count stays in step with the adapter.
        mBannerAdapter = new BannerPagerAdapter(mActivity, mBanners);
        mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {

            @Override
            public void dataChanged(int count) {
                mBannerPager.setCount(count);
            }
        });
        mBannerPager.setAdapter(mBannerAdapter);
        mBannerPager.setBanners(mBanners);
        mBannerPager.setTag(TAG);
        mUnitList.addView(mBannerPager);
    }

    // INavPage implementations

    /**
     * 绑定page
     * @param pager ViewPager
     */
    @Override
    public void onAttachPager(ViewPager pager) {
        // mPageIndex is -1 when the bundle had no "PageIndex", so it won't match a valid current
        // item and no request is sent here.
        int currentIndex = pager.getCurrentItem();
        LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex + ", currentIndex=" + currentIndex);

        // 如果当前是本页面，就请求数据
        if (currentIndex == mPageIndex) {
            requestUnits();
        }
    }

    /**
     * 导航页滑动停止时调用
     */
    @Override
    public void onScrollIDLE() {
        LogUtil.i(this, "onScrollIDLE");

        // Pager has settled: a parked response replaces mUnits and is drawn; otherwise any units
        // already held are redrawn.
        mIsScrollIdle = true;
        if (mRequestDatas != null) {
            // removeAll on the list itself empties it before the parked response is copied in.
            mUnits.removeAll(mUnits);
            mUnits.addAll(mRequestDatas);
            resetView(mUnits);
            mRequestDatas = null;
        } else {
            if (!mUnits.isEmpty()) {
                resetView(mUnits);
            }
        }
    }

    @Override
    public void onScrollTop() {
        LogUtil.i(this, "onScrollTop");
        smoothScrollTo(0, 0);
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);

        // Marked not idle so a response arriving during the page transition is parked instead of
        // drawn mid-swipe.
        mIsScrollIdle = false;
        // Requests only when nothing has been shown yet; a parked response still leaves mUnits
        // empty, so this can request again.
        if (mUnits.isEmpty()) {
            requestUnits();
        }
    }

    @Override
    public void onSwitchOut(int newIndex) {
        LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
        // Leaving the page pauses any playing audio and resets the last played ringtone item.
        mIsScrollIdle = false;

        // 暂停音频播放
        if (MPlayerManager.getPlayer().isPlaying()) {
            MPlayerManager.pausePlayer();
        }

        // 恢复默认
        RtItem.resetLastPlayRtItem();
    }

    // Methods

    /**
     * 添加单元
     * @param unit UnitBean
     * @param position 单元位置
     */
    private void addUnit(UnitBean unit, int position) {
        // 内容非空
        if (!unit.contents.isEmpty()) {
            // 对是否是广告的wp操作
            metaAdToHomePage(unit);


            // Units with no contents are skipped entirely; otherwise the meta info builds the view
            // and its holder, which fills the view for this position.
            unit.hasMore = true;
            // view
            View unitView = UnitBean.getMetaInfo().createHomeItemView(mInflater, position, unit);
            // viewholder, update
            UnitBean.getMetaInfo().createHomeItemViewHolder(unitView, position, unit).updateView(mActivity, position, unit);

            mUnitList.addView(unitView);
        }
    }


    /**
     * 对是否是广告的wp操作
     * @param unit UnitBean
     */
    private void metaAdToHomePage(UnitBean unit) {
        // Applies only to units whose contents are wallpapers.
        if (unit.contentMetaInfo == WpBean.getMetaInfo() && unit != null) {
            LogUtil.i(TAG, "addUnit content is wpbean ");


            int adPostion = AdUtil.getYdAdPosition();
            // Example: ad slot 3 with 4 contents passes (3 + 1 <= 4); with 3 contents the unit is
            // left as is.
            if (adPostion + 1 <= unit.contents.size()) {
                AdParseBean bean = AdManager.getHomeAd(getContext());
                // No ad or no image URL: the saved wallpaper, if any, goes back into the slot so
                // an earlier ad is not left in place.
                if (bean == null || TextUtils.isEmpty(bean.getContentImgURL())) {
                    LogUtil.i(TAG, "home ad is null or imageurl is null");
                    if (mBackUpBean != null) {
                        unit.contents.set(adPostion, mBackUpBean);
                    }
                }else {
                    LogUtil.i(TAG, "addUnit content is wpbean ");
                    if (mBackUpBean == null) {
                        mBackUpBean = (WpBean) unit.contents.get(adPostion);
                    }
                    // The ad image URL fills the id, image, thumbnail and wallpaper fields of a
                    // new WpBean marked as an ad, which replaces the slot; the exposure is
                    // reported after.
                    WpBean wb = new WpBean();
                    wb.id = bean.getContentImgURL();
                    wb.isAd = true;
                    wb.imageURL = bean.getContentImgURL();
                    wb.thumbURL = bean.getContentImgURL();

                    wb.wp = bean.getContentImgURL();
                    LogUtil.i(TAG, "main image = " + bean.getContentImgURL());
                    unit.contents.set(adPostion, wb);
                    //exposure
                    bean.onExposured(HomePage.this);
                }
            }
        }
    }

    // IRefreshPage implementations
    @Override
    public void refreshData() {
        // Emptying mUnits lets requestUnits pass its empty check; the loading view is shown again
        // in the Loading state while the request runs.
        mUnits.clear();
        mUnitList.removeAllViews();
        mUnitList.addView(mLoadingView);
        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
        requestUnits();
    }

    /**
     * 网络请求方法
     */
    private void requestUnits() {
        LogUtil.i(this, "requestUnits", "mRequesting=" + mRequesting + ", units=" + mUnits.size());

        // Guards against overlapping requests and against refetching once units are held.
        if (!mRequesting && mUnits.isEmpty()) {
            mRequesting = true;

            // http
            final String url = UrlUtil.getMainPageUrl("homepage");
            HttpClientSingleton.getInstance().get(mActivity, url, new JsonHttpResponseHandler<List<UnitBean>>() {

                /**
                 * 请求结束后的方法
                 */
                @Override
                public void onFinish() {
                    // mRequesting is cleared here rather than in onSuccess or onFailure so both
                    // outcomes allow a later request.
                    super.onFinish();
                    mRequesting = false;
                    NetworkAnalysisUtil.IS_FIRST_SERVICE_EXCEPTION = false;
                }


                /**
                 * 请求成功
                 * @param statusCode 返回码
                 * @param headers Header[]
                 * @param rawJsonData 原始数据
                 * @param response 解析后的数据
                 */
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonData, List<UnitBean> response) {
                    LogUtil.i(HomePage.this, "onSuccess", "response.size()=" + response.size());

                    //用户引导后添加
                    if (mIsScrollIdle && !mActivity.isGuideShow()) {
                        LogUtil.i("HomePage", "init homepage");
                        mUnits.removeAll(mUnits);
                        mUnits.addAll(response);
                        resetView(mUnits);

                    } else {
                        mRequestDatas = response;
                        if (mUnitList != null) {
                            mUnitList.removeAllViews();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, List<UnitBean> errorResponse) {
                    // Switches the loading view to Failed so its retry button appears.
                    throwable.printStackTrace();
                    // Failed
                    LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
                    try {
                        // The http analytics event is sent only when serviceNetworkExcetion
                        // returns false; any exception thrown while reporting is caught.
                        if (!NetworkAnalysisUtil.serviceNetworkExcetion(mActivity, url, statusCode, throwable.getClass().getName())) {
                            //进行埋点
                            AnalysisUtil.AnalysisHttpException(mActivity, "json_error", url, statusCode, throwable.getClass().getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                /**
                 * 解析请求回来的数据
                 * @return List<UnitBean>
                 * @throws Throwable
                 */
                @Override
                protected List<UnitBean> parseResponse(String rawJsonData) throws Throwable {
                    LogUtil.i("HomePage", "parseResponse -- ");
                    // Side effects of parsing: banners are replaced in the adapter and the alert
                    // is stored, so both are ready before onSuccess calls resetView.
                    mBannerAdapter.clearItems();
                    mBannerAdapter.addItems(BannerBean.getMetaInfo().getItemListFromJson(rawJsonData));
                    mAlertBean = AlertBean.getMetaInfo().getItemFromJson(rawJsonData);
                    // Units are read from the "res" part of the JSON, tagged "homepage".
                    return UnitBean.getMetaInfo().getItemListFromJson(rawJsonData, "res", "homepage");
                }

                /**
                 * 是否有缓存
                 * @return boolean
                 */
                @Override
                public boolean isCache() {
                    return true;
                }

            });
        }
    }

    /**
     * 为页面view重新赋值
     * @param units List<UnitBean>
     */
    private void resetView(List<UnitBean> units) {
        // Rebuilds from scratch: clear, then banner, nav unit at position 0, then units from
        // position 1.
        mUnitList.removeAllViews();

        // Runs before the loop because it may remove the upgrade unit from mUnits, which is the
        // same list the loop walks; removing during the loop would break the iteration.
        checkNewVersion();
        mUnitList.addView(mBannerPager);

        int position = 1;
        // nav
        addUnit(StaticDatasUtil.createNavResBean(), 0);

        // units
        for (UnitBean unit : units) {
            // Example: three units get positions 1, 2 and 3 after the nav unit at 0.
            addUnit(unit, position++);
        }
        /** 重要公告 */
        String msg = null;
        if (mAlertBean != null) {
            msg = mAlertBean.msg;
        }
        // The notice shows only while the "show_warn_notice" preference is true (default true) and
        // the message is not blank; any open notice popup is closed before a new one opens.
        if (PrefUtil.getBoolean(mActivity, "show_warn_notice", true) && msg != null && !TextUtils.isEmpty(msg.trim())) {
            //关闭
            PopupWindowManager.closeWarnNoticePopwindow(mActivity.noticePopWindow);
            //打开
            mActivity.noticePopWindow = PopupWindowManager.showWarnNoticePopwindow(mActivity, this, msg);

        }
    }

    // 检查新手包
    private boolean checkGreenhorn() {
        // True unless the user has cancelled the greenhorn pack through its preference key.
        return !PrefUtil.getBoolean(getContext(), GreenhornBean.CANCEL_GREENHORN_KEY, false);
    }

    //runtime add GreenhornBean
    private boolean addGreenhornBean() {
        boolean greenhornResult = checkGreenhorn();
        boolean readyHaveGreenhornBean = false;
        if (mUnits.size() > 0) {
            UnitBean unitBean = mUnits.get(0);
            // The greenhorn unit is recognised by type -1 at the head of the list.
            if (unitBean.type == -1) {//已经显示了，-1表示新手包
                readyHaveGreenhornBean = true;
            }
        }


        // Removes a shown greenhorn unit when it is cancelled, and inserts one at index 0 holding
        // a single GreenhornBean when it should show but is absent.
        if (!greenhornResult) {//不显示
            if (readyHaveGreenhornBean) {
                mUnits.remove(0);
            }
        } else {//显示
            if (readyHaveGreenhornBean) {

            } else {
                GreenhornBean bean = new GreenhornBean();
                UnitBean unitBean = new UnitBean();
                unitBean.hasMore = false;
                unitBean.title = "";
                unitBean.type = -1;
                unitBean.contentMetaInfo = GreenhornBean.getMetaInfo();
                unitBean.contents.add(bean);
                mUnits.add(0, unitBean);
            }
        }
        return greenhornResult;
    }


    private void addNewFeatureBean() {

    }

    private void forceUpdateClient(final UpgradeBean bean) {
        // The positive button is labelled cancel and dismisses; the negative button is labelled
        // update now and starts the APK download task for bean.url.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
        builder.setTitle(bean.title);
        builder.setMessage(bean.forceNotice);
        builder.setCancelable(true);
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ApkDownloadDialogNoticeTask(mActivity, bean.url, true, false, false, null).execute();
            }
        });
        builder.show();
    }

    private boolean checkNewVersion() {

        // Looks for the first unit of type 14 and reads its first content as an UpgradeBean.
        UnitBean upgradeUnitBean = null;
        if (mUnits.size() > 0) {
            for (UnitBean unitBean : mUnits) {
                if (unitBean.type == 14) {
                    upgradeUnitBean = unitBean;
                    break;
                }
            }

            if (upgradeUnitBean != null) {
                if (upgradeUnitBean.contents.size() > 0) {
                    final UpgradeBean bean = ((UpgradeBean) (upgradeUnitBean.contents.get(0)));
                    // A force dialog appears only when the server code is newer and the installed
                    // version code is listed in forceVersions; every path that finds a type-14
                    // unit then removes it from mUnits, so it is never drawn as a unit.
                    if (bean.code > CtxUtil.getVersionCode(mActivity)) {
                        boolean isForce = false;


                        for (int code : bean.forceVersions) {
                            if (CtxUtil.getVersionCode(mActivity) == code) {
                                //show force
                                forceUpdateClient(bean);
                                isForce = true;
                                mUnits.remove(upgradeUnitBean);
                                upgradeUnitBean = null;
                                break;
                            }
                        }

                        if (!isForce) {
                            mUnits.remove(upgradeUnitBean);
                            upgradeUnitBean = null;
                        }
                    } else {
                        mUnits.remove(upgradeUnitBean);
                        upgradeUnitBean = null;
                    }
                } else {
                    mUnits.remove(upgradeUnitBean);
                    upgradeUnitBean = null;
                }
            }
        }

        if (upgradeUnitBean != null) {
            // Keeps the upgrade unit only when more than one day (86400000 ms) has passed since
            // the time stored under CANCEL_UPGRADE_KEY; with no stored time the default 0 passes.
            boolean result = ((System.currentTimeMillis() - PrefUtil.getLong(getContext(), UpgradeBean.CANCEL_UPGRADE_KEY, 0)) > 86400000L) ? true : false;
            if (!result) {
                mUnits.remove(upgradeUnitBean);
                upgradeUnitBean = null;
            }
        }

        return mUnits.contains(upgradeUnitBean);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops audio when the page leaves the window so playback does not outlive it.
        MPlayerManager.stopPlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public String[] getURLs() {
        // The tag is the only analysis name this page reports.
        return new String[]{TAG};
    }

    @Override
    public void onBack() {
        LogUtil.e(this, "onBack", "requestLayout");
        // Called when returning to the home page to force a fresh layout pass.
        requestLayout();
    }

    private int mTouchSlop;
    private int mDownY;
    private int mLastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Intercepted in dispatchTouchEvent because a child may consume ACTION_DOWN before it
        // reaches onTouchEvent, and the down position must always be recorded.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void onTouchMove(MotionEvent ev) {
        float y = ev.getRawY();
        float diff = y - mDownY;
        // Example: slop 8, down at Y 500, move to 510 gives diff 10 > 8, so mLastY becomes 510;
        // moves within 8 pixels leave it unchanged.
        if (Math.abs(diff) > mTouchSlop) {
            float delta = mLastY != Integer.MIN_VALUE ? mLastY - y : (diff > 0 ? mTouchSlop : -mTouchSlop) - diff;
            mLastY = (int) y;
        }
    }

    private void onTouchDown(MotionEvent ev) {
        mDownY = (int) ev.getRawY();
        // Integer.MIN_VALUE marks that no move past the slop has been tracked since this touch
        // began.
        mLastY = Integer.MIN_VALUE;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // Each fling marks scrolling as started and starts polling; mScrollChecker repeats every
        // DELAY_MILLIS until the position stops changing.
        if (myOnScrollListener != null) {
            myOnScrollListener.onScrollStarted();
            post(mScrollChecker);
        }
    }

    public void setOnScrollListener(MyOnScrollListener myOnScrollListener) {
        this.myOnScrollListener = myOnScrollListener;
    }
}
