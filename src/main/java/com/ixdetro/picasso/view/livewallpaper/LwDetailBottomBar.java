/*
 * Bottom action bar for a live wallpaper detail page, which switches among four button states:
 * download, pause with progress, continue, and downloaded with preview. The state depends on
 * whether the item's id is in the receiver's downing list, whether its file exists in the local
 * live wallpaper directory, and whether a database record exists. Clicks for set and download
 * first go through a score gate. The action then runs on the local file, or a download starts with
 * a pending-action flag that is replayed when the completion animation ends. DownloadReceiver
 * callbacks keep the progress bar and state in step, and page lifecycle events clear the pending
 * flags and check for a waiting score redemption. setItem must run after inflation and before any
 * click or download callback, because nearly every method reads mItem and the views.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.scorewall.SWLocalBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.PermissionUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.scroewall.SWScoreDialogFragment;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LwDetailBottomBar extends FrameLayout implements DownloadListener,
        View.OnClickListener, DetailPage.LifeCycleListener {

    private static final String tag = LwDetailBottomBar.class.getSimpleName();

    /**
     * Values stored in clickTag; the pause, stop and continue handlers pick the "lw_download_*"
     * analytics key only for CLICK_DOWNLOAD, and every other value, including CLICK_SETSL and
     * CLICK_PREVIEW, picks the preview key.
     */
    public static final int CLICK_SETSL = 1;
    public static final int CLICK_DOWNLOAD = 2;
    public static final int CLICK_PREVIEW = 3;

    private LinearLayout previewLayout;
    private LinearLayout downloadLayout1;
    private LinearLayout pauseLayout;
    private RelativeLayout setDownloaded;
    /**
     * Assigned only in setItem and dereferenced without null checks almost everywhere else, so
     * setItem must come first.
     */
    private LwBean mItem;
    /**
     * Pending action: when set, downloadCompleted calls setScreenLocker after the completion
     * animation ends; it is cleared by onPause, by setUserVisibleHint(false) and just before it
     * runs.
     */
    private boolean mIsSetSl;
    private Button previewDownloaded;
    private ProgressBar downloadBar;
    /**
     * Step counter for the short progress sweep in downloadError; the timer task moves it from 0
     * to 10.
     */
    private int errorProgress = 0;
    /**
     * While true, downloadProgressUpdate leaves the bar alone, so a paused download keeps showing
     * its last progress.
     */
    private boolean isDownloadPause = false;
    /**
     * Pending action for setLw, run after the completion animation, with the same clearing rules
     * as mIsSetSl.
     */
    private boolean mIsSet;
    /**
     * Pending action for previewLw, run after the completion animation; the second call then finds
     * the file and launches the preview.
     */
    private boolean mIsPreview;
    private ImageView mShareDownloaded;
    private ImageView mShareNotDownloaded;
    private View mStopPauseDownload;
    private View mPauseDownload;
    private DownLoadFinishListener mFinishListener;
    /**
     * True only when the last downloadLw call was not a preview download and so wrote the database
     * row; downloadCompleted notifies the finish listener only in that case.
     */
    private boolean mInsertedDB;
    private FrameLayout notPreviewLayout;

    /**
     * Static, so it is shared by every bar instance; handleUseScore reads it and resets it to
     * false on resume, so a waiting redemption is offered at most once.
     */
    public static boolean USESCORE = false;
    public int clickTag = 0;

    /**
     * Callback for the action behind the score gate; it runs at once when no score is needed, or
     * after the user confirms the deduction.
     */
    public interface NoScoreWallListener {
        void doNoScoreWall();
    }

    public LwDetailBottomBar(Context context) {
        super(context);
    }

    public LwDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LwDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assigns the item before setBtnVisible and initScoreUI, which both read it. Registers for
     * page lifecycle and receiver download events, so the item must already be set when those
     * events arrive.
     */
    public void setItem(LwBean item, DetailPage<LwBean> page) {
        LogUtil.i(tag, "setItem");
        page.addLifeCycleListener(this);
        this.mItem = item;
        setBtnVisible();
        DownloadReceiver.addDownloadListener(this);

        initScoreUI(false);
    }

    /**
     * The listener is told that the item is now stored locally: after a DB insert in the set and
     * download paths, on completion of a non-preview download, and on resume when the saved
     * download count is above zero.
     */
    public void setFinishListener(DownLoadFinishListener listener) {
        this.mFinishListener = listener;
    }


    /**
     * Child views can only be found after inflation, so all lookups happen here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        notPreviewLayout = (FrameLayout) findViewById(R.id.notPreviewLayout);
        previewLayout = (LinearLayout) findViewById(R.id.previewLayout);
        downloadLayout1 = (LinearLayout) findViewById(R.id.downloadLayout1);
        pauseLayout = (LinearLayout) findViewById(R.id.pauseLayout);

        // In onClick, pauseDeleteTextView acts as the pause button (and setContinueVisible swaps
        // its listener to resume), while pauseTextView deletes the download.
        mStopPauseDownload = findViewById(R.id.pauseDeleteTextView);
        mPauseDownload = findViewById(R.id.pauseTextView);
        previewDownloaded = (Button) findViewById(R.id.lw_setsl_downloaded);
        setDownloaded = (RelativeLayout) findViewById(R.id.lw_set_downloaded);
        mShareNotDownloaded = (ImageView) findViewById(R.id.detail_bottom_share_iv);
        mShareDownloaded = (ImageView) findViewById(R.id.detail_bottom_down_share_iv);


        // Both button groups send their clicks to onClick, which tells them apart by view id.
        downloadLayout1.findViewById(R.id.lw_set_not_downloaded).setOnClickListener(this);
        downloadLayout1.findViewById(R.id.lw_setsl_not_downloaded).setOnClickListener(this);
        downloadLayout1.findViewById(R.id.lw_down_not_downloaded).setOnClickListener(this);
        previewLayout.findViewById(R.id.lw_down_downloaded).setOnClickListener(this);
        previewDownloaded.setOnClickListener(this);
        setDownloaded.setOnClickListener(this);
        mShareNotDownloaded.setOnClickListener(this);
        mShareDownloaded.setOnClickListener(this);
        mStopPauseDownload.setOnClickListener(this);
        mPauseDownload.setOnClickListener(this);
        downloadBar = (ProgressBar) findViewById(R.id.downloadBar);
        // Progress values from the receiver are written as given, so they are read against this
        // maximum of 100.
        downloadBar.setMax(100);
        downloadBar.setProgress(0);
    }

    /**
     * 积分墙模块UI隐藏及显示
     */
    private void initScoreUI(boolean isHide) {
        // Each score text and divider comes in two copies, one in the downloaded layout and one in
        // the not-downloaded layout, and both are updated together.
        TextView scoreText = (TextView) previewLayout.findViewById(R.id.lw_set_downloaded_score);
        TextView scoreText2 = (TextView) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded_score);

        View scoreLineView = previewLayout.findViewById(R.id.lw_set_downloaded_score_line);
        View scoreLineView2 = notPreviewLayout.findViewById(R.id.lw_set_not_downloaded_score_line);

        // 要求隐藏,或积分为0,或者已下载,都不要显示积分
        if (isHide || mItem.score <= 0 || (hasLwFile() && hasLwInDB())) {
            RelativeLayout lwSetDownloadBtn = (RelativeLayout) previewLayout.findViewById(R.id.lw_set_downloaded);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lwSetDownloadBtn.getLayoutParams();
            // Restores full weight so the set button fills the space left by the hidden price box.
            params.weight = 1;
            lwSetDownloadBtn.setLayoutParams(params);

            RelativeLayout lwSetNotDownloadBtn = (RelativeLayout) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lwSetNotDownloadBtn.getLayoutParams();
            params2.weight = 1;
            lwSetNotDownloadBtn.setLayoutParams(params2);


            // 消除要花多少积分框
            scoreText.setVisibility(GONE);
            scoreText2.setVisibility(GONE);
            scoreLineView.setVisibility(GONE);
            scoreLineView2.setVisibility(GONE);

        } else {
            RelativeLayout lwSetDownloadBtn = (RelativeLayout) previewLayout.findViewById(R.id.lw_set_downloaded);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lwSetDownloadBtn.getLayoutParams();
            params.weight = 0.8f;
            lwSetDownloadBtn.setLayoutParams(params);

            // 显示要花多少积分(只显示数字)
            scoreText.setVisibility(VISIBLE);
            scoreText.setText(mItem.score + "");

            RelativeLayout lwSetNotDownloadBtn = (RelativeLayout) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lwSetNotDownloadBtn.getLayoutParams();
            params2.weight = 0.8f;
            lwSetNotDownloadBtn.setLayoutParams(params2);

            // 显示要花多少积分
            scoreText2.setVisibility(VISIBLE);
            scoreText2.setText(mItem.score + "");
        }
    }

    /**
     * The storage-permission check comes before everything else; if it returns false, the click is
     * dropped and the user must tap again.
     */
    @Override
    public void onClick(View v) {
        if (!PermissionUtil.requestWriteExternalStorage(v.getContext())) {
            return;
        }
        LogUtil.i(tag, "onClick");
        switch (v.getId()) {
            // Setting a wallpaper goes through the score gate; the analytics events and
            // clickSetWallpaper run only from the callback, so they are skipped while the score
            // wall is shown.
            case R.id.lw_set_not_downloaded:
            case R.id.lw_set_downloaded:
                showScoreWall(new NoScoreWallListener() {

                    @Override
                    public void doNoScoreWall() {
                        AnalysisUtil.event("lw_set_click",
                                mItem.metaInfo().module,
                                AnalysisKey.URL_DETAIL, mItem.id);
                        MobclickAgent.onEvent(getContext(), "lw_download");
                        clickSetWallpaper();
                    }
                });
                break;
            // Download also goes through the score gate; clickTag is recorded first so the later
            // pause, stop or continue analytics use the download keys.
            case R.id.lw_down_not_downloaded:
            case R.id.lw_down_downloaded:
                clickTag = CLICK_DOWNLOAD;
                showScoreWall(new NoScoreWallListener() {

                    @Override
                    public void doNoScoreWall() {
                        clickDownload();
                    }
                });
                break;
            // The screen-locker path has no score gate. With the file present it applies at once;
            // otherwise it downloads (recording a DB row) and sets mIsSetSl so the locker is
            // applied after completion.
            case R.id.lw_setsl_not_downloaded:
            case R.id.lw_setsl_downloaded:
                clickTag = CLICK_SETSL;
                if (this.hasLwFile()) {
                    mIsSetSl = false;
                    MobclickAgent.onEvent(getContext(), "lw_setsl_download");
                    setScreenLocker();
                } else {
                    isDownloadPause = false;
                    downloadLw(false);
                    mIsSetSl = true;

                    ToastUtil.showToast(getContext(), R.string.lw_loading);
                }
                break;
            case R.id.detail_bottom_share_iv:
            case R.id.detail_bottom_down_share_iv:
                initShareMenu();
                break;
            // The pause flag is set before sending the pause, so progress events still in flight
            // do not move the bar. setContinueVisible then turns this same view into the resume
            // button.
            case R.id.pauseDeleteTextView:
                isDownloadPause = true;
                String key = clickTag == CLICK_DOWNLOAD ? "lw_download_pause" : "lw_preview_download_pause";
                AnalysisUtil.event(key, mItem.metaInfo().module,
                        AnalysisKey.URL_DETAIL, mItem.id);
                MobclickAgent.onEvent(getContext(), key);
                DownloadCommonUtils.pause(getContext(), mItem);
                setContinueVisible();
                break;
            // Stop removes the queued download and the DB row, then returns to the plain download
            // state.
            case R.id.pauseTextView:
                LogUtil.i(tag, "delete download");
                String tag2 = clickTag == CLICK_DOWNLOAD ? "lw_download_stop" : "lw_preview_download_stop";
                AnalysisUtil.event(tag2, mItem.metaInfo().module,
                        AnalysisKey.URL_DETAIL, mItem.id);
                MobclickAgent.onEvent(getContext(), tag2);
                DownloadCommonUtils.delete(getContext(), mItem.id, mItem.metaInfo().type);
                setDownloadVisible();
                deleteLwInfoFromDB(mItem.id);
                break;
        }
    }

    /**
     * Public entry for preview. Without the file, it downloads with isPreview true (no DB row),
     * and completion calls previewLw again through mIsPreview; the second call then finds the file
     * and launches the preview activity.
     */
    public void previewLw() {
        clickTag = CLICK_PREVIEW;
        if (this.hasLwFile()) {
            AnalysisUtil.event("lw_preview_download",
                    mItem.metaInfo().module,
                    AnalysisKey.URL_DETAIL, mItem.id);
            mIsPreview = false;
            MobclickAgent.onEvent(getContext(), "lw_preview_download");
            LwPreviewActivity.launch(getContext(), mItem.id, mItem);
        } else {
            AnalysisUtil.event("lw_preview_not_download",
                    mItem.metaInfo().module,
                    AnalysisKey.URL_DETAIL, mItem.id);
            isDownloadPause = false;
            downloadLw(true);
            mIsPreview = true;

            ToastUtil.showToast(getContext(), R.string.lw_loading);
        }
    }

    /**
     * Applying needs a mounted SD card, a DB record (inserted here if missing, aborting on
     * failure), and an engine that needs no update; any failed step shows a toast and stops.
     */
    private void setScreenLocker() {
        if (mItem == null) {
            ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
            return;
        }
        AnalysisUtil.event("sl_dynamic_set_click",
                SlBean.getMetaInfo().module,
                AnalysisKey.URL_DETAIL, mItem.id);
        if (DeviceUtil.isSDCardMounted()) {
            // 数据库中可能不存在收藏记录，这里也添加一次收藏。
            if (!hasLwInDB()) {
                try {
                    insertLwDB();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                    return;
                }
            }
            if (CtxUtil.checkEngineNeedUpdate(getContext(), Const.Dir.LOCAL_LW
                    + File.separator + mItem.id)) {
                ToastUtil.showToast(getContext(), R.string.sl_upload_engine);
                return;
            }
            SlUtil.applyDynamic(getContext(), mItem.id, true);
        } else {
            ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
        }
    }

    /**
     * Failures are only printed, so a stop still succeeds visually even if the row remains.
     */
    private void deleteLwInfoFromDB(String id) {
            try {
                LwDbAdapter.getInstance().deleteContent(getContext(), id);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 弹出积分墙
     *
     * @return 是否弹出了积分墙
     */
    private boolean showScoreWall(final NoScoreWallListener listener) {
        // 积分为0,或者已下载,都不要弹出积分墙
        if ((hasLwFile() && hasLwInDB())
                || mItem.score <= 0) {
            if (listener == null) return false;
            listener.doNoScoreWall();
            return false;
        }

        int diff = mItem.score - SWScoreManager.getLocalScore().totalScore;
        if (diff > 0) {
            // 我的积分小于当前点击项需要积分，弹出积分墙
            SWScoreDialogFragment.launch((FragmentActivity) getContext(), mItem);
            return true;
        } else {
            String msg = String.format(getResources().getString(R.string.sw_decrement_notice),
                SWScoreManager.getLocalScore().totalScore, mItem.score);
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
            builder.setTitle(R.string.tip);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButtonSelected(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SWLocalBean localBean = SWScoreManager.getLocalScore();
                    // The deduction is saved before the action runs, so the points are spent even
                    // if the action later fails.
                    localBean.totalScore = localBean.totalScore - mItem.score;
                    SWScoreManager.saveLocalScore();
                    if (listener != null) listener.doNoScoreWall();
                    // Hides the price right after paying, although the file may not exist yet.
                    initScoreUI(true);
                }
            });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        }
        return false;
    }

    /**
     * 点击设置
     */
    private void clickSetWallpaper() {
        // There are three cases: with file and DB row, set now; with a file but no row, insert the
        // row, notify, then set; with no file, download and set afterwards through mIsSet.
        if (this.hasLwFile() && this.hasLwInDB()) {
            setLw();
        } else if (this.hasLwFile()) {
            // insertLwDB rethrows as RuntimeException, which lands here; the toast is shown and
            // nothing is set.
            try {
                insertLwDB();
            } catch (Exception e) {
                ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                return;
            }
            if (mFinishListener != null) {
                mFinishListener.onFinish();
            }
            setLw();
        } else {
            mIsSet = true;
            isDownloadPause = false;
            downloadLw(false);
            ToastUtil.showToast(getContext(), R.string.lw_loading);
        }
    }

    /**
     * 点击下载
     */
    private void clickDownload() {
        // Same three cases as clickSetWallpaper, but the file-and-row case only reports that the
        // file exists, and the file-only case just records the row and reports it as finished.
        if (this.hasLwFile() && this.hasLwInDB()) {
            ToastUtil.showToast(getContext(), R.string.file_exist);
        } else {
            AnalysisUtil.event("lw_download",
                    mItem.metaInfo().module,
                    AnalysisKey.URL_DETAIL, mItem.id);
            if (this.hasLwFile()) {
                try {
                    insertLwDB();
                } catch (Exception e) {
                    ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                    return;
                }
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                }
                ToastUtil.showToast(getContext(), R.string.lw_download_finish);
            } else {
                isDownloadPause = false;
                MobclickAgent.onEvent(getContext(), "lw_download");
                downloadLw(false);
                ToastUtil.showToast(getContext(), R.string.lw_download_start);
            }
        }
    }

    private void initShareMenu() {
        // The share title falls back to a fixed text when the item has no name. The content wraps
        // a non-empty name in # marks between two fixed phrases.
        String mShareTitle = mItem.name;
        if (TextUtils.isEmpty(mShareTitle)){
            mShareTitle = "示例应用";
        }
        String mShareContent = "我@示例应用 发现了一款#精美动态壁纸#";
        mShareContent = mShareContent + (TextUtils.isEmpty(mItem.name) ? "" : "#" + mItem.name + "#");
        mShareContent = mShareContent + "#安卓动态壁纸#，还有海量动态壁纸等你来拿。快来看看，点我点我！";
        ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.imageURL, mShareTitle, mShareContent);
    }

    /**
     * Non-preview downloads write the DB row before anything is queued, and a failed insert stops
     * with no download started. Preview downloads reset mInsertedDB so completion does not notify
     * the finish listener.
     */
    private void downloadLw(boolean isPreview) {
        if (DeviceUtil.isSDCardMounted()) {
            mInsertedDB = false;
            if (!isPreview) {
                mInsertedDB = true;
                try {
                    LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(),
                            mItem.id, mItem.name, mItem.imageURL, mItem.zipURL, mItem.diy);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                    return;
                }
            }

            // If the file already exists, the completion path is called directly with meta 2, so
            // pending actions run exactly as after a real download.
            if (new File(Const.Dir.LOCAL_LW, mItem.id).exists()) {
                setPreviewVisible();
                downloadCompleted(mItem.id, 2);
            } else {
                // The id goes into the shared downing list so that setBtnVisible, on a rebuilt
                // page, shows the pause state for this item.
                DownloadReceiver.downingList.add(mItem.id);
                DownloadCommonUtils.add(getContext(), mItem);
                setPauseVisible();
            }
        } else {
            ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
        }
    }

    /**
     * Requires a mounted SD card and an up-to-date engine. DIY items are handed to checkDiy's
     * dialog. Otherwise it previews through LwSetManager when LwPrefUtil reports the wallpaper
     * service started, or opens the preview activity if not.
     */
    private void setLw() {
        if (DeviceUtil.isSDCardMounted()) {
            String lwpPath = Const.Dir.LOCAL_LW + File.separator + mItem.id;
            if (CtxUtil.checkEngineNeedUpdate(getContext(), lwpPath)) {
                ToastUtil.showToast(getContext(), R.string.upload_engine);
                return;
            }
            if (!checkDiy(lwpPath)) {
                if (LwPrefUtil.isLwpStarted(getContext())) {
                    LwSetManager.getInstance().gotoPreview(getContext(), lwpPath, true);
                } else {
                    LwPreviewActivity.launch(getContext(), mItem.id, mItem);
                }
            }
        } else {
            ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
        }
    }

    /**
     * Returns false for non-DIY items so setLw carries on. For DIY items it shows a dialog and
     * returns true: the positive button opens the preview activity for editing, and the negative
     * button repeats setLw's started-or-not choice.
     */
    private boolean checkDiy(final String lwpPath) {
        if (!mItem.isDiy()) return false;
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.lw_diy_notice);
        builder.setPositiveButton(R.string.lw_diy_notice_DIY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                LwPreviewActivity.launch(getContext(), mItem.id, mItem);
            }
        });
        builder.setNegativeButton(R.string.lw_diy_notice_SET, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (LwPrefUtil.isLwpStarted(getContext())) {
                    LwSetManager.getInstance().gotoPreview(getContext(), lwpPath, true);
                } else {
                    LwPreviewActivity.launch(getContext(), mItem.id, mItem);
                }
            }
        });
        builder.show();
        return true;
    }

    /**
     * Reports false whenever the SD card is unmounted, even if the file is present.
     */
    private boolean hasLwFile() {
        if (DeviceUtil.isSDCardMounted()) {
            File src = new File(Const.Dir.LOCAL_LW, mItem.id);
            return src.exists();
        }
        return false;
    }

    /**
     * A missing adapter or any query exception counts as "not in the DB", which puts the item back
     * into the download paths.
     */
    private boolean hasLwInDB() {
        LwDbAdapter db = LwDbAdapter.getInstance();
        if (db == null) return false;
        try {
            if (db.hasContent(getContext(), mItem.id)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wrapping the checked failure lets callers catch it, show one toast and abort the step that
     * needed the row.
     */
    private void insertLwDB() {
        try {
            LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(),
                    mItem.id, mItem.name, mItem.imageURL, mItem.zipURL, mItem.diy);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Priority order: an active download in the downing list shows pause. With a mounted SD card,
     * a DB row plus file shows preview, and anything else checks the temp directory. With no SD
     * card, a toast appears and the download state shows. Any exception falls back to the
     * temp-directory check.
     */
    private void setBtnVisible() {
        LogUtil.i(tag, "getMainActivity() = " + getContext());
        LogUtil.i(tag, "getMainActivity().downingList = " + DownloadReceiver.downingList);
        try {
            if (DownloadReceiver.downingList.contains(mItem.id)) {
                setPauseVisible();
            } else if (DeviceUtil.isSDCardMounted()) {
                final LwDbAdapter md = LwDbAdapter.getInstance();
                final File src = new File(Const.Dir.LOCAL_LW, mItem.id);
                final boolean isExist = md.hasContent(getContext(), mItem.id);
                if (isExist && src.exists()) {
                    // 数据库记录和本地文件都存在
                    setPreviewVisible();
                } else {
                    prepareDownload();
                }
            } else {
                ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
                setDownloadVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
            prepareDownload();
        }
    }

    /**
     * Public hook to re-evaluate the button state after outside changes to the file, the DB or the
     * download list.
     */
    public void refreshBtn() {
        setBtnVisible();
    }

    /**
     * Creates the temp directory if needed. A null listing (directory unreadable or not created)
     * falls back to the plain download state.
     */
    private void prepareDownload() {
        final File sdDir = new File(Const.Dir.TEMP_LW);
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        final String[] fileNames = sdDir.list();
        if (fileNames == null) {
            setDownloadVisible();
            return;
        }
        for (String name : fileNames) {
            // indexOf matches any temp file name that contains the item id anywhere, so a partial
            // download shows the continue state. For example, id "12" matches a file named
            // "x12.tmp".
            int index = name.indexOf(mItem.id);
            LogUtil.i(tag, "setBtnVisible", "name = " + name + ", mId = " + mItem.id + ", index = " + index);
            if (index != -1) {
                setContinueVisible();
                return;
            }
        }
        setDownloadVisible();
    }

    /**
     * Downloaded state: only the preview layout is shown, with no progress bar.
     */
    private void setPreviewVisible() {
        notPreviewLayout.setVisibility(GONE);
        previewLayout.setVisibility(VISIBLE);
        downloadLayout1.setVisibility(GONE);
        pauseLayout.setVisibility(GONE);
        downloadBar.setVisibility(GONE);
    }

    /**
     * Initial state: the not-downloaded buttons show, and the pause row and bar are hidden.
     */
    private void setDownloadVisible() {
        notPreviewLayout.setVisibility(VISIBLE);
        previewLayout.setVisibility(GONE);
        downloadLayout1.setVisibility(VISIBLE);
        pauseLayout.setVisibility(GONE);
        downloadBar.setVisibility(GONE);
    }

    /**
     * Downloading state. The listener is reset to this bar because setContinueVisible replaces it
     * with a resume handler; without the reset, the button would keep resuming instead of pausing.
     */
    private void setPauseVisible() {
        notPreviewLayout.setVisibility(VISIBLE);
        previewLayout.setVisibility(GONE);
        downloadLayout1.setVisibility(GONE);
        pauseLayout.setVisibility(VISIBLE);
        downloadBar.setVisibility(VISIBLE);
        mStopPauseDownload.setBackgroundResource(R.drawable.pause_img_btn);
        ((TextView) mStopPauseDownload).setText(R.string.pause);
        mStopPauseDownload.setOnClickListener(this);
    }

    /**
     * Paused state: same layout as downloading, but the button shows "go on" and gets its own
     * resume listener.
     */
    private void setContinueVisible() {
        notPreviewLayout.setVisibility(VISIBLE);
        previewLayout.setVisibility(GONE);
        downloadLayout1.setVisibility(GONE);
        pauseLayout.setVisibility(VISIBLE);
        downloadBar.setVisibility(VISIBLE);
        mStopPauseDownload.setBackgroundResource(R.drawable.start_img_btn);
        ((TextView) mStopPauseDownload).setText(R.string.go_on);
        mStopPauseDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtil.isSDCardMounted()) {
                    ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
                    return;
                }
                // Resuming clears the pause flag so progress updates move the bar again. It
                // re-inserts the DB row, logs the continue event, re-queues the item and switches
                // back to the pause state; on any failure it toasts and stays paused.
                isDownloadPause = false;
                try {
                    LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(), mItem.id,
                            mItem.name, mItem.imageURL, mItem.zipURL, mItem.diy);
                    String tagStr = clickTag == CLICK_DOWNLOAD ? "lw_download_continue" : "lw_preview_download_continue";
                    AnalysisUtil.event(tagStr, mItem.metaInfo().module,
                            AnalysisKey.URL_DETAIL, mItem.id);
                    MobclickAgent.onEvent(getContext(), tagStr);
                    DownloadCommonUtils.add(getContext(), mItem);
                    setPauseVisible();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                }
            }
        });
    }

    /**
     * Same layout as setPreviewVisible, but the preview row slides in, and the caller's listener
     * gets onAnimationEnd, where pending actions run.
     */
    private void setPreviewVisibleWithAnim(Animation.AnimationListener listener) {
        notPreviewLayout.setVisibility(GONE);
        previewLayout.setVisibility(VISIBLE);
        // 下载完成时添加动画
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_bottom_translate);
        anim.setAnimationListener(listener);
        previewLayout.startAnimation(anim);
        downloadLayout1.setVisibility(GONE);
        pauseLayout.setVisibility(GONE);
        downloadBar.setVisibility(GONE);
    }

    @Override
    public void downloadProgressUpdate(String localId, int meta, int progress, int totalSize) {
        LogUtil.i(tag, "downloadProgressUpdate");
        // Only events for this item's id with meta 2 are handled; others belong to other items or
        // kinds.
        if (mItem.id.equals(localId) && meta == 2) {
            if (!isDownloadPause) {
                downloadBar.setProgress(progress);
            }
        }
    }

    @Override
    public void downloadCompleted(String localId, int meta) {
        LogUtil.i(tag, "downloadCompleted mIsSet = " + mIsSet);
        // Reached both from the receiver and directly from downloadLw when the file already
        // exists.
        if (mItem.id.equals(localId) && meta == 2) {
            try {
                setPreviewVisibleWithAnim(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each flag is cleared before its action runs so it fires once. The order
                        // is screen locker, then set, then preview; previewLw reads the file that
                        // now exists and launches directly.
                        if (mIsSetSl) {
                            mIsSetSl = false;
                            setScreenLocker();
                        }
                        if (mIsSet) {
                            mIsSet = false;
                            setLw();
                        }
                        if (mIsPreview) {
                            mIsPreview = false;
                            previewLw();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only downloads that wrote the DB row notify the listener; preview downloads do not.
            if (mFinishListener != null && mInsertedDB) {
                mFinishListener.onFinish();
            }
        }
    }

    @Override
    public void downloadPaused(String localId, int meta) {
        LogUtil.i(tag, "downloadPaused");
        if (mItem.id.equals(localId) && meta == 2) {
            // The final file is checked so that a late pause event after completion cannot pull
            // the bar out of the downloaded state.
            if (!new File(Const.Dir.LOCAL_LW, localId).exists()) {
                setContinueVisible();
            }
        }
    }

    @Override
    public void downloadContinued(String localId, int meta) {
        LogUtil.i(tag, "downloadContinued");
        if (mItem.id.equals(localId) && meta == 2) {
            // The same file check guards against reverting a completed item to the downloading
            // state.
            if (!new File(Const.Dir.LOCAL_LW, localId).exists()) {
                setPauseVisible();
            }
        }
    }

    @Override
    public void downloadStoped(String localId, int meta) {
        // Only logged; stop handling happens in onClick.
        LogUtil.i(tag, "downloadStoped");
    }

    @Override
    public void downloadError(String localId, int meta) {
        if (mItem.id.equals(localId) && meta == 2) {
            LogUtil.i(tag, "downloadError");
            // The task starts at once and repeats every 20 ms, setting the bar to 0, 1, …, 10, so
            // the sweep lasts about 200 ms and is cancelled on the tick that reaches 10.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    downloadBar.setProgress(errorProgress);
                    if (errorProgress == 10) {
                        timer.cancel();
                        errorProgress = 0;
                    }
                    errorProgress++;
                }
            }, 0, 20);

            Toast.makeText(getContext(), R.string.down_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaving the page drops every pending action, so a download finishing in the background does
     * not set or preview a wallpaper the user moved away from.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.i(tag, "setUserVisibleHint userVisibleHint = " + isVisibleToUser);
        if(!isVisibleToUser){
            mIsSetSl = false;
            mIsSet = false;
            mIsPreview = false;
        }
    }

    /**
     * A positive saved download count means downloads finished while the page was away, so the
     * finish listener is notified once and the count is reset to 0.
     */
    @Override
    public void onResume() {
        LogUtil.i(tag, "onResume");
        int count = PrefUtil.getInt(getContext(), "key_lw_download_count", 0);
        if (count > 0) {
            if (mFinishListener != null) {
                mFinishListener.onFinish();
            }
        }
        PrefUtil.putInt(getContext(), "key_lw_download_count", 0);

        // 回到本页面时,检查是否可以用积分下载
        handleUseScore();
    }

    /**
     * Pending actions are cleared on pause for the same reason as in setUserVisibleHint.
     */
    @Override
    public void onPause() {
        mIsSetSl = false;
        mIsSet = false;
        mIsPreview = false;
        LogUtil.i(tag, "onPause");
    }

    /**
     * 处理积分墙积分情况
     */
    private void handleUseScore() {
        synchronized (this) {
            synchronized (this) {
                if (USESCORE) {
                    USESCORE = false;
                    if (!(hasLwFile() && hasLwInDB())) {
                        int diff = mItem.score
                                - SWScoreManager.getLocalScore().totalScore;
                        if (diff <= 0) {
                            String msg = getResources().getString(R.string.sw_decrement_notice);
                            msg = String.format(msg,
                                    SWScoreManager.getInstance().getLocalScore().totalScore,
                                    mItem.score);

                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                            builder.setTitle(R.string.tip);
                            builder.setMessage(msg);
                            builder.setCancelable(true);
                            builder.setPositiveButtonSelected(true);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            SWLocalBean localBean = SWScoreManager
                                                    .getLocalScore();
                                            localBean.totalScore = localBean.totalScore - mItem.score;
                                            SWScoreManager.saveLocalScore();
                                            clickDownload();
                                            initScoreUI(true);
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();

                        }

                    }
                }
            }
        }
    }


}
