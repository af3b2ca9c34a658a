/*
 * Shows a full-screen, non-cancelable splash dialog that picks one splash source, counts down and
 * then tells its SplashFinishListener to finish. After the view is created, load() chooses between
 * the default splash image (for local VIP users), the app's own ad bean returned by
 * AdUtil.getSplashAd, and third-party platforms from the online sort list, of which only "gdt" is
 * handled. A CountDownTimer limits how long the dialog stays up. Most paths end in closeSplash,
 * which notifies the listener only while the fragment is resumed. onResume restarts the timer, and
 * a resume after an interrupted countdown closes the splash at once.
 */
package com.ixdetro.picasso.view.splash;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashFragment extends DialogFragment implements View.OnClickListener {

    private final static String TAG = SplashFragment.class.getSimpleName();

    /**
     * Total countdown length in ms, starting at 15000. The chosen splash path resets it to 5000,
     * or to 0 after an error, and onResume compares mSplashTime against it.
     */
    private long SPLASH_TOTAL_TIME = 5 * 3 * 1000;
    private ImageView mSplashImage;
    private ImageView mSplashIxdetroLogo;
    /**
     * The single active countdown; each restart cancels the old timer before making a new one, so
     * two timers never run at once.
     */
    private CountDownTimer splashCDT;
    /**
     * Counts third-party platforms that reported no ad; once it reaches splashAdCount the splash
     * closes.
     */
    private int failedSplashAdCount = 0;
    /**
     * True only between onResume and onPause; closeSplash notifies the listener only when this is
     * set.
     */
    private boolean fragmentIsResume = false;
    private SplashFinishListener mSplashFinishListener;
    /**
     * Set once a splash source has been chosen; until then a 15000 ms countdown closes the splash
     * after about 5 s (see onTick).
     */
    private boolean loadLocalSplashConfig = false;
    /**
     * Remaining countdown time, updated on every tick; onResume uses it to tell a fresh start from
     * a resume after an interruption.
     */
    private long mSplashTime = SPLASH_TOTAL_TIME;
    /**
     * Number of supported platforms in the filtered sort list; it is the failure limit checked in
     * markInValidSplashInVisible.
     */
    private int splashAdCount = 0;
    /**
     * Platforms still in the running, in priority order; failed ones are removed, and index 0 is
     * treated as the one to show.
     */
    private ArrayList<String> splashSort = new ArrayList<>();
    /**
     * Platform names this fragment can display; the online sort list is filtered against it.
     */
    private ArrayList<String> supportList = new ArrayList<>();

    private View adTagView;

    private FrameLayout containerGDT;
    private View rootViewGroup;

    public static final String KEY = "key";

    private View skipView;

    public void setSplashFinishListner(SplashFinishListener listener) {
        mSplashFinishListener = listener;
    }

    /**
     * Only shows the dialog with an empty argument Bundle; the caller must still call load() once
     * the view exists, and without a listener a finished splash notifies nobody.
     */
    public static SplashFragment launch(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SplashFragment splash = new SplashFragment();
        splash.setArguments(new Bundle());
        splash.show(fm, TAG);
        return splash;
    }

    public static SplashFragment launch(FragmentActivity activity, SplashFinishListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SplashFragment splash = new SplashFragment();
        splash.setSplashFinishListner(listener);
        splash.setArguments(new Bundle());
        splash.show(fm, TAG);
        return splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme with no title bar, so the splash covers the whole activity.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Clears any ad bean left by an earlier splash; a new one is stored only when an APK ad is
        // tapped.
        AdManager.setSplashAdBean(null);
        // Back cannot dismiss the dialog, so it ends only through closeSplash and the listener.
        setCancelable(false);
        LogUtil.i(TAG, "onCreate");

        supportList.add("gdt");

        // A second splash while the home screen already exists keeps the same 15000 ms limit and
        // is reported as a separate analytics event.
        if (HomeActivity.hasInstance) {
            //如果程序正在运行的话，启动开屏广告的时候使用
            SPLASH_TOTAL_TIME = 3 * 5 * 1000;
            UmengAnaUtil.generalOp(getActivity(), "splash_show_again");
        }

        // Keeping mSplashTime equal to the total lets the first onResume run the full countdown
        // instead of treating it as an interrupted one.
        mSplashTime = SPLASH_TOTAL_TIME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");

        // rootViewGroup is assigned before initView, because the channel logo code reads its
        // context and views.
        rootViewGroup = inflater.inflate(R.layout.splash_default_view, null);
        View adCloadView = rootViewGroup.findViewById(R.id.close_ad_rl);
        skipView = rootViewGroup.findViewById(R.id.close_ad_tv);
        adCloadView.setVisibility(View.VISIBLE);
        // Clicks on the close area go to onClick, which closes the splash.
        adCloadView.setOnClickListener(this);

        initView(rootViewGroup);
        return rootViewGroup;
    }

    /**
     * Requires onCreateView to have run, because every load path touches rootViewGroup and the
     * views bound in initView.
     */
    public void load() {
        // load ad
        if (VipManager.isVipLocal(getActivity())) {
            loadDefaultSplash();
        } else {
            loadSplashAd();
        }
    }

    private void loadSplashAd() {
        AdUtil.getSplashAd(getActivity(), new DBDiskCache.OnSplashFinishListener() {

            @Override
            public void onFinish(AdSplashBean adSplashBean) {
                try {
                    //这里判断Activity是否可用
                    if (getActivity() == null || getActivity().isFinishing()) {
                        LogUtil.i(TAG, "getActivity is null or is finishing == " + getActivity());
                        return;
                    }
                    LogUtil.i(TAG, "loadSplashAd onFinish adSplashBean == " + adSplashBean);
                    // The app's own ad takes priority: the 15 s timer is replaced by a 5000 ms one
                    // and the third-party platforms are never tried.
                    if (adSplashBean != null) {
                        //adesk广告对象不为空
                        if (splashCDT != null) {
                            splashCDT.cancel();
                        }

                        SPLASH_TOTAL_TIME = 5000;
                        mSplashTime = SPLASH_TOTAL_TIME;
                        startTimerCutDown(mSplashTime);
                        loadIxdetroSplash(adSplashBean);
                        loadLocalSplashConfig = true;
                        return;
                    }
                    // Keeps only non-null names found in supportList; for example, a sort of
                    // ["x","gdt",null] becomes ["gdt"] with splashAdCount 1.
                    splashSort = IxdetroOnlineConfig.getSort(IxdetroOnlineConfig.PosType.Splash);
                    ArrayList<String> rightSort = new ArrayList<String>();
                    for (String string : splashSort) {
                        //过滤掉不支持的ssp
                        if (string != null && supportList.indexOf(string) != -1) {
                            rightSort.add(string);
                        }
                    }

                    splashAdCount = rightSort.size();
                    splashSort = new ArrayList<>(rightSort);

                    //开始加载window显示的广告
                    boolean thirdSplashResult = loadThirdSplash(new ArrayList<>(rightSort));
                    // When no platform has both an appkey and a posid, no ad request was started,
                    // so the default image is shown instead.
                    if (!thirdSplashResult) {
                        loadLocalSplashConfig = true;
                        loadDefaultSplash();
                    } else {
                        if (splashSort != null && !splashSort.isEmpty()) {
                            splashAdViewTransfer(splashSort.get(0));
                            loadLocalSplashConfig = true;
                        } else {
                            loadDefaultSplash();
                            loadLocalSplashConfig = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                    loadDefaultSplash();
                } catch (Error error) {
                    error.printStackTrace();
                    CrashlyticsUtil.logException(error);
                    loadDefaultSplash();
                }
            }

        });
    }

    /**
     * Makes the container of the current head of splashSort visible; called when an ad appears and
     * after a failed platform is removed.
     */
    private void markValidSplashAdVisible() {
        LogUtil.i(TAG, "markValidSplashAdVisible");
        if (splashSort != null && !splashSort.isEmpty()) {
            String adplatform = splashSort.get(0);
            if ("gdt".equalsIgnoreCase(adplatform)) {
                if (containerGDT != null) {
                    containerGDT.setVisibility(View.VISIBLE);
                }
            }

            LogUtil.i(TAG, "current valid ad is ==== " + adplatform);
        }
    }

    /**
     * Handles a platform that reported no ad: the platform is removed and hidden, the next one is
     * shown, and the splash closes once every supported platform has failed; with one platform,
     * its first failure closes it.
     */
    private void markInValidSplashInVisible(String adplatform) {
        LogUtil.i(TAG, "markInValidSplashInVisible adplatform = " + adplatform);

        AdUtil.analyticsSplashAd(getActivity(), "splash_ad_invalid", "" + adplatform);

        if (splashSort != null && !splashSort.isEmpty()) {
            splashSort.remove(adplatform);
        }
        if ("gdt".equalsIgnoreCase(adplatform)) {
            if (containerGDT != null) {
                containerGDT.setVisibility(View.INVISIBLE);
            }
        }

        markValidSplashAdVisible();
        failedSplashAdCount++;
        if (failedSplashAdCount >= splashAdCount) {
            closeSplash();
        }
    }

    /**
     * Returns true if at least one ad request was started; only "gdt" entries with non-empty
     * appkey and posid count.
     */
    private boolean loadThirdSplash(ArrayList<String> splashList) {
        boolean result = false;

        if (splashList != null && !splashList.isEmpty()) {
            for (String string : splashList) {
                LogUtil.i(TAG, "splash platform = " + string);
                String appkey = IxdetroOnlineConfig.getAppkey(string);
                String posid = IxdetroOnlineConfig.getPosIdMap(IxdetroOnlineConfig.PosType.Splash).get(string);
                if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(posid)) {
                    if (string.equalsIgnoreCase("gdt")) {
                        mSplashIxdetroLogo.setVisibility(View.VISIBLE);
                        // Clearing the root listener stops taps on the ad area from closing the
                        // splash while the SDK shows its ad.
                        rootViewGroup.setOnClickListener(null);
                        addGdtAd(rootViewGroup, appkey, posid);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Marks the container of the given platform as selected and visible; any container that was
     * never selected is hidden.
     */
    private void splashAdViewTransfer(String adplatform) {
        if ("gdt".equalsIgnoreCase(adplatform)) {
            if (containerGDT != null) {
                containerGDT.setVisibility(View.VISIBLE);
                containerGDT.setSelected(true);
            }
        }

        if (containerGDT != null) {
            if (!containerGDT.isSelected()) {
                containerGDT.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Shows the app's own ad image and records a display. Tap behaviour depends on whether the
     * bean can be clicked at all.
     */
    private void loadIxdetroSplash(final AdSplashBean adSplashBean) {
        if (adSplashBean != null) {
            LogUtil.i(TAG, "loadIxdetroSplash ad splash bean = " + adSplashBean);
            rootViewGroup.findViewById(R.id.close_ad_rl);
            adTagView.setVisibility(View.VISIBLE);
            AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "show_ad_" + adSplashBean.getAdtype());
            AdUtil.showAd(adSplashBean);
            GlideUtil.loadImage(getActivity(), adSplashBean.getImg(), mSplashImage);
            // Display-only beans, and beans without a target, hide the ad tag and close on tap
            // without reporting a click.
            if (adSplashBean.isDisplay() || TextUtils.isEmpty(adSplashBean.getTarget())) {
                adTagView.setVisibility(View.GONE);
                rootViewGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //显示直接关闭，这里不报点击
                        closeSplash();
                    }
                });
                return;
            }
            mSplashIxdetroLogo.setVisibility(View.VISIBLE);
            rootViewGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "click");
                    AdUtil.clickAd(adSplashBean);
                    // Web ads open the target page and finish the host activity; APK ads store the
                    // bean in AdManager and close. Any other type is reported as a click and the
                    // splash stays up.
                    if (adSplashBean.isWeb()) {
                        AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "click_web");
                        clickToWebPageAd(adSplashBean.getTarget());
                    } else if (adSplashBean.isApk()) {
                        AdManager.setSplashAdBean(adSplashBean);
                        AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "click_apk");
                        closeSplash();
                    }
                }
            });
        }
    }

    /**
     * Hands the container, appkey and posid to the SDK's SplashAD, whose listener drives the rest:
     * a shown ad hides the skip view, a dismissal closes the splash, and "no ad" marks the
     * platform as failed.
     */
    private void addGdtAd(View view, String appkey, String posid) {
        FrameLayout container = (FrameLayout) view.findViewById(R.id.splash_collection_fl_gdt);
        containerGDT = container;
        view.findViewById(R.id.close_ad_rl);

        LogUtil.i(TAG, "gdt appid = " + appkey + " posid = " + posid);
        adTagView.setVisibility(View.VISIBLE);

        AdUtil.analyticsSplashAd(getActivity(), "gdt", "will_show");
        new SplashAD(getActivity(), container, appkey, posid, new SplashADListener() {

            @Override
            public void onADPresent() {
                // The SDK's ad is showing, so the fragment's own skip text is hidden.
                skipView.setVisibility(View.INVISIBLE);
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "show");
                LogUtil.i(TAG, "addGdtAd onAdPresent");
                markValidSplashAdVisible();
            }

            @Override
            public void onADClicked() {
                LogUtil.i(TAG, "onADClicked");
            }

            @Override
            public void onADTick(long l) {
                LogUtil.i(TAG, "onADTick l = " + l);
            }

            public void onADExposure() {
                LogUtil.i(TAG, "onADExposure");
            }

            @Override
            public void onADDismissed() {
                LogUtil.i(TAG, "addGdtAd onAdDismissed");
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "click");
                // Dismissal by the SDK ends the splash through the normal close path.
                closeSplash();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.i(TAG, "onNoAD error = " + adError);
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "show_failed_" + adError);
                LogUtil.i(TAG, "addGdtAd SplashFail = "
                        + adError);
                markInValidSplashInVisible("gdt");
            }

        });

    }

    /**
     * Binds the image, logo and ad tag views, applies the channel logo and loads the default
     * splash image; image errors are only printed.
     */
    private void initView(View rootView) {
        mSplashImage = (ImageView) rootView.findViewById(R.id.splash_imageView);
        mSplashIxdetroLogo = (ImageView) rootView.findViewById(R.id.splash_ixdetro_logo);
        mSplashIxdetroLogo.setVisibility(View.GONE);
        adTagView = rootView.findViewById(R.id.ad_tag_tv);

        loadAnZhiBottomtLogo();
        try {
            if (mSplashImage != null) {
                GlideUtil.loadImage(mSplashImage.getContext(), R.drawable.splash, mSplashImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * For the "goapk" channel only, shows the channel logo view with its drawable as the
     * background; failures are printed and ignored.
     */
    private void loadAnZhiDefaultLogo() {
        try {
            String channel = CtxUtil.getUmengChannel(rootViewGroup.getContext());
            if (channel.equalsIgnoreCase("goapk")) {
                Drawable logo = rootViewGroup.getContext().getResources().getDrawable(R.drawable.anzhi_logo);
                View anzhiLogo = rootViewGroup.findViewById(R.id.aizhi_logo);
                if (logo != null) {
                    anzhiLogo.setBackgroundDrawable(logo);
                }

                anzhiLogo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * For the "goapk" channel, puts the bottom channel drawable into the logo view; that view
     * stays hidden until an ad path shows it.
     */
    private void loadAnZhiBottomtLogo() {
        try {
            String channel = CtxUtil.getUmengChannel(rootViewGroup.getContext());
            if (channel.equalsIgnoreCase("goapk")) {
            	
                Drawable logo = rootViewGroup.getContext().getResources().getDrawable(R.drawable.anzhi_logo_bottom);
                ImageView anzhiLogo = (ImageView) rootViewGroup.findViewById(R.id.splash_ixdetro_logo);
                if (logo != null) {
                	
                    anzhiLogo.setImageDrawable(logo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Any tap on the root view closes the splash; ad paths replace or clear this listener.
     */
    private void initDefaultViewListener() {
        rootViewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "on click splash fragment");
                closeSplash();
            }
        });
    }

    /**
     * Always stops the countdown, but tells the listener only while resumed. A close while paused
     * is finished by onResume, whose 0 ms timer calls back here.
     */
    private void closeSplash() {
        if (splashCDT != null) {
            splashCDT.cancel();
        }

        if (fragmentIsResume && mSplashFinishListener != null) {
            mSplashFinishListener.onFinish();
        }
    }

    /**
     * Opens the ad URL in WebActivity and finishes the host activity, so the user returns to home
     * from the web page.
     */
    public void clickToWebPageAd(String url) {
        AnalysisUtil.eventHasEventURL("splash_webpage", url);
        MobclickAgent.onEvent(getActivity(), "splash_webpage");
        WebActivity.lanchExitToHome(getActivity(), url);
        getActivity().finish();
    }

    /**
     * Replaces splashCDT with a timer that ticks every 1000 ms, stores the remaining time in
     * mSplashTime and calls closeSplash when it finishes.
     */
    private void startTimerCutDown(long millisInFuture) {
        LogUtil.i(TAG, "startTimerCutDown mSplashTime = " + mSplashTime);

        final long totalMillis = millisInFuture;
        splashCDT = new CountDownTimer(millisInFuture, 1000) {
            boolean needAdSplash = true;
            int timeSecond = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                mSplashTime = millisUntilFinished;
                LogUtil.i(TAG, "onTick mSplashTime = " + mSplashTime);
                if (timeSecond == 2) {
                    if (needAdSplash) {
                        needAdSplash = false;
                    }
                }
                timeSecond++;
                LogUtil.i(TAG, "onTick millisUntilFinished = " + millisUntilFinished + " millisInFuture == " + totalMillis + " loadLocalSplashConfig = " + loadLocalSplashConfig);
                // Acts as a watchdog only on 15000 ms timers: if no source is chosen yet, the
                // first tick with under 10000 ms left (about 5 s in) closes the splash.
                if (!loadLocalSplashConfig && totalMillis == 5 * 3 * 1000) {
                    if (millisUntilFinished < 2 * 5 * 1000) {
                        LogUtil.i(TAG, "need skip splash ad");
                        closeSplash();
                    }
                }
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "CountDownTimer onFinish");
                closeSplash();
            }
        };
        splashCDT.start();
    }

    /**
     * Shows the bundled splash image, makes a tap close it and runs a 5000 ms countdown. If
     * anything throws, a 0 ms timer closes the splash right away.
     */
    private void loadDefaultSplash() {
        try {
            initDefaultViewListener();
            AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "show_defalut");
            LogUtil.i(TAG, "loadNowSplash");
            if (mSplashImage != null)
                GlideUtil.loadImage(mSplashImage.getContext(), R.drawable.splash, mSplashImage);
            loadAnZhiDefaultLogo();
            if (splashCDT != null) {
                splashCDT.cancel();
            }
            SPLASH_TOTAL_TIME = 5000;
            mSplashTime = SPLASH_TOTAL_TIME;
            startTimerCutDown(mSplashTime);
        } catch (Exception e) {
            e.printStackTrace();
            //如果是exception 则直接关闭窗口
            if (splashCDT != null) {
                splashCDT.cancel();
            }
            SPLASH_TOTAL_TIME = 0;
            mSplashTime = SPLASH_TOTAL_TIME;
            startTimerCutDown(mSplashTime);
        } catch (Error error) {
            error.printStackTrace();
            //如果是exception 则直接关闭窗口
            if (splashCDT != null) {
                splashCDT.cancel();
            }
            SPLASH_TOTAL_TIME = 0;
            mSplashTime = SPLASH_TOTAL_TIME;
            startTimerCutDown(mSplashTime);
        }
    }

    /**
     * Called once the splash should go away; the host is expected to dismiss the dialog.
     */
    public interface SplashFinishListener {
        void onFinish();
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "onClick");

        // Only the close area closes the splash; clicks from other views are ignored.
        if (v != null && v.getId() == R.id.close_ad_rl) {
            closeSplash();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.i(TAG, "onResume");

        fragmentIsResume = true;
        // After an interruption mSplashTime holds the remaining time, which differs from the
        // total, so it is set to 0 and the restarted timer closes the splash at once. On a first
        // resume, 15000 equals 15000 and the full countdown runs.
        if (mSplashTime != SPLASH_TOTAL_TIME)
            mSplashTime = 0;
        if (splashCDT != null) {
            splashCDT.cancel();
        }
        startTimerCutDown(mSplashTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsResume = false;
        LogUtil.i(TAG, "onPause");
        // onResume always runs before onPause and creates the timer, so splashCDT is set here.
        splashCDT.cancel();
    }

    @Override
    public void dismiss() {
        LogUtil.i(TAG, "dismiss");
        // The timer is stopped before dismissal, and allowing state loss lets the dialog close
        // even after the activity has saved its state.
        splashCDT.cancel();
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }
}
