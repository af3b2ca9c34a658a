/*
 * Fragment that renders one item's detail inside DetailActivity's pager. It builds a list whose
 * header views stack the item header, an optional ad spacer and ad, a loading placeholder, a block
 * of relevant albums and subjects, and a comment ad, with a grid of related items below them.
 * onCreate must run before onCreateView, because initUI reads mItem and mMetaInfo. Comment data is
 * posted for when this page is the one first opened, or when the pager settles on it;
 * isLoadingComment stops requests from overlapping and mCommentSkip pages through results 30 at a
 * time. Comment writing, replies, upvotes and title sending all go through a shared input overlay
 * and the singleton HTTP client. Visibility changes are passed to weakly held LifeCycleListeners
 * and release avatar loads that were held back.
 */
package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.DetailAdapter;
import com.ixdetro.picasso.model.adapter.common.DetailListAdapter;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.SendTitleResponseBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralFragment;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwDetailHeader;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlDetailHeader;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.wallpaper.WpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.lovebizhi.wallpaper.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * T is the concrete item bean type. The page registers as a pager-idle listener, receives size
 * changes from the comment input layout, and handles clicks from the header's inner menu view.
 */
public class DetailPage<T extends ItemBean> extends GeneralFragment implements ResizeRelativeLayout.InputChangedListener, DetailActivity.ViewPagerScrollIDLEListener, DetailHeaderInnerView.OnItemClickListener {
    /**
     * Argument key for the Serializable item; onCreate casts whatever is stored there to T without
     * checking its type.
     */
    public static final String ITEM = "Item";
    private static final String tag = DetailPage.class.getSimpleName();
    /**
     * Upper bound on the trimmed comment length, enforced on submit; showInputNum is called with
     * the literal 70, the same value.
     */
    private final int MaxInputSize = 70;
    private Button addCommentCommit;
    private EditText addCommentMsg;
    /**
     * While this is true, loadComment's success handler sets the list tag to "false" and returns
     * before it reads the "more" flag or the hot comments.
     */
    private boolean closeComment = true;
    /**
     * Draft text restored when the editor reopens. addComment stores the submitted text, and it is
     * reset to "" only on a successful post, so after a failure the text comes back on the next
     * open.
     */
    private String commentInputValue;
    /**
     * Character count shown against the limit; afterTextChanged resyncs it to the real EditText
     * length after every edit.
     */
    private int currentInputSize;
    private DetailHeaderInnerView mDynamicOpView;
    private FavUpdateListener mFavUpdateListener;
    /**
     * True until the first successful comment load. While true, requests send first=1, and success
     * fills the related grid, the relevant block and the favourite state.
     */
    private boolean isFrist = true;
    /**
     * Set in the request's onStart and cleared in onFinish; loadComment does nothing while it is
     * set.
     */
    private boolean isLoadingComment;
    /**
     * Stops a second sendTitle post until the current one reaches onFinish.
     */
    private boolean isSending;
    private TextView inputCountTextView;
    private DetailActivity mActivity;
    private View mBottomBar;
    private CommentBean mCommentBean;
    private ResizeRelativeLayout mCommentInputLayout;
    /**
     * Offset sent as "skip". It grows by 30, the requested limit, after every successful load, the
     * first one included.
     */
    private int mCommentSkip;
    private AsyncHttpClient mClient;
    /**
     * Compared with mPosition: when they are equal this page was the one opened, so initUI loads
     * comments at once instead of waiting for scrollIDLE.
     */
    private int mInitPosition = -1;
    private View mHeaderView;
    private T mItem;
    private DetailListAdapter<T> mListAdapter;
    private ListView mListView;
    private View mLoadingView;
    private ItemMetaInfo<T> mMetaInfo;
    private DetailAdView mNativeAdView;
    private DetailRelevantLayout mRelevant;
    /**
     * Set in scrollIDLE and cleared in scroll.
     */
    private boolean mIsScrollIDLE = true;
    private InputCommentViewShowListener mShowCommentViewListener;
    /**
     * Weak references, so the page does not keep listeners alive; cleared references are skipped
     * during iteration but stay in the list.
     */
    private ArrayList<WeakReference<LifeCycleListener>> mLifeCycleListeners = new ArrayList<>();
    private int mPosition = -1;
    private View mRootLayout;
    /**
     * Built lazily on the first upvote and reused by every later upvote request from this page.
     */
    private RequestParams upCommentparams;
    /**
     * Allows one upvote request at a time: set before the post, reset in its onFinish.
     */
    private boolean mUpCommenting = false;
    /**
     * Avatar URLs whose loading waits until the page becomes visible. The weak keys let discarded
     * ImageViews drop out, and fristLoad drains the map.
     */
    private WeakHashMap<ImageView, String> preLoadUserAvatar = new WeakHashMap<>();
    /**
     * Failure toasts in loadComment appear only when this is true; a successful load resets it to
     * false.
     */
    private boolean reload;

    /**
     * Reads the item and pager positions from the arguments, registers for pager-idle callbacks
     * and logs a wallpaper analytics event. The arguments must hold ITEM, because metaInfo() is
     * called on it straight away.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.mActivity = (DetailActivity) getActivity();
        this.mItem = (T) getArguments().getSerializable(ITEM);
        this.mMetaInfo = this.mItem.metaInfo();
        this.mPosition = getArguments().getInt("position");
        this.mInitPosition = getArguments().getInt("initposition");
        // Pairs with removeScrollIDLEListener in onDestroyView; while registered, this page
        // receives scrollIDLE for every pager settle.
        DetailActivity.addScrollIDLEListener(this);
        LogUtil.i(tag, "add scrollidle listener = " + this);
        // The module name is compared case-insensitively with the horizontal and portrait
        // wallpaper modules; any other module logs no event here.
        if (this.mMetaInfo.module.equalsIgnoreCase(WpBean.getMetaInfo().module)) {
            UmengAnaUtil.horizontalWp(this.mActivity, "horizontal_wp_detail");
        } else if (this.mMetaInfo.module.equalsIgnoreCase(PortraitWpBean.getMetaInfo().module)) {
            UmengAnaUtil.portraitWp(this.mActivity, "portrait_wp_detail_fix");
        }
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the pager attaches the returned root
        // itself.
        this.mRootLayout = inflater.inflate(R.layout.detail_page, container, false);
        initUI(inflater, this.mRootLayout);
        return this.mRootLayout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setShowCommentViewListener(InputCommentViewShowListener showCommentViewListener) {
        this.mShowCommentViewListener = showCommentViewListener;
    }

    /**
     * Returns null for ad pages or when creating the placeholder throws. Errors are caught as well
     * as Exceptions, so a failed allocation is logged after System.gc and the page simply runs
     * without the placeholder.
     */
    private View initLoadingView() {
        if (isAd()) {
            return null;
        }
        View loadingView = null;
        try {
            loadingView = LoadingViewManager.createSimpleLoadingView(this.mActivity);
        } catch (Exception e) {
            System.gc();
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error e2) {
            System.gc();
            e2.printStackTrace();
            CrashlyticsUtil.logException(e2);
        }
        if (loadingView == null) {
            return null;
        }
        return loadingView;
    }

    /**
     * The order of the addHeaderView calls fixes the vertical order: item header, ad spacer and
     * ad, loading view, relevant block, then comment ad. All of them are added before setAdapter,
     * which older platform versions require for list headers.
     */
    private void initUI(LayoutInflater inflater, View root) {
        LogUtil.i(tag, "initUI " + this);
        this.mListView = (ListView) root.findViewById(R.id.detail_list);
        this.mDynamicOpView = (DetailHeaderInnerView) root.findViewById(R.id.detail_header_menu_inner_ll);
        // The meta info builds a bottom bar for its module. It may return null, in which case the
        // detail_bottom container stays empty.
        this.mBottomBar = this.mMetaInfo.createDetailBottomBar(this.mActivity, this.mItem, this.mActivity.getDownLoadFinishListener(), this);
        if (this.mBottomBar != null) {
            ((ViewGroup) root.findViewById(R.id.detail_bottom)).addView(this.mBottomBar);
        }
        if (isAd()) {
            // 8 is View.GONE: ad pages hide the whole bottom area, even if a bar was added.
            root.findViewById(R.id.detail_bottom).setVisibility(8);
        }
        View view = this.mMetaInfo.createDetailHeader(this.mActivity, this.mItem, this);
        this.mHeaderView = view;
        // Only a DetailHeaderView gets comment-click wiring and acts as the favourite listener;
        // with any other header mFavUpdateListener stays null and the favourite flag from the
        // server is ignored.
        if (this.mHeaderView instanceof DetailHeaderView) {
            ((DetailHeaderView) this.mHeaderView).setOnClickMenuListener(new DetailHeaderView.OnClickMenuListener() {
                public void onCommentClick(View v) {
                    DetailPage.this.openEditComment(true);
                }
            });
            this.mFavUpdateListener = (DetailHeaderView) this.mHeaderView;
            this.mDynamicOpView.setOnItemClickListener(this);
        }
        // A tap on the live-wallpaper header previews through the bottom bar, but only when that
        // bar is the live-wallpaper type.
        if (this.mHeaderView != null && (this.mHeaderView instanceof LwDetailHeader)) {
            ((LwDetailHeader) this.mHeaderView).setLwHeaderClickListener(new LwDetailHeader.OnLwHeaderClickListener() {
                public void onLwHeaderClick(View view) {
                    if (DetailPage.this.mBottomBar != null && (DetailPage.this.mBottomBar instanceof LwDetailBottomBar)) {
                        ((LwDetailBottomBar) DetailPage.this.mBottomBar).previewLw();
                    }
                }
            });
        }
        // Live-wallpaper and screen-locker headers receive the current visibility. Wallpaper
        // headers send image taps to the bottom bar's preview and download taps to its download
        // with a null first argument and false.
        if (view instanceof LwDetailHeader) {
            ((LwDetailHeader) view).setUserVisible(getUserVisibleHint());
        } else if (view instanceof SlDetailHeader) {
            ((SlDetailHeader) view).setUserVisible(getUserVisibleHint());
        } else if (view instanceof WpDetailHeader) {
            ((WpDetailHeader) view).setOnClickImageListener(new WpDetailHeader.OnClickImageListener() {
                public void onClick(View v) {
                    if (DetailPage.this.mBottomBar instanceof WpDetailBottomBar) {
                        ((WpDetailBottomBar) DetailPage.this.mBottomBar).previewWallpaper(((WpDetailBottomBar) DetailPage.this.mBottomBar).getImageFilePath());
                    }
                }

                public void onDownload() {
                    if (DetailPage.this.mBottomBar instanceof WpDetailBottomBar) {
                        ((WpDetailBottomBar) DetailPage.this.mBottomBar).downloadImage(null, false);
                    }
                }
            });
        } else if (view instanceof PortraitWpDetailHeader) {
            ((PortraitWpDetailHeader) view).setOnClickImageListener(new PortraitWpDetailHeader.OnClickImageListener() {
                public void onClick(View v) {
                    if (DetailPage.this.mBottomBar instanceof PortraitWpDetailBottomBar) {
                        ((PortraitWpDetailBottomBar) DetailPage.this.mBottomBar).previewWallpaper(((PortraitWpDetailBottomBar) DetailPage.this.mBottomBar).getImageFilePath());
                    }
                }

                public void onDownload() {
                    if (DetailPage.this.mBottomBar instanceof PortraitWpDetailBottomBar) {
                        ((PortraitWpDetailBottomBar) DetailPage.this.mBottomBar).downloadImage(null, false);
                    }
                }
            });
        }
        // A download started from a wallpaper bottom bar calls favContent(false) on the matching
        // header type; mismatched pairs do nothing.
        if (this.mBottomBar instanceof WpDetailBottomBar) {
            ((WpDetailBottomBar) this.mBottomBar).setDownloadClickListener(new WpDetailBottomBar.OnDownloadClickListener() {
                public void onDownload(View v) {
                    if (DetailPage.this.mHeaderView != null && (DetailPage.this.mHeaderView instanceof WpDetailHeader)) {
                        ((WpDetailHeader) DetailPage.this.mHeaderView).favContent(false);
                    }
                }
            });
        } else if (this.mBottomBar instanceof PortraitWpDetailBottomBar) {
            ((PortraitWpDetailBottomBar) this.mBottomBar).setDownloadClickListener(new PortraitWpDetailBottomBar.OnDownloadClickListener() {
                public void onDownload(View v) {
                    if (DetailPage.this.mHeaderView != null && (DetailPage.this.mHeaderView instanceof PortraitWpDetailHeader)) {
                        ((PortraitWpDetailHeader) DetailPage.this.mHeaderView).favContent(false);
                    }
                }
            });
        }
        if (view != null) {
            this.mListView.addHeaderView(view);
        }
        // The native ad is built only when ads are enabled globally and this page is not itself an
        // ad item.
        if (Const.PARAMS.HAS_AD && !isAd()) {
            initNativeAdView();
        }
        // The placeholder is created once. Its progress view is set to 4, View.INVISIBLE, which
        // hides the spinner but keeps its space.
        if (this.mLoadingView == null) {
            this.mLoadingView = initLoadingView();
            if (!(this.mLoadingView == null || this.mLoadingView.findViewById(R.id.loading_progress) == null)) {
                this.mLoadingView.findViewById(R.id.loading_progress).setVisibility(4);
            }
        }
        if (this.mLoadingView != null) {
            this.mListView.addHeaderView(this.mLoadingView);
        }
        // Inflated with no parent; the "more" button takes the module's detail button background.
        this.mRelevant = (DetailRelevantLayout) inflater.inflate(R.layout.detail_relevant, null);
        this.mRelevant.findViewById(R.id.dr_more).setBackgroundResource(this.mMetaInfo.detailBtnBgResId);
        if (this.mRelevant != null) {
            this.mListView.addHeaderView(this.mRelevant);
        }
        // Added after the relevant block, so the comment ad is the last header above the grid.
        addCommentAd();
        // The cover overlay holds the comment editor; tapping the overlay itself closes editing,
        // which saves the draft and hides the keyboard.
        this.mCommentInputLayout = (ResizeRelativeLayout) root.findViewById(R.id.detail_cover);
        this.mCommentInputLayout.setOnInputListener(this);
        this.mCommentInputLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DetailPage.this.openEditComment(false);
            }
        });
        // Grid layout parameters (columns, aspect ratio, margin, padding) all come from the item's
        // meta info.
        this.mListAdapter = new DetailListAdapter(getContext(), this.mMetaInfo);
        this.mListAdapter.setNumColumns(this.mMetaInfo.columns);
        this.mListAdapter.setAspectRatio(this.mMetaInfo.aspectRatio);
        this.mListAdapter.setMargin(this.mMetaInfo.margin);
        this.mListAdapter.setPadding(this.mMetaInfo.padding);
        // Copies the current items, strips entries that cleanOtherDatas removes for this meta
        // info, and offsets the index by countOffsetOther. For example, a click at position 5 with
        // one such entry ahead of it opens index 4 of the cleaned list.
        this.mListAdapter.setOnGridClickListener(new BaseGridListViewAdapter.GridItemClickListener() {
            public void onGridItemClicked(View v, int position, long itemId) {
                ArrayList<ItemBean> beans = new ArrayList(DetailPage.this.mListAdapter.getItems());
                DatasUtil.cleanOtherDatas(beans, DetailPage.this.mMetaInfo);
                DetailActivity.launchForDetailPage(v.getContext(), null, beans, position - DatasUtil.countOffsetOther(DetailPage.this.mListAdapter.getItems(), DetailPage.this.mMetaInfo, position));
            }
        });
        this.mListView.setAdapter(this.mListAdapter);
        this.inputCountTextView = (TextView) this.mCommentInputLayout.findViewById(R.id.input_num);
        this.addCommentMsg = (EditText) this.mCommentInputLayout.findViewById(R.id.bp_ac_msg);
        initCommentEditListener();
        // Only the page opened first loads comments and records the ad show here; the other pages
        // wait for scrollIDLE or a visibility change.
        if (this.mPosition == this.mInitPosition) {
            loadComment();
            showAd(getUserVisibleHint());
        }
        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Counts an ad exposure while scrolling. The condition is that the ad view's top on
            // screen lies strictly between 0 and the display height, the ad is not yet marked
            // shown, and the page is visible.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (DetailPage.this.mNativeAdView != null) {
                    int[] adPostion = new int[2];
                    DetailPage.this.mNativeAdView.getLocationOnScreen(adPostion);
                    LogUtil.i(DetailPage.tag, "is visible = " + DetailPage.this.getUserVisibleHint());
                    // For example, on a 1920 px display a top at 1000 passes; a top at 0 or above
                    // the screen, or at 1920 or below it, does not.
                    if (adPostion[1] > 0 && adPostion[1] < DeviceUtil.getRealDisplayH(DetailPage.this.mActivity) && !DetailPage.this.mNativeAdView.isShow() && DetailPage.this.getUserVisibleHint()) {
                        DetailPage.this.mNativeAdView.onExposured();
                        LogUtil.i("AdParseBean", "mNativeAdView.isShow() = " + DetailPage.this.mNativeAdView.isShow() + " adview = " + DetailPage.this.mNativeAdView);
                    }
                }
            }
        });
    }

    /**
     * Adds one comment ad as a list header when AdManager returns one. The show is recorded when
     * the header is added, not when it scrolls into view.
     */
    private void addCommentAd() {
        final AdCommentBean adCommentBean = AdManager.getCommentAd(this.mActivity);
        if (adCommentBean != null) {
            View convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.detail_comment_ad_item, null, false);
            if (convertView != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The click is recorded before the ad's URL opens in WebActivity.
                        AdManager.clickCommentAd(adCommentBean);
                        WebActivity.launch(DetailPage.this.mActivity, adCommentBean.url);
                    }
                });
                GlideUtil.loadImage(this.mActivity, adCommentBean.imageUrl, (ImageView) convertView.findViewById(R.id.image_iv));
                TextView descTv = (TextView) convertView.findViewById(R.id.desc_tv);
                ((TextView) convertView.findViewById(R.id.title_tv)).setText("\u65b0\u95fb\u8d44\u8baf");
                descTv.setText(adCommentBean.title);
                AdManager.showCommentAd(adCommentBean);
                this.mListView.addHeaderView(convertView);
            }
        }
    }

    /**
     * Sends inner menu clicks through the header's own op-view listener, so both entry points
     * share one comment-click path.
     */
    public void onItemClick(View view) {
        LogUtil.i(tag, "onItemClick mHeaderView = " + this.mHeaderView);
        if (this.mHeaderView instanceof DetailHeaderView) {
            ((DetailHeaderView) this.mHeaderView).getDetailHeaderOpView().getOnItemClickListener().onCommentClick(view);
        }
    }

    /**
     * Sends a title to another user. It requires a logged-in sender id, refuses a receiver whose
     * id equals the sender's (ignoring case), and allows only one post at a time through
     * isSending.
     */
    private void sendTitle(TitleBean title, UserBean userBean) {
        String senderId = UserUtil.getInstance().getUid();
        if (TextUtils.isEmpty(senderId)) {
            this.isSending = false;
            ToastUtil.showToast(this.mActivity, R.string.sending_failed);
            return;
        }
        String receiverId = userBean.id;
        if (senderId.equalsIgnoreCase(receiverId)) {
            this.isSending = false;
            ToastUtil.showToast(this.mActivity, R.string.cannot_send_self);
        } else if (this.isSending) {
            // The same "sending" toast appears whether a post is already running or a new one
            // starts.
            ToastUtil.showToast(getActivity(), R.string.sending_title);
        } else {
            this.isSending = true;
            ToastUtil.showToast(getActivity(), R.string.sending_title);
            RequestParams params = new RequestParams();
            params.put("uid", senderId);
            params.put("receive_uid", receiverId);
            params.put("tid", title.id);
            getHttpClient().post(this.mActivity, UrlUtil.getSendTitleURL(), params, new JsonHttpResponseHandler<SendTitleResponseBean>() {
                public void onFinish() {
                    super.onFinish();
                    DetailPage.this.isSending = false;
                }

                public void onSuccess(int statusCode, Header[] headers, String rawResponse, SendTitleResponseBean responseBean) {
                    CharSequence msg = responseBean.msg;
                    // Medals are recorded in UserUtil, and the toast appends a fixed phrase
                    // followed by each medal name with a space before it. For example, msg "ok"
                    // with medals A and B shows "ok" plus that phrase, then " A B".
                    if (responseBean.medalBeans != null && responseBean.medalBeans.size() > 0) {
                        UserUtil.addMedal(responseBean.medalBeans);
                        msg = msg + ", \u4f60\u83b7\u5f97\u52cb\u7ae0";
                        for (MedalBean medalBean : responseBean.medalBeans) {
                            msg = msg + " " + medalBean.name;
                        }
                    }
                    ToastUtil.showToast(DetailPage.this.mActivity, msg);
                    responseBean.own.booleanValue();
                }

                public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, SendTitleResponseBean errorResponse) {
                    ToastUtil.showToast(DetailPage.this.mActivity, R.string.sending_failed);
                }

                // A JSON code of 1 throws, so that reply goes to onFailure and the generic failure
                // toast; any other code is read into a SendTitleResponseBean.
                protected SendTitleResponseBean parseResponse(String responseBody) throws Throwable {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.optInt("code") == 1) {
                        throw new Exception();
                    }
                    SendTitleResponseBean sendTitleResponseBean = new SendTitleResponseBean();
                    sendTitleResponseBean.readJson(jsonObject);
                    return sendTitleResponseBean;
                }
            });
        }
    }

    /**
     * Every registered page receives this call when the pager settles, and only the page whose
     * mPosition matches acts. Each settle calls loadComment again, so with the advanced
     * mCommentSkip it asks for the next 30.
     */
    public void scrollIDLE(int position) {
        LogUtil.i(tag, "scrollIDLE uservisiblehint = " + getUserVisibleHint() + " position detailPage =  " + position + " this position = " + this.mPosition + " mInitPosition:" + this.mInitPosition);
        if (position == this.mPosition) {
            LogUtil.i(tag, "scrollIDLE here need do something positon is " + position);
            // Only a visible live-wallpaper or screen-locker header refreshes its data; comments
            // load whether or not the page is visible.
            if (getUserVisibleHint()) {
                if (this.mHeaderView instanceof LwDetailHeader) {
                    ((LwDetailHeader) this.mHeaderView).updateData();
                } else if (this.mHeaderView instanceof SlDetailHeader) {
                    ((SlDetailHeader) this.mHeaderView).updateData();
                }
            }
            loadComment();
            this.mIsScrollIDLE = true;
        }
    }

    /**
     * Called while the pager moves: animated headers stop and the idle flag clears.
     */
    public void scroll() {
        LogUtil.i(tag, "scroll uservisiblehint = " + getUserVisibleHint() + " " + this);
        if (this.mHeaderView instanceof LwDetailHeader) {
            ((LwDetailHeader) this.mHeaderView).stop();
        } else if (this.mHeaderView instanceof SlDetailHeader) {
            ((SlDetailHeader) this.mHeaderView).stop();
        }
        this.mIsScrollIDLE = false;
    }

    public void loadComment() {
        // Ad pages never load comments, and a call made while a request is running is dropped, not
        // queued.
        if (!isAd() && !this.isLoadingComment) {
            LogUtil.i(tag, "loadComment " + this);
            RequestParams params = new RequestParams();
            if (this.isFrist) {
                params.put("first", "1");
            }
            params.put("uid", UserUtil.getInstance().getUid());
            // The limit of 30 matches the increment added to mCommentSkip on success.
            params.put("limit", "30");
            params.put("skip", "" + this.mCommentSkip);
            String commentURL = UrlUtil.getCommentUrl(this.mMetaInfo.module, this.mMetaInfo.module, ((ItemBean) this.mItem).id);
            params.printHead();
            LogUtil.i("DetailPage", "commentURL = " + commentURL);
            // The handler opts into caching through isCache; the response goes to the callbacks
            // below.
            getHttpClient().post(getMainActivity(), commentURL, params, new AsyncHttpResponseHandler() {
                public void onStart() {
                    super.onStart();
                    DetailPage.this.isLoadingComment = true;
                }

                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    LogUtil.i("DetailPage", "commentURL onFailure ");
                    if (DetailPage.this.reload) {
                        LogUtil.i("conection", "" + NetUtil.hasConnection(DetailPage.this.mActivity));
                        if (NetUtil.hasConnection(DetailPage.this.mActivity)) {
                            ToastUtil.showToast(DetailPage.this.mActivity, R.string.load_comment_fail_try);
                        } else {
                            ToastUtil.showToast(DetailPage.this.mActivity, R.string.notice_no_network);
                        }
                    }
                    // On failure the placeholder is removed either way, so no spinner row is left
                    // in the list; isLoadingComment is reset in onFinish.
                    DetailPage.this.mListView.removeHeaderView(DetailPage.this.mLoadingView);
                }

                public void onSuccess(String content) {
                    DetailPage.this.reload = false;
                    if (DetailPage.this.mLoadingView != null) {
                        DetailPage.this.mListView.removeHeaderView(DetailPage.this.mLoadingView);
                    }
                    if (DetailPage.this.isFrist) {
                        List<T> beans = DetailPage.this.mMetaInfo.getItemListFromJson(content, "res", "images");
                        // With ads enabled, ad beans go into the related list before metaDatas
                        // runs and the items reach the adapter.
                        if (Const.PARAMS.HAS_AD) {
                            LogUtil.i(DetailPage.tag, "onSuccess mItems.size() = " + beans.size() + " columns = " + DetailPage.this.mMetaInfo.columns);
                            DatasUtil.insertAdGdtBeans(DetailPage.this.getContext(), DetailPage.this.mMetaInfo, (List) beans, "new", 0, AdManager.AdType.Ad360);
                        }
                        DatasUtil.metaDatas(DetailPage.this.mMetaInfo, (List) beans);
                        DetailPage.this.mListAdapter.addItems(beans);
                        DetailPage.this.mListAdapter.notifyDataSetChanged();
                        LogUtil.i(DetailPage.tag, "beans size = " + (beans != null ? Integer.valueOf(beans.size()) : " null"));
                        DetailPage.this.mRelevant.setItem(DetailPage.this.mItem.metaInfo(), AlbumBean.getMetaInfo().getItemListFromJson(content), SubjectBean.getMetaInfo().getItemListFromJson(content));
                        DetailPage.this.isFrist = false;
                        try {
                            // Favourite state is read from res.<module>.isfavor. A missing "res"
                            // throws inside the try and is only printed, which leaves the header's
                            // favourite state unchanged.
                            JSONObject model = new JSONObject(content).optJSONObject("res").optJSONObject(DetailPage.this.mItem.metaInfo().module);
                            if (DetailPage.this.mFavUpdateListener != null && model != null) {
                                DetailPage.this.mFavUpdateListener.updateFav(model.optBoolean("isfavor"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The offset advances even when the closeComment branch returns next.
                    DetailPage.this.mCommentSkip = DetailPage.this.mCommentSkip + 30;
                    if (DetailPage.this.closeComment) {
                        DetailPage.this.mListView.setTag("false");
                        return;
                    }
                    try {
                        // A "more" flag of false under res.meta marks the list tag "false". A
                        // missing res or meta object throws and is caught, which leaves the tag as
                        // it was.
                        if (!new JSONObject(content).optJSONObject("res").optJSONObject("meta").optBoolean("more")) {
                            DetailPage.this.mListView.setTag("false");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    ArrayList<CommentBean> hots = CommentBean.getMetaInfo().getItemListFromJson(content, "res", "hot");
                    CommentBean.getMetaInfo().getItemListFromJson(content);
                    // Any hot comment calls update(true). With none, update(false) runs only if
                    // the op view was never updated, so a page without hot comments never
                    // overwrites an earlier update.
                    boolean has = (hots == null || hots.size() <= 0) ? false : true;
                    if (has) {
                        DetailPage.this.mDynamicOpView.update(true);
                    } else if (!DetailPage.this.mDynamicOpView.isUpdated()) {
                        DetailPage.this.mDynamicOpView.update(false);
                    }
                    super.onSuccess(content);
                }

                public void onFinish() {
                    boolean wasScrollIdle = DetailPage.this.mIsScrollIDLE;
                    // Clearing the flag here lets the next scrollIDLE or reload start a new
                    // request.
                    DetailPage.this.isLoadingComment = false;
                    super.onFinish();
                }

                public boolean isCache() {
                    return true;
                }
            });
        }
    }

    /**
     * Loads at once when the page is visible; otherwise it stores the URL, and a later call for
     * the same ImageView replaces the stored one.
     */
    private void loadUserAvatar(ImageView imageView, String data) {
        if (getUserVisibleHint()) {
            GlideUtil.loadImage(this.mActivity, data, imageView);
        } else {
            this.preLoadUserAvatar.put(imageView, data);
        }
    }

    /**
     * Runs every time the page becomes visible: it loads the held-back avatars, empties the map,
     * then refreshes live-wallpaper or screen-locker bottom bar buttons.
     */
    private void fristLoad() {
        for (ImageView element : this.preLoadUserAvatar.keySet()) {
            GlideUtil.loadImage(this.mActivity, this.preLoadUserAvatar.get(element), element);
        }
        this.preLoadUserAvatar.clear();
        refreshBottomTool();
    }

    private void refreshBottomTool() {
        if (this.mBottomBar instanceof LwDetailBottomBar) {
            ((LwDetailBottomBar) this.mBottomBar).refreshBtn();
        } else if (this.mBottomBar instanceof SlDetailBottomBar) {
            ((SlDetailBottomBar) this.mBottomBar).refreshBtn();
        }
    }

    public void onDestroy() {
        LogUtil.i(tag, "onDestroy");
        this.preLoadUserAvatar.clear();
        super.onDestroy();
    }

    /**
     * Fetches the host again if the field is null; getActivity returns null while the fragment is
     * detached, so callers may still get null.
     */
    public DetailActivity getMainActivity() {
        if (this.mActivity == null) {
            this.mActivity = (DetailActivity) getActivity();
        }
        return this.mActivity;
    }

    /**
     * Caches the shared client on first use, so the loadComment and sendTitle posts go through one
     * instance.
     */
    public AsyncHttpClient getHttpClient() {
        if (this.mClient == null) {
            this.mClient = HttpClientSingleton.getInstance();
        }
        return this.mClient;
    }

    /**
     * The listener is notified only when both the layout and the listener exist; then the overlay
     * is made visible (0 is View.VISIBLE).
     */
    public void openInput() {
        if (!(this.mCommentInputLayout == null || this.mShowCommentViewListener == null)) {
            this.mShowCommentViewListener.showCommentView();
        }
        this.mCommentInputLayout.setVisibility(0);
    }

    /**
     * 4 is View.INVISIBLE; the listener is told before the overlay hides.
     */
    public void closeInput() {
        if (this.mShowCommentViewListener != null) {
            this.mShowCommentViewListener.closeCommentView();
        }
        this.mCommentInputLayout.setVisibility(4);
    }

    /**
     * The view is only checked for null; the keyboard hides through the page's own window token.
     */
    public void closeKeyboard(View view) {
        if (view != null) {
            openInputMethod(false);
        }
    }

    /**
     * Opening uses toggleSoftInputFromWindow, which toggles the keyboard whichever way it currently
     * is; closing hides it. Hide flag 2 is HIDE_NOT_ALWAYS. Focus moves to the comment box while
     * the input method is active.
     */
    private void openInputMethod(boolean open) {
        InputMethodManager imm = (InputMethodManager) this.mActivity.getSystemService("input_method");
        if (open) {
            imm.toggleSoftInputFromWindow(getView().getWindowToken(), 0, 2);
        } else {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 2);
        }
        if (imm.isActive() && this.addCommentMsg != null) {
            this.addCommentMsg.requestFocus();
        }
    }

    /**
     * Continues only when checkIsLogin returns true, and passes a null target so the editor starts
     * a new comment rather than a reply.
     */
    public void openEditComment(boolean open) {
        if (UserUtil.checkIsLogin(getMainActivity(), R.string.login_comment)) {
            openEditComment(open, null);
        }
    }

    /**
     * The target is stored here because createAddcommentParm reads it later to add reply ids; null
     * means a plain comment.
     */
    public void openEditComment(boolean open, CommentBean bean) {
        this.mCommentBean = bean;
        if (open) {
            this.addCommentMsg.setFocusable(true);
            // The text is cleared, then any saved draft is restored with the cursor at its end,
            // and the counter is synced to its length.
            this.addCommentMsg.setText("");
            if (!TextUtils.isEmpty(this.commentInputValue)) {
                this.addCommentMsg.setText(this.commentInputValue);
                this.addCommentMsg.setSelection(this.commentInputValue.length());
                this.currentInputSize = this.commentInputValue.length();
            }
            // Labels are set only once the submit button has been found by
            // initCommentEditListener. A reply target switches the button to "reply" and the hint
            // to the reply label followed by the trimmed author name.
            if (this.addCommentCommit != null) {
                if (bean == null) {
                    this.addCommentMsg.setHint(getResources().getString(R.string.please_input_content));
                    this.addCommentCommit.setText(getResources().getString(R.string.comment));
                } else {
                    this.addCommentCommit.setText(getResources().getString(R.string.reply));
                    String userName = bean.userBean.name;
                    if (!TextUtils.isEmpty(userName)) {
                        userName = userName.trim();
                    }
                    this.addCommentMsg.setHint(getResources().getString(R.string.reply) + userName);
                }
            }
            openInputMethod(true);
            return;
        }
        // Closing saves the current text as the draft before hiding the keyboard.
        this.commentInputValue = this.addCommentMsg.getText().toString();
        openInputMethod(false);
    }

    /**
     * Must run after addCommentMsg and mCommentInputLayout are assigned, which initUI ensures by
     * calling it after looking them up.
     */
    public void initCommentEditListener() {
        this.addCommentMsg.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Gives an incremental estimate: an insert of n chars adds n, and a change with count
            // 0 subtracts 1, floored at 0. For example, deleting 3 chars at once lowers it by only
            // 1, but afterTextChanged then sets the true length.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) {
                    DetailPage.this.currentInputSize = DetailPage.this.currentInputSize - 1;
                } else {
                    DetailPage.this.currentInputSize = DetailPage.this.currentInputSize + count;
                }
                if (DetailPage.this.currentInputSize < 0) {
                    DetailPage.this.currentInputSize = 0;
                }
                DetailPage.this.showInputNum(DetailPage.this.currentInputSize, 70);
            }

            public void afterTextChanged(Editable s) {
                DetailPage.this.currentInputSize = DetailPage.this.addCommentMsg.getText().length();
                DetailPage.this.showInputNum(DetailPage.this.currentInputSize, 70);
            }
        });
        this.addCommentCommit = (Button) this.mCommentInputLayout.findViewById(R.id.bp_ac_add);
        this.addCommentCommit.setOnClickListener(new View.OnClickListener() {
            // The analytics event fires before the login check. For a logged-in user, the trimmed
            // text is checked: an empty text, a text under 2 chars or one over 70 gets its own
            // toast, and a valid text is posted. Editing closes in every logged-in case.
            public void onClick(View v) {
                AnalysisUtil.event("comment_add", DetailPage.this.mItem.metaInfo().module, DetailPage.tag, ((ItemBean) DetailPage.this.mItem).id);
                if (UserUtil.isLogin()) {
                    String msg = DetailPage.this.addCommentMsg.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showToast(DetailPage.this.getMainActivity(), R.string.comment_please_input);
                    } else if (msg.length() < 2) {
                        ToastUtil.showToast(DetailPage.this.getMainActivity(), R.string.comment_length_notice);
                    } else if (msg.length() > DetailPage.this.MaxInputSize) {
                        ToastUtil.showToast(DetailPage.this.getMainActivity(), R.string.comment_outof_max_length);
                    } else {
                        // addComment stores the trimmed text as the draft, but the
                        // openEditComment(false) that follows replaces it with the untrimmed
                        // editor text until a successful response clears it.
                        DetailPage.this.addComment(msg);
                        ToastUtil.showToast(DetailPage.this.getMainActivity(), R.string.comment_submiting);
                    }
                    DetailPage.this.openEditComment(false);
                }
            }
        });
    }

    /**
     * Posts a new comment or reply, keeping the text as the draft until the server confirms.
     * parseResponse maps the response code to a result or an exception for the callbacks below.
     */
    public void addComment(String string) {
        RequestParams params = createAddcommentParm(string);
        params.printHead();
        this.commentInputValue = string;
        HttpClientSingleton.getInstance().post(getMainActivity(), UrlUtil.addCommentUrl(this.mItem.metaInfo().module, this.mItem.metaInfo().module, ((ItemBean) this.mItem).id), params, new JsonHttpResponseHandler<ArrayList<CommentBean>>() {
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, ArrayList<CommentBean> response) {
                // A null response, meaning no code bean could be read, shows no toast and keeps
                // the draft.
                if (response != null) {
                    ToastUtil.showToast(DetailPage.this.getMainActivity(), R.string.comment_submit_successed);
                    DetailPage.this.commentInputValue = "";
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, ArrayList<CommentBean> arrayList) {
                e.printStackTrace();
                // The two exception types thrown by parseResponse carry the server message, which
                // is shown; any other failure shows a generic string.
                if ((e instanceof HttpCodeException) || (e instanceof InterruptedException)) {
                    ToastUtil.showToast(DetailPage.this.getMainActivity(), e.getMessage());
                } else {
                    ToastUtil.showToast(DetailPage.this.getMainActivity(), R.string.comment_submit_exception);
                }
            }

            protected ArrayList<CommentBean> parseResponse(String responseBody) throws Throwable {
                LogUtil.i(DetailPage.tag, "responseBody = " + responseBody);
                HttpCodeBean httpCodeBean = HttpCodeBean.getCodeBean(responseBody);
                if (httpCodeBean == null) {
                    return null;
                }
                // Code 0 yields the parsed comment list. Code 4 logs the user out, opens the login
                // screen and throws an InterruptedException. Any other code shows the message and
                // throws HttpCodeException.
                if (httpCodeBean.code == 0) {
                    return CommentBean.getMetaInfo().getItemListFromJson(responseBody);
                }
                if (httpCodeBean.code == 4) {
                    UserUtil.getInstance().setUser(null);
                    UserLoginActivity.launch(DetailPage.this.getMainActivity());
                    throw new InterruptedException(httpCodeBean.msg);
                }
                ToastUtil.showToast(DetailPage.this.mActivity, httpCodeBean.msg);
                throw new HttpCodeException(httpCodeBean.msg);
            }
        });
    }

    /**
     * Module fills both "module" and "type". For a reply, parent_id is the target's reply parentId
     * when present, else the target's own id. For example, replying to comment 7 whose reply
     * parentId is 3 sends parent_id 3 and comment_id 7. replyCommentBean must be non-null.
     */
    private RequestParams createAddcommentParm(String msg) {
        RequestParams params = new RequestParams();
        params.put("content", msg);
        params.put("module", this.mItem.metaInfo().module);
        params.put("type", this.mItem.metaInfo().module);
        params.put("id", ((ItemBean) this.mItem).id);
        if (this.mCommentBean != null) {
            params.put("parent_id", TextUtils.isEmpty(this.mCommentBean.replyCommentBean.parentId) ? this.mCommentBean.id : this.mCommentBean.replyCommentBean.parentId);
            params.put("comment_id", this.mCommentBean.id);
        }
        return params;
    }

    /**
     * Upvote for a comment row. A null comment or activity shows a toast and logs an exception.
     * The icon changes and animates before the already-upvoted check, so it animates even when the
     * vote is refused.
     */
    protected void updateTag(TextView textView, ImageView icon, CommentBean comment) {
        if (comment == null || this.mActivity == null) {
            String errorMessage;
            ToastUtil.showGeneralToast(this.mActivity, R.string.op_failed);
            StringBuilder message = new StringBuilder().append("updateTag comment = ");
            if (comment == null) {
                errorMessage = "null";
            } else {
                errorMessage = "value";
            }
            CrashlyticsUtil.logException(new Exception(message.append(errorMessage).toString()));
            return;
        }
        AnalysisUtil.event("comment_up", this.mItem.metaInfo().module, tag, ((ItemBean) this.mItem).id);
        icon.setImageResource(R.drawable.detail_comment_uped);
        icon.startAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.comment_star_anim));
        // A vote is refused when the comment is flagged up, is in the local upvote cache, or was
        // written by the current uid; it is then flagged up and the "already upvoted" toast shows.
        if (comment.isup || KVManager.isUpLocalCache(getMainActivity(), comment.id) || !(UserUtil.getInstance() == null || comment.userBean == null || TextUtils.isEmpty(comment.userBean.id) || !comment.userBean.id.equals(UserUtil.getInstance().getUid()))) {
            comment.isup = true;
            ToastUtil.showToast(this.mActivity, getMainActivity().getResources().getString(R.string.uptaged));
            return;
        }
        if (this.mUpCommenting) {
            ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
        } else {
            this.mUpCommenting = true;
            final String url = UrlUtil.upCommentUrl(this.mItem.metaInfo().module, this.mItem.metaInfo().module, ((ItemBean) this.mItem).id, comment.id);
            // A throw from the device id lookup leaves upCommentparams created but without "did";
            // later calls skip this block, since the field is no longer null.
            try {
                if (this.upCommentparams == null) {
                    this.upCommentparams = new RequestParams();
                    String userInfo = Base64.encodeToString(DeviceUtil.getUniqueID(getActivity()).getBytes(), 0);
                    this.upCommentparams.put("did", userInfo);
                    LogUtil.i(tag, " userInfo encode = " + userInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Local state, the cache, the flag, the toast and the count, changes before the post.
            // The response is only logged, and a failure only prints the stack trace.
            KVManager.putUpComment(getMainActivity(), comment.id);
            comment.isup = true;
            ToastUtil.showToast(getMainActivity(), R.string.comment_up_successed);
            try {
                // The count rises by 9 for a logged-in user with the VIP flag and by 1 otherwise:
                // "12" becomes 21 or 13. A non-digit label is left alone, while an empty or
                // overflowing label passes isDigitsOnly, fails parseInt, and the exception is
                // caught.
                if (TextUtils.isDigitsOnly(textView.getText())) {
                    int num = Integer.parseInt(textView.getText().toString());
                    UserUtil.getInstance();
                    if (UserUtil.isLogin() && Const.PARAMS.IS_VIP) {
                        num += 9;
                    } else {
                        num++;
                    }
                    comment.size = num;
                    textView.setText("" + num);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            HttpClientSingleton.getInstance().post(getMainActivity(), url, this.upCommentparams, new JsonHttpResponseHandler<HttpCodeBean>() {
                public void onFinish() {
                    super.onFinish();
                    DetailPage.this.mUpCommenting = false;
                }

                public void onSuccess(int statusCode, Header[] headers, String rawResponse, HttpCodeBean response) {
                    LogUtil.i(DetailPage.tag, "onSuccess");
                }

                public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, HttpCodeBean errorResponse) {
                    e.printStackTrace();
                }

                protected HttpCodeBean parseResponse(String responseBody) throws Throwable {
                    return HttpCodeBean.getCodeBean(responseBody);
                }
            });
        }
    }

    /**
     * Popup variant of the upvote. It also updates the popup icon and text and starts one shared
     * animation instance on both icons. It has no null guard for the comment, and the author check
     * tests the id for null rather than for empty.
     */
    protected void updateTag(TextView textView, ImageView icon, TextView popTv, ImageView popIcon, CommentBean comment) {
        AnalysisUtil.event("comment_up", this.mItem.metaInfo().module, tag, ((ItemBean) this.mItem).id);
        icon.setImageResource(R.drawable.detail_comment_uped);
        popIcon.setImageResource(R.drawable.detail_comment_op_up_selected);
        Animation animation = AnimationUtils.loadAnimation(this.mActivity, R.anim.comment_star_anim);
        icon.startAnimation(animation);
        popIcon.startAnimation(animation);
        if (comment.isup || KVManager.isUpLocalCache(getMainActivity(), comment.id) || !(UserUtil.getInstance() == null || comment.userBean == null || comment.userBean.id == null || !comment.userBean.id.equals(UserUtil.getInstance().getUid()))) {
            comment.isup = true;
            ToastUtil.showToast(this.mActivity, getMainActivity().getResources().getString(R.string.uptaged));
            return;
        }
        if (this.mUpCommenting) {
            ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
        } else {
            this.mUpCommenting = true;
            final String url = UrlUtil.upCommentUrl(this.mItem.metaInfo().module, this.mItem.metaInfo().module, ((ItemBean) this.mItem).id, comment.id);
            try {
                if (this.upCommentparams == null) {
                    this.upCommentparams = new RequestParams();
                    String userInfo = Base64.encodeToString(DeviceUtil.getUniqueID(getActivity()).getBytes(), 0);
                    this.upCommentparams.put("did", userInfo);
                    LogUtil.i(tag, " userInfo encode = " + userInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            KVManager.putUpComment(getMainActivity(), comment.id);
            comment.isup = true;
            ToastUtil.showToast(getMainActivity(), R.string.comment_up_successed);
            try {
                // The same increment rule as the row variant applies, and both the row label and
                // the popup label get the new number.
                if (TextUtils.isDigitsOnly(textView.getText())) {
                    int num = Integer.parseInt(textView.getText().toString());
                    UserUtil.getInstance();
                    if (UserUtil.isLogin() && Const.PARAMS.IS_VIP) {
                        num += 9;
                    } else {
                        num++;
                    }
                    comment.size = num;
                    textView.setText("" + num);
                    popTv.setText("" + num);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            HttpClientSingleton.getInstance().post(getMainActivity(), url, this.upCommentparams, new JsonHttpResponseHandler<HttpCodeBean>() {
                public void onFinish() {
                    super.onFinish();
                    DetailPage.this.mUpCommenting = false;
                }

                public void onSuccess(int statusCode, Header[] headers, String rawResponse, HttpCodeBean response) {
                    LogUtil.i(DetailPage.tag, "onSuccess");
                }

                public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, HttpCodeBean errorResponse) {
                    e.printStackTrace();
                }

                protected HttpCodeBean parseResponse(String responseBody) throws Throwable {
                    return HttpCodeBean.getCodeBean(responseBody);
                }
            });
        }
    }

    /**
     * Renders "count/max" as HTML. The count turns red once it reaches max - 10, so with max 70,
     * 59 shows all grey and 60 shows a red 60 with a grey "/70".
     */
    public void showInputNum(int currentSize, int maxSize) {
        int canInputNum = maxSize - currentSize;
        if (canInputNum > maxSize) {
            canInputNum = maxSize;
        }
        if (canInputNum > maxSize) {
            this.inputCountTextView.setText("");
            return;
        }
        String notice;
        if (currentSize >= maxSize - 10) {
            notice = "<font color=\"#FF0000\">" + currentSize + "</font><font color=\"#e7e7e7\">/" + maxSize + "</font>";
        } else {
            notice = "<font color=\"#e7e7e7\">" + currentSize + "/" + maxSize + "</font>";
        }
        this.inputCountTextView.setText(Html.fromHtml(notice));
    }

    /**
     * The pager may call this before onCreate, so isAd and the ad view checks allow missing state.
     * Visible non-ad pages move the ad index on, ad pages record a show, and listeners get the
     * explicit flag. super runs last, so getUserVisibleHint here still returns the previous value.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.i(tag, "adindexanaly setUserVisibleHint isVisibleToUser = " + isVisibleToUser + " this = " + this);
        if (isVisibleToUser && !isAd()) {
            AdUtil.increaseOneAdBiginsideIndex();
        }
        showAd(isVisibleToUser);
        Iterator<WeakReference<LifeCycleListener>> it = this.mLifeCycleListeners.iterator();
        while (it.hasNext()) {
            WeakReference<LifeCycleListener> element = it.next();
            if (element.get() != null) {
                element.get().setUserVisibleHint(isVisibleToUser);
            }
        }
        LogUtil.i("DetailPage", "isVisibleToUser = " + isVisibleToUser + " this =" + this);
        // Becoming visible drains held-back avatars; hiding resets the ad's shown flag, so
        // scrolling it into view on a later visit counts a new exposure.
        if (isVisibleToUser) {
            fristLoad();
        }
        if (!(isVisibleToUser || this.mNativeAdView == null)) {
            this.mNativeAdView.setShow(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Forwards pause to every live listener, whether or not the page is visible.
     */
    public void onPause() {
        super.onPause();
        Iterator<WeakReference<LifeCycleListener>> it = this.mLifeCycleListeners.iterator();
        while (it.hasNext()) {
            WeakReference<LifeCycleListener> element = it.next();
            if (element.get() != null) {
                element.get().onPause();
            }
        }
        LogUtil.i(tag, "onPause");
    }

    /**
     * Forwards resume only while the page is visible. With ads disabled, the ad root is hidden (8
     * is View.GONE) and a DetailHeaderView header is told through hintMoreAd.
     */
    public void onResume() {
        super.onResume();
        Iterator<WeakReference<LifeCycleListener>> it = this.mLifeCycleListeners.iterator();
        while (it.hasNext()) {
            WeakReference<LifeCycleListener> element = it.next();
            if (element.get() != null && getUserVisibleHint()) {
                element.get().onResume();
            }
        }
        if (!Const.PARAMS.HAS_AD && this.mNativeAdView != null) {
            this.mNativeAdView.findViewById(R.id.ad_root_view).setVisibility(8);
            if (this.mHeaderView != null && (this.mHeaderView instanceof DetailHeaderView)) {
                ((DetailHeaderView) this.mHeaderView).hintMoreAd();
            }
        }
        LogUtil.i(tag, "onResume isVisibleToUser = " + getUserVisibleHint());
    }

    /**
     * Returning false means the base fragment does not record this page on its own.
     */
    public boolean autoAnalysisPage() {
        return false;
    }

    /**
     * Three entries: the module, or "" when meta info is missing; the class's simple name; and the
     * item id.
     */
    public String[] getURLs() {
        String[] urls = new String[3];
        urls[0] = this.mMetaInfo == null ? "" : this.mMetaInfo.module;
        urls[1] = tag;
        urls[2] = ((ItemBean) this.mItem).id;
        return urls;
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly or it may be
     * collected and silently skipped.
     */
    public void addLifeCycleListener(LifeCycleListener listener) {
        this.mLifeCycleListeners.add(new WeakReference(listener));
    }

    /**
     * Unregisters here, so a page whose views are gone stops receiving scrollIDLE.
     */
    public void onDestroyView() {
        LogUtil.i(tag, "onDestroyView");
        DetailActivity.removeScrollIDLEListener(this);
        super.onDestroyView();
    }

    /**
     * True only for a DetailAdBean item whose isAd flag is set; a null item or any other type
     * gives false.
     */
    private boolean isAd() {
        if (this.mItem == null || !(this.mItem instanceof DetailAdBean)) {
            return false;
        }
        return ((DetailAdBean) this.mItem).isAd;
    }

    private DetailAdBean getAdBean() {
        if (this.mItem instanceof DetailAdBean) {
            return (DetailAdBean) this.mItem;
        }
        return null;
    }

    /**
     * The first entry of the online sort order picks the platform, with "gdt" as the default when
     * the order is empty. "gdt" tries the banner first and the parsed native ad second; any other
     * value tries them the other way round. With neither, no header is added.
     */
    private void initNativeAdView() {
        ArrayList<String> sort = IxdetroOnlineConfig.getSort(IxdetroOnlineConfig.PosType.DetailRaw);
        String firstAdPlatform = (sort == null || sort.isEmpty()) ? "gdt" : sort.get(0);
        BannerView bannerView = null;
        AdParseBean adParseBean = null;
        if ("gdt".equalsIgnoreCase(firstAdPlatform)) {
            bannerView = createBannerView(getContext());
            if (bannerView == null) {
                adParseBean = AdManager.getDetailNativeAd(getContext());
            }
        } else {
            adParseBean = AdManager.getDetailNativeAd(getContext());
            if (adParseBean == null) {
                bannerView = createBannerView(getContext());
            }
        }
        if (bannerView != null || adParseBean != null) {
            if (this.mNativeAdView == null) {
                // The ad view is created once, and a 7 dp full-width spacer header with the
                // content background goes above it. A banner takes priority over a parsed ad.
                this.mNativeAdView = AdUtil.createDetailAdView(this.mActivity);
            }
            if (this.mNativeAdView != null) {
                LogUtil.i(tag, "initNativeAdView mNativeAdView = " + this.mNativeAdView);
                View view = new View(this.mActivity);
                view.setLayoutParams(new AbsListView.LayoutParams(DeviceUtil.getDisplayW(this.mActivity), DeviceUtil.dip2px(this.mActivity, 7.0f)));
                this.mListView.addHeaderView(view);
                view.setBackgroundResource(R.color.bg_content);
                this.mListView.addHeaderView(this.mNativeAdView);
                if (bannerView != null) {
                    this.mNativeAdView.setBannerView(bannerView);
                } else if (adParseBean != null) {
                    this.mNativeAdView.setAdParseBean(adParseBean);
                }
            }
        }
    }

    /**
     * The context is cast to Activity, so callers must pass one. The app key and the "gdt"
     * position id come from online config, each with a fixed fallback when empty. The banner
     * starts loading before it is returned.
     */
    public static BannerView createBannerView(Context context) {
        String appkey = IxdetroOnlineConfig.getAppkey(IxdetroOnlineConfig.AppKeyType.AppKey_GDT);
        String posid = "";
        HashMap<String, String> map = IxdetroOnlineConfig.getPosIdMap(IxdetroOnlineConfig.PosType.DetailRaw);
        if (!(map == null || TextUtils.isEmpty("gdt"))) {
            posid = map.get("gdt");
        }
        if (TextUtils.isEmpty(appkey)) {
            appkey = "YOUR_GDT_APP_ID";
        }
        if (TextUtils.isEmpty(posid)) {
            posid = "YOUR_GDT_POS_ID";
        }
        BannerView banner = new BannerView((Activity) context, ADSize.BANNER, appkey, posid);
        // Refresh interval set on the banner; every listener callback below only logs.
        banner.setRefresh(30);
        banner.setADListener(new BannerADListener() {
            public void onNoAD(AdError adError) {
                LogUtil.i(DetailPage.tag, "onNoAD adError = " + adError + " this = " + this);
                if (adError != null) {
                    LogUtil.i(DetailPage.tag, "onNoAd eCode = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }
            }

            public void onADReceiv() {
                LogUtil.i(DetailPage.tag, "onADReceiv = " + this);
            }

            public void onADExposure() {
                LogUtil.i(DetailPage.tag, "onADExposure = " + this);
            }

            public void onADClosed() {
                LogUtil.i(DetailPage.tag, "onADClosed = " + this);
            }

            public void onADClicked() {
                LogUtil.i(DetailPage.tag, "onADClicked = " + this);
            }

            public void onADLeftApplication() {
                LogUtil.i(DetailPage.tag, "onADLeftApplication = " + this);
            }

            public void onADOpenOverlay() {
                LogUtil.i(DetailPage.tag, "onADOpenOverlay = " + this);
            }

            public void onADCloseOverlay() {
                LogUtil.i(DetailPage.tag, "onADCloseOverlay = " + this);
            }
        });
        banner.loadAD();
        return banner;
    }

    /**
     * Acts only for ad pages that are visible. It runs when the first page is created and on every
     * visibility change, so each return to the page records another show.
     */
    private void showAd(boolean isVisibleToUser) {
        if (isAd() && getAdBean() != null && isVisibleToUser) {
            LogUtil.i(tag, "showAd getAdBean() = " + getAdBean());
            AdUtil.analyticsShow(getActivity(), getAdBean().adItem, getAdBean().position);
            AdUtil.showAd(getAdBean().position, getAdBean().adItem);
        }
    }

    /**
     * The popup is anchored to the bottom bar, which must be non-null, with the list height plus
     * the bar height as the offset. Reply and send-title go through login gates; upvote uses the
     * popup variant of updateTag.
     */
    private void showCommentOpPop(CommentBean bean, DetailAdapter.ViewItemHolder viewItemHolder) {
        CommentPopupWindow.show(this.mBottomBar, new CommentPopupWindow.OnCommendOpListener() {
            public void onReply(View v, CommentBean commentBean) {
                if (UserUtil.checkIsLogin(DetailPage.this.getMainActivity(), R.string.login_reply)) {
                    DetailPage.this.openEditComment(true, commentBean);
                }
            }

            public void onUpComment(View v, ImageView popIcon, TextView popText, ImageView icon, TextView txview, CommentBean commentBean) {
                DetailPage.this.updateTag(txview, icon, popText, popIcon, commentBean);
            }

            public void onSendTitle(View v, TitleBean title, UserBean userBean) {
                if (UserUtil.checkIsLogin(DetailPage.this.getMainActivity(), R.string.login_send)) {
                    DetailPage.this.sendTitle(title, userBean);
                }
            }
        }, bean, viewItemHolder, this.mListView.getHeight() + this.mBottomBar.getHeight());
    }

    /**
     * Receives the page's pause, resume and visibility events; resume arrives only while the page
     * is visible.
     */
    public interface LifeCycleListener {
        void onPause();

        void onResume();

        void setUserVisibleHint(boolean isVisibleToUser);
    }

    /**
     * Told when the comment overlay is shown or closed through openInput and closeInput.
     */
    public interface InputCommentViewShowListener {
        void closeCommentView();

        void showCommentView();
    }
}
