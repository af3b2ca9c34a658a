/*
 * Wraps one native ad from one of three sources (an Anzhi bean, a GDT express view or an ixdetro
 * native ad) behind a single set of display fields and click and exposure handlers. Each
 * constructor stores its source in the matching m* field. For Anzhi and ixdetro, it also copies
 * title, description, image URLs and button text into the shared fields that the getters and
 * toJsonString read. onExposured and onClicked then branch on whichever source fields are
 * non-null, report to the source SDK and to Umeng, and for clicks route to an APK download or
 * WebActivity. One flag, shared by all sources, gates the Umeng "show" event.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdParseBean implements Serializable {
    private static final String tag = AdParseBean.class.getSimpleName();

    /**
     * Source ad fields; a constructor sets one of them, and onClicked and onExposured act for
     * every one that is non-null.
     */
    public AdAnzhiBean mAnzhiAd;

    public NativeExpressADView mGdtAd;

    public IxdetroNativeAd mIxdetroAd;


    private String title;

    private String desc;

    private String contentImgURL;

    private String logoImgURL;

    private String btnTitle;

    private ArrayList<String> contentImageURLS;

    /**
     * Set to true by onExposured as soon as any source is shown; nothing here sets it back to
     * false.
     */
    public boolean isShow;

    private int imageH = -1;

    private int imageW = -1;


    /**
     * Copies the ixdetro ad's display fields; with a null ad every text field stays null. In debug
     * builds the title gets a "-ixdetro" suffix, which marks the source in the shown title.
     */
    public AdParseBean(IxdetroNativeAd adBean) {
        mIxdetroAd = adBean;
        if (mIxdetroAd != null) {
            title = adBean.getName();
            logoImgURL = mIxdetroAd.getImageLogo();
            desc = mIxdetroAd.getDesc();
            contentImgURL = mIxdetroAd.getImage();
            btnTitle = adBean.getBtnName();
            if (Const.PARAMS.DEBUG) {
                title += "-ixdetro";
            }
        }
    }


    /**
     * The Anzhi logo URL is used for both the logo and the content image, and the button text is
     * fixed to "立即下载" (download now).
     */
    public AdParseBean(AdAnzhiBean anzhiAd) {
        this.mAnzhiAd = anzhiAd;
        if (mAnzhiAd != null) {
            title = mAnzhiAd.name;
            logoImgURL = mAnzhiAd.logoURL;
            desc = mAnzhiAd.desc;
            contentImgURL = mAnzhiAd.logoURL;
            btnTitle = "立即下载";

            if (Const.PARAMS.DEBUG) {
                title += "-anzhi";
            }
        }
    }


    /**
     * GDT express views draw their own content when render() runs in onExposured, so no display
     * text is copied here; only the debug suffix touches title.
     */
    public AdParseBean(NativeExpressADView gdtAd) {
        mGdtAd = gdtAd;
        if (mGdtAd != null) {

            if (Const.PARAMS.DEBUG) {
                title += "-gdt";
            }
        }
    }


    /**
     * Serializes id and the five display fields into a flat JSON object string, with id computed
     * by getId.
     */
    public String toJsonString() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", getId());
        map.put("title", title);
        map.put("desc", desc);
        map.put("btnTitle", btnTitle);
        map.put("logoImgURL", logoImgURL);
        map.put("contentImgURL", contentImgURL);
        JSONObject obj = new JSONObject(map);
        return obj.toString();
    }

    /**
     * The id is the logo URL followed by the content URL; for an Anzhi ad with logo "a.png" both
     * are "a.png", giving "a.pnga.png".
     */
    public String getId() {
        return logoImgURL + contentImgURL;
    }

    //根据广告类型，获取button文字
    private String getBtnText(NativeADDataRef ad) {
        // Maps the GDT app status code to a button label: 0 download, 1 launch, 2 update, 4
        // download progress (progress 37 gives "37%"), 8 install, 16 retry after a failed
        // download; other codes and non-app ads give "浏览" (browse).
        if (ad.isAPP()) {
            String btnText = "浏览";
            LogUtil.e(this, "updateAdUI", "Appstatus: " + ad.getAPPStatus());
            switch (ad.getAPPStatus()) {
                case 0:
                    btnText = "立即下载";
                    break;
                case 1:
                    btnText = "启动";
                    break;
                case 2:
                    btnText = "更新";
                    break;
                case 4:
                    btnText = ad.getProgress() + "%";
                    break;
                case 8:
                    btnText = "安装";
                    break;
                case 16:
                    btnText = "下载失败，重新下载";
                    break;
                default:
                    btnText = "浏览";
                    break;
            }
            return btnText;
        } else {
            return "浏览";
        }
    }


    /**
     * getter and setter
     */

    public String getTitle() {
        // Prefixing "" turns a null title into the text "null" instead of returning null; getDesc
        // and getBtnTitle do the same.
        return "" + title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return "" + desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBtnTitle() {
        return "" + btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getLogoImgURL() {
        // A logo URL equal to the text "null" in any letter case is returned as an empty string.
        if ("null".equalsIgnoreCase(logoImgURL)) {
            return "";
        }
        return logoImgURL;
    }

    public void setLogoImgURL(String logoImgURL) {
        this.logoImgURL = logoImgURL;
    }

    public String getContentImgURL() {
        return contentImgURL;
    }

    public void setContentImgURL(String contentImgURL) {
        this.contentImgURL = contentImgURL;
    }

    /**
     * Gates the Umeng "show" event: onExposured sends it only while this is true and clears it
     * after the first exposure of any source, so repeated exposures still call the SDK but report
     * to Umeng once.
     */
    private boolean isAdneedUmengAnalytic = true;

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }

    public ArrayList<String> getContentImgURLS() {
        // Created lazily so callers always get a list to fill; hasContentImgs reads the field
        // directly and does not create it.
        if (contentImageURLS == null) {
            contentImageURLS = new ArrayList<String>();
        }
        return contentImageURLS;
    }


    public boolean hasContentImgs() {
        // Needs at least three URLs; a null or shorter list gives false.
        return contentImageURLS != null && contentImageURLS.size() >= 3;
    }


    /**
     * ad click
     */

    public void onClicked(View view) {
        // A null view does nothing, since every report needs its context. The generic click action
        // is sent first, then each non-null source is handled; for GDT only the Umeng event is
        // sent here.
        if (view != null) {
            UserActionManager.sendClickAdAction(view.getContext());
            if (mGdtAd != null) {
                UmengAnaUtil.anaAd(view.getContext(), "gdt", "click");
            }

            if (mIxdetroAd != null) {
                ixdetroAdClick(view.getContext(), mIxdetroAd);
                UmengAnaUtil.anaAd(view.getContext(), "ixdetro", "click");
            }

            if (mAnzhiAd != null) {
                anzhiAdClick(view.getContext(), mAnzhiAd);
                UmengAnaUtil.anaAd(view.getContext(), "anzhi", "click");
                LogUtil.i(tag, "anzhi ad click");
            }
        }
    }

    /**
     * Shows a notice dialog; OK dismisses it and logs a GDT click to Umeng when a GDT ad is set,
     * while Cancel only dismisses.
     */
    public void showDonloadAppDialog(final View v) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(v.getContext());
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.notice_mobile_connection);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (mGdtAd != null) {
                    UmengAnaUtil.anaAd(v.getContext(), "gdt", "click");
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    //广告展示
    public void onExposured(View view) {
        // For GDT, render() draws the express view on each exposure; the Umeng event is sent only
        // while isAdneedUmengAnalytic is still true.
        if (mGdtAd != null) {
            mGdtAd.render();
            isShow = true;
            LogUtil.i(tag, "GDTad show");
            if (isAdneedUmengAnalytic) {
                UmengAnaUtil.anaAd(view.getContext(), "gdt", "show");
                LogUtil.i(tag, "GDTad show uemng");
            }
            isAdneedUmengAnalytic = false;
        }


        if (mIxdetroAd != null) {
            mIxdetroAd.adShow(view.getContext());
            isShow = true;
            LogUtil.i(tag, "ixdetro ad show");
            if (isAdneedUmengAnalytic) {
                UmengAnaUtil.anaAd(view.getContext(), "ixdetro", "show");
                LogUtil.i(tag, "ixdetro ad show umeng");
            }
            isAdneedUmengAnalytic = false;
        }


        if (mAnzhiAd != null) {
            // Marks the Anzhi bean as shown as well as this wrapper, then reports the impression
            // through adShow.
            mAnzhiAd.isShow = true;
            mAnzhiAd.adShow(view.getContext());
            isShow = true;
            LogUtil.i(tag, "anzhi ad show");
            if (isAdneedUmengAnalytic) {
                UmengAnaUtil.anaAd(view.getContext(), "anzhi", "show");
                LogUtil.i(tag, "anzhi ad show umeng");
            }
            isAdneedUmengAnalytic = false;
        }
    }

    public void onDestroy() {
    }


    //ixdetro ad click
    private void ixdetroAdClick(Context context, IxdetroNativeAd beanItem) {
        // Called with mIxdetroAd from onClicked; adClick reports the click to the SDK before any
        // navigation.
        if (beanItem != null) {
            beanItem.adClick(context);

            // APK ads start a download tagged "ixdetro". Web ads open the target in WebActivity. Any
            // other kind only gets the SDK click report.
            if (mIxdetroAd.isApk()) {
                String appTitle = mIxdetroAd.getName();
                String targetId = mIxdetroAd.getId();
                String targetUrl = mIxdetroAd.getTarget();
                // The AdBean carries the position tag "ixdetro" into AdUtil.downloadApk, along
                // with the ad's id, target URL and name.
                AdBean bean = new AdBean();
                bean.setAdPos("ixdetro");
                AdUtil.downloadApk(context, targetId, targetUrl, appTitle, bean);
                LogUtil.i(tag, "app title = " + appTitle);
            } else {
                if (mIxdetroAd.isWeb()) {
                    WebActivity.launch(context, mIxdetroAd.getTarget());
                }
            }
        }
    }


    //anzhi ad click
    private void anzhiAdClick(Context context, AdAnzhiBean beanItem) {
        // Anzhi clicks always go to an APK download after adClick reports the click: the bean's
        // id, target URL and name are passed with an AdBean tagged "anzhi".
        if (beanItem != null) {
            beanItem.adClick(context);

            String appTitle = beanItem.name;
            String targetId = beanItem.id;
            String targetUrl = beanItem.targetURL;
            AdBean bean = new AdBean();
            bean.setAdPos("anzhi");
            AdUtil.downloadApk(context, targetId, targetUrl, appTitle, bean);
            LogUtil.i(tag, "app title = " + appTitle);
        }
    }
}
