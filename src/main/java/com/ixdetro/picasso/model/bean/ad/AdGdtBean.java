/*
 * Turns a native ad fetched from AdManager into list items for several feed styles. The cached
 * meta-info inflates one layout per style, and its view holder binds an AdParseBean to the item
 * view. The holder fetches a fresh ad when a recycled view moves to another position, and
 * schedules one delayed retry when no ad is available. updateAdUI fills the button, logo, title,
 * description and poster, reports exposure and wires click tracking. When the ad carries its own
 * view (mGdtAd), updateAdUI moves that view into the item and hides the native widgets. Two view
 * tags carry state across rebinds: the last bound position and the last attached ad view.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdGdtBean extends EntityItemBean {
    private static final long serialVersionUID = -5237141671655539663L;

    private static final String tag = AdGdtBean.class.getSimpleName();
    /**
     * Ad data bound to this item. It stays null until AdManager returns one, and it is replaced
     * when the item view is rebound at a different position.
     */
    public AdParseBean adParseBean;//广告播放需要的对象
    public AdManager.AdType adType = AdManager.AdType.AdGDT;

    public AdGdtBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two must always
     * change together.
     */
    public AdGdtBean(Parcel in) {
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

    @Override
    public void readJson(JSONObject obj) throws JSONException {

    }

    @Override
    public ItemMetaInfo<AdGdtBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<AdGdtBean> sMetaInfo = null;

    /**
     * Built once on the first call and cached. Layout and resource choices come from the
     * constructor arguments, and the overrides below add the feed-specific views.
     */
    public static ItemMetaInfo<AdGdtBean> getMetaInfo() {
        if (sMetaInfo != null)
            return sMetaInfo;

        sMetaInfo = new ItemMetaInfo<AdGdtBean>(AdGdtBean.class, 1128,
                "ad", "ad", R.string.ad_recommend, R.layout.ad_gdt_item,
                R.layout.wp_local_item, R.color.main_wallpaper,
                R.drawable.selector_tab_home, R.drawable.wp_album,
                R.drawable.selector_nav_wp, R.color.selector_tab_name_text,
                R.drawable.selector_btn_bg_wp, 0,0,1,1,0,0) {
            @Override
            public View createFeedsItemView(LayoutInflater inflater,
                                            int viewType, AdGdtBean adGdtBean) {
                // Inflated without a parent, so layout params declared on the layout's root are
                // not applied here.
                View view = inflater.inflate(R.layout.ad_gdt_feeds, null);

                return view;
            }

            @Override
            public View createMultiColumnFeedsItemView(LayoutInflater inflater, int viewType, AdGdtBean adGdtBean) {
                return inflater.inflate(R.layout.ad_gdt_multi_column_feeds, null);
            }

            @Override
            public View createRingFeedsItemView(LayoutInflater inflater, int viewType, AdGdtBean adGdtBean) {
                return inflater.inflate(R.layout.ad_gdt_ring_feeds, null);
            }

            @Override
            public View createAlbumFeedsItemView(LayoutInflater inflater, int viewType, AdGdtBean adGdtBean) {
                View view = inflater.inflate(R.layout.ad_gdt_album_feeds,
                        null);
                // The container takes the full screen width, and its height is that width divided
                // by the album aspect ratio. For example, 1080 px with a ratio of 2 gives 540 px,
                // so the ad matches album tiles.
                View adContainer = view.findViewById(R.id.ad_container);
                int screenWiddth = DeviceUtil.getDisplayW(view.getContext());
                int screenHeight = (int) (screenWiddth / AlbumBean
                        .getMetaInfo().aspectRatio);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        screenWiddth, screenHeight);
                // The album margin is converted from dp to px and applied left and right only.
                int margin = DeviceUtil.dip2px(view.getContext(),
                        AlbumBean.getMetaInfo().margin);
                params.setMargins(margin, 0, margin, 0);
                adContainer.setLayoutParams(params);

                ImageView logoImageView = (ImageView) view.findViewById(R.id.ad_logo);
                // The logo becomes a square whose side equals the container height. This is
                // skipped when that height is 0 or the layout has no logo view.
                if (screenHeight > 0 && logoImageView != null) {
                    RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(logoImageView.getLayoutParams());
                    logoLayoutParams.width = screenHeight;
                    logoLayoutParams.height = screenHeight;
                    logoImageView.setLayoutParams(logoLayoutParams);
                    LogUtil.i(tag, "createAlbumFeedsItemView ad logo width = " + logoLayoutParams.width + " height = " + logoLayoutParams.height);
                }

                final TextView adTagTv = (TextView) view.findViewById(R.id.ad_tag_view_tv);
                // When VIP is enabled the tag acts as a link. Tapping it while its text is not the
                // ad_recommend string asks for login and then opens the VIP page. When VIP is off,
                // the tag simply shows ad_recommend.
                if (UmengOnlineUtil.isOpenVip(view.getContext())){
                    view.findViewById(R.id.ad_tag_view)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!adTagTv.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ad_recommend))) {
                                        if (UserUtil.checkIsLogin(v.getContext(),
                                                R.string.delete_ad_need_login)) {
                                            WebActivity.launch(v.getContext(),
                                                    UrlUtil.getOpenVipUrl(), true, true);
                                        }
                                    }
                                }
                            });
                } else {
                    adTagTv.setText(R.string.ad_recommend);
                }

                return view;
            }


            @Override
            public View createItemView(LayoutInflater inflater, int viewType,
                                       AdGdtBean adGdtBean) {
                return super.createItemView(inflater, viewType, adGdtBean);
            }

            @Override
            public ItemViewHolder<AdGdtBean> createItemViewHolder(
                    final View view, int viewType, final AdGdtBean adGdtBean) {
                return new ItemViewHolder<AdGdtBean>() {
                    @Override
                    public void updateView(Context context, int position, final AdGdtBean UIBean) {
                        LogUtil.i(tag, "start get tag = " + System.currentTimeMillis());
                        // The tag holds the position this view last showed. When a recycled view
                        // is bound at a different position, the bean gets a newly fetched ad. On
                        // the very first bind there is no tag yet, so this step is skipped.
                        if (view.getTag(R.layout.ad_gdt_feeds) != null && position != (Integer) view.getTag(R.layout.ad_gdt_feeds)){
                            UIBean.adParseBean = AdManager.getNativeAd(view.getContext(), UIBean.adType);
                        }
                        // The position is recorded before any later fetch, so the delayed retry
                        // can tell whether the view has been rebound in the meantime.
                        view.setTag(R.layout.ad_gdt_feeds, position);
                        LogUtil.i(tag, "start get tag  end = " + System.currentTimeMillis());
                        // Covers the first bind of a bean and beans whose earlier fetch returned
                        // nothing.
                        if (UIBean.adParseBean == null) {
                            UIBean.adParseBean = AdManager.getNativeAd(
                                    view.getContext(), UIBean.adType);
                        }
                        // Safe to call with a null ad: updateAdUI returns at once and the view
                        // keeps its previous content.
                        updateAdUI(view, UIBean.adParseBean, position);
                        // Failures while scheduling the retry are only printed, so binding still
                        // completes.
                        try {
                            retryUpdateAd(view, position, UIBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            private void retryUpdateAd(final View view, final int position, final AdGdtBean UIBean) {
                // Runs only when no ad was obtained. It makes one more attempt after 1000 ms, and
                // never more than one per bind.
                if (UIBean != null && UIBean.adParseBean == null) {//如果一开始就请求广告失败，等一段时间再请求一次
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the view now shows a different position, the retry is dropped
                                // so it cannot overwrite the newer binding.
                                if (!Integer.valueOf(position).equals(view.getTag(R.layout.ad_gdt_feeds))) {
                                    return;
                                }
                                UIBean.adParseBean = AdManager.getNativeAd(
                                        view.getContext(), UIBean.adType);
                                LogUtil.i(tag, "start handler update ad data ad = " + UIBean.adParseBean);
                                updateAdUI(view, UIBean.adParseBean, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    if(runnable != null){
                        try{
                            // Posting to a Handler on the main looper keeps the view update on the
                            // UI thread, whatever thread schedules it.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(runnable, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            /**
             * parseBean 可能为null
             * @param view
             * @param adParseBean
             */
            public void updateAdUI(final View view, final AdParseBean adParseBean, final int pos) {
                // With no view or no ad the method does nothing, leaving whatever was bound
                // before.
                if (view == null || adParseBean == null){
                    return;
                }
                View adViewRoot = view.findViewById(R.id.ad_root_view);
                View adContentRoot = view.findViewById(R.id.content_root_view);
                // Const.PARAMS.HAS_AD decides whether the ad block is visible. ad_root_view is
                // used when the layout has it; otherwise content_root_view is used.
                if (Const.PARAMS.HAS_AD) {
                    if (adViewRoot != null){
                        adViewRoot.setVisibility(View.VISIBLE);
                    }else if (adContentRoot != null){
                        adContentRoot.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (adViewRoot != null){
                        adViewRoot.setVisibility(View.GONE);
                    }else if (adContentRoot != null){
                        adContentRoot.setVisibility(View.GONE);
                    }
                }
                Button btnDownload = (Button) view.findViewById(R.id.btn_download);//下载按钮
                // The download button is assumed to exist in every layout bound here, since it is
                // used without a null check.
                btnDownload.setText(adParseBean.getBtnTitle());
                ImageView adLogo = (ImageView) view
                        .findViewById(R.id.ad_logo);//logo
                if (null != adParseBean.getLogoImgURL() && !adParseBean.getLogoImgURL().isEmpty()) {
                    RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
                    // Setting the width to the current height keeps the logo square. Without a
                    // logo url the width drops to 0 instead, collapsing the logo.
                    logoParams.width = logoParams.height;//保持正方形

                    adLogo.setLayoutParams(logoParams);

                    GlideUtil.loadImage360(view.getContext(), adParseBean.getLogoImgURL(), adLogo);
                } else {
                    RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
                    logoParams.width = 0;
                    adLogo.setLayoutParams(logoParams);
                }

                ImageView adPoster = (ImageView) view
                        .findViewById(R.id.ad_poster);
                View adPosterMulti = view.findViewById(R.id.ad_poster_multi);
                TextView nameTv = (TextView) view.findViewById(R.id.ad_name);
                nameTv.setText(adParseBean.getTitle());//标题

                TextView descTv = (TextView) view.findViewById(R.id.ad_desc);
                descTv.setText(adParseBean.getDesc());//描述

                // Exposure is reported on every bind of an ad, after the texts are set.
                adParseBean.onExposured(view);
                LogUtil.i(tag, "广告展示");
                final AdParseBean downloadParseBean = adParseBean;
                btnDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.i(tag, "广告点击");
                        downloadParseBean.onClicked(v);

                        // Click tracking sends the position with the label "btn-click". The poster
                        // listener below sends "image-click" for the same position.
                        AdUtil.analyticsGdtNativeAdClick(v.getContext(), "btn-click", pos);

                    }
                });

                final TextView adTagTv = (TextView) view.findViewById(R.id.ad_tag_view_tv);
                if (UmengOnlineUtil.isOpenVip(view.getContext())){
                    view.findViewById(R.id.ad_tag_view)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!adTagTv.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ad_recommend))) {
                                        if (UserUtil.checkIsLogin(v.getContext(),
                                                R.string.delete_ad_need_login)) {
                                            WebActivity.launch(v.getContext(),
                                                    UrlUtil.getOpenVipUrl(), true, true);
                                        }
                                    }
                                }
                            });
                } else {
                    adTagTv.setText(R.string.ad_recommend);
                }
                if (null != adPoster) {
                    final AdParseBean posterParseBean = adParseBean;
                    final int posterPos = pos;
                    View.OnClickListener adClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(tag, "广告点击");
                            posterParseBean.onClicked(v);

                            AdUtil.analyticsGdtNativeAdClick(v.getContext(), "image-click", posterPos);
                        }
                    };
                    // Tag R.id.ad_container holds the ad view attached on the previous bind. That
                    // view is removed from this item before the new ad's view is stored in the
                    // tag.
                    Object lastAdView = view.getTag(R.id.ad_container);
                    if (lastAdView instanceof View && view instanceof RelativeLayout) {
                        ((RelativeLayout) view).removeView((View) lastAdView);
                    }
                    view.setTag(R.id.ad_container, adParseBean.mGdtAd);
                    RelativeLayout rlView = (RelativeLayout) view.findViewById(R.id.ad_container);
                    // Multi-image style: the container is fixed at 133 dp and the three-image
                    // strip is shown. The single poster is hidden and its listener cleared, so a
                    // recycled view keeps no stale click.
                    if (adParseBean.hasContentImgs()) {//综合样式
                        if (rlView != null){
                            ViewGroup.LayoutParams layoutParams = rlView.getLayoutParams();
                            if (layoutParams != null) {
                                layoutParams.height = DeviceUtil.dip2px(view.getContext(), 133);
                                rlView.setLayoutParams(layoutParams);//强制刷新此处
                            }
                        }

                        if (null != adPosterMulti) {
                            adPosterMulti.setVisibility(View.VISIBLE);

                            render360MultiView(adParseBean, adPosterMulti);
                            adPosterMulti.setOnClickListener(adClickListener);
                        }
                        adPoster.setVisibility(View.INVISIBLE);
                        adPoster.setOnClickListener(null);//设置单张图监听，防止重用问题
                    } else {
                        if (rlView != null){
                            ViewGroup.LayoutParams layoutParams = rlView.getLayoutParams();
                            // Only the image height is tested. Above 100, the container height
                            // follows the image's ratio plus 55 dp. For example, a 640x320 image
                            // on a 1080 px screen gives a ratio of 2 and 540 px. A 320x640 image
                            // would give 2160 px, which is not below the width, so 160 dp is used
                            // instead. At a height of 100 or less the container is set to 215 dp.
                            if (adParseBean.getImageH() > 100 && adParseBean.getImageH() > 100) {//普通样式一图展示 特殊处理它的图片比例大的情况
                                float aspectRatio = (float) adParseBean.getImageW() / adParseBean.getImageH();

                                int displayW = DeviceUtil.getDisplayW(view.getContext());
                                int displayH = (int) (displayW / aspectRatio);
                                if (displayH >= displayW) {
                                    displayH = DeviceUtil.dip2px(view.getContext(), 160);
                                }
                                layoutParams.height = DeviceUtil.dip2px(view.getContext(), 55) + displayH;
                                rlView.setLayoutParams(layoutParams);//强制刷新此处
                            }else {
                                if (layoutParams != null) {
                                    layoutParams.height = DeviceUtil.dip2px(view.getContext(), 215);
                                    rlView.setLayoutParams(layoutParams);//强制刷新此处
                                }
                            }
                        }

                        if (null != adPosterMulti) {
                            adPosterMulti.setVisibility(View.INVISIBLE);
                            adPosterMulti.setOnClickListener(null);
                        }
                        adPoster.setVisibility(View.VISIBLE);
                        // Loaded without a placeholder, so the previous poster shows until the new
                        // image arrives.
                        GlideUtil.loadImage360Noplaceholder(view.getContext(), adParseBean.getContentImgURL(), adPoster);

                        adPoster.setOnClickListener(adClickListener);
                        // A view can have only one parent, so the ad's own view is detached from
                        // any earlier RelativeLayout before it is added here.
                        if (adParseBean.mGdtAd != null && adParseBean.mGdtAd.getParent() != null && adParseBean.mGdtAd.getParent() instanceof RelativeLayout) {
                            RelativeLayout parent = (RelativeLayout) adParseBean.mGdtAd.getParent();
                            parent.removeView(adParseBean.mGdtAd);
                        }
                        // When the ad brings its own view, it is added on top of the item and the
                        // native widgets are hidden. Otherwise every widget is made visible again,
                        // undoing a previous bind on a recycled view.
                        if (adParseBean.mGdtAd != null && view instanceof RelativeLayout){
                            RelativeLayout parent = (RelativeLayout) view;
                            parent.addView(adParseBean.mGdtAd);
                            adParseBean.mGdtAd.setBackgroundColor(parent.getContext().getResources().getColor(R.color.blue));
                            if (null != btnDownload) {
                                btnDownload.setVisibility(View.GONE);
                            }
                            if (null != nameTv) {
                                nameTv.setVisibility(View.GONE);
                            }
                            if (null != descTv) {
                                descTv.setVisibility(View.GONE);
                            }
                            if (null != adLogo) {
                                adLogo.setVisibility(View.GONE);
                            }
                            if (null != adPoster) {
                                adPoster.setVisibility(View.GONE);
                            }
                            if (null != adTagTv) {
                                adTagTv.setVisibility(View.GONE);
                            }

                        }else {
                            if (null != btnDownload) {
                                btnDownload.setVisibility(View.VISIBLE);
                            }
                            if (null != nameTv) {
                                nameTv.setVisibility(View.VISIBLE);
                            }
                            if (null != descTv) {
                                descTv.setVisibility(View.VISIBLE);
                            }
                            if (null != adLogo) {
                                adLogo.setVisibility(View.VISIBLE);
                            }
                            if (null != adPoster) {
                                adPoster.setVisibility(View.VISIBLE);
                            }
                            if (null != adTagTv) {
                                adTagTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            /**
             * 填充360的多图广告
             *
             * @param adParseBean
             * @param multiView
             */
            public void render360MultiView(AdParseBean adParseBean,
                                           View multiView) {
                ImageView imgV0 = (ImageView) multiView
                        .findViewById(R.id.ad_poster_multi_iv_0);
                ImageView imgV1 = (ImageView) multiView
                        .findViewById(R.id.ad_poster_multi_iv_1);
                ImageView imgV2 = (ImageView) multiView
                        .findViewById(R.id.ad_poster_multi_iv_2);
                ArrayList<String> imgURLS = adParseBean.getContentImgURLS();
                // With fewer than three urls nothing is loaded, and the three images keep whatever
                // they showed before.
                if (imgURLS.size() >= 3) {
                    GlideUtil.loadImage360(multiView.getContext(), imgURLS.get(0), imgV0);
                    GlideUtil.loadImage360(multiView.getContext(), imgURLS.get(1), imgV1);
                    GlideUtil.loadImage360(multiView.getContext(), imgURLS.get(2), imgV2);
                }
            }


        };
        return sMetaInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte each, 1 or 0. The field order must match the Parcel
        // constructor.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }
}
