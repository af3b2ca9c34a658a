/*
 * Decides, before an item is opened, previewed or applied as a screen locker, whether that happens
 * in this app or is handed to the separate live app through TLAgent. Each public show method first
 * checks the stored KEY_OPEN_IXDETRO flag and, if it is set, runs the in-app action at once.
 * Otherwise it asks TLAgent whether the live app is installed and supported, and builds a dialog.
 * The dialog's live-app button downloads, updates or opens the live app, and its continue button
 * runs the in-app action. The dialog's checkbox state is written to one of two shared preference
 * keys, so a ticked box removes the dialog on later calls. configLiveTextAndListener is separate:
 * it only labels a TextView and wires it to launch or download the live app.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog.Builder;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.livewallpaper.LwPreviewActivity;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.transferliveapp.TLAgent;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

/**
 * Shows a dialog offering to handle an item either in this app or in the separate live app through
 * TLAgent. Two stored flags let the user skip the dialog. KEY_OPEN_IXDETRO is checked first and
 * always wins over KEY_OPEN_LIVE.
 */
public class LwTransferUtil {
    /**
     * Log tag, used only by saveChose.
     */
    private static final String tag = "LwTransferUtil";

    /**
     * Callback for showTransferDetailDialog. It receives the position given to that call
     * unchanged, whether the dialog was skipped or the continue button was pressed.
     */
    public interface OnContinueListener {
        public void onContinue(int position);
    }

    /* 选择不再提示 */
    private static final String KEY_OPEN_IXDETRO = "key_transfer_open_ixdetro";
    /* 选择不再提示，直接进入live */
    private static final String KEY_OPEN_LIVE = "key_transfer_open_live";

    /**
     * Uses the default checkbox label and serves only the open case, where the live app is
     * installed and supported; the download and update cases pass transfer_save_choose_nonotice
     * through the three-argument form.
     */
    private static View createSaveChooseView(Context context, int resid) {
        return createSaveChooseView(context, resid, R.string.transfer_save_choose);
    }

    /**
     * Inflated with no parent, and the caller hands the result to Builder.setView. The message
     * uses getText, which keeps any styling in the string resource, while the checkbox label uses
     * plain getString.
     */
    private static View createSaveChooseView(Context context, int resid, int choseStringResId) {
        View view = LayoutInflater.from(context).inflate(R.layout.transfer_live_msg_layout, null);
        // The id transfer_live_cb is also looked up by saveChose and by the open branches, so the
        // layout must keep it for the stored choices to work.
        CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.transfer_live_cb);
        mCheckBox.setText(context.getResources().getString(choseStringResId));
        TextView mTextView = (TextView) view.findViewById(R.id.transfer_live_tv);
        mTextView.setText(context.getResources().getText(resid));
        return view;
    }

    /**
     * A null bean does nothing. With KEY_OPEN_IXDETRO set, the listener is called at once with the
     * same position and no dialog is shown. Unlike the other two dialogs, this one does not
     * null-check context.
     */
    public static void showTransferDetailDialog(final Context context, final ItemBean bean, final int position, final OnContinueListener listener) {
        if (bean == null) {
            return;
        }
        // The skip check runs before any analytics or TLAgent call, so a stored in-app choice
        // records no dialog_show_detail event.
        if (PrefUtil.getBoolean(context, KEY_OPEN_IXDETRO, false)) {
            if (listener != null) {
                listener.onContinue(position);
            }
            return;
        }
        // Logged before the branches, so the KEY_OPEN_LIVE shortcut below records both this event
        // and dialog_show_detail_open.
        UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_detail");
        final String id = bean.id;
        // resType selects the message strings. A value equal to LwBean's meta type gives the
        // transfer_live_* messages, and any other value gives transfer_sl_*.
        int resType = bean.resType;
        final Builder builder = new Builder(context);
        builder.setTitle(R.string.notice);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(true);
        // Three exclusive cases follow from TLAgent's state: not installed, installed but
        // liveIsSupport false, and installed and supported. Only the last can skip the dialog.
        if (!TLAgent.liveIsInstalled(context)) {
            // 如果没安装，提示安装
            builder.setView(createSaveChooseView(context,
                    resType == LwBean.getMetaInfo().type ? R.string.transfer_live_notice_download : R.string.transfer_sl_notice_download, R.string.transfer_save_choose_nonotice));
            builder.setNegativeButton(R.string.transfer_dialog_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 数据记录
                    UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_detail_download");
                    // Both Exception and Error are caught, so any failure to start the download
                    // ends in an op_failed toast instead of escaping the click handler.
                    try {
                        TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    } catch (Error e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    }
                }
            });
        } else if (!TLAgent.liveIsSupport(context)) {
            // 提示有新版本
            // 如果需要升级
            builder.setView(createSaveChooseView(context,
                    resType == LwBean.getMetaInfo().type ? R.string.transfer_live_notice_update : R.string.transfer_sl_notice_update, R.string.transfer_save_choose_nonotice));
            // The update button makes the same download call as the download button; only the
            // message, the button text and the analytics label differ.
            builder.setNegativeButton(R.string.transfer_dialog_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 数据记录
                    UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_detail_update");
                    try {
                        TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    } catch (Error e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    }
                }
            });
        } else {
            // KEY_OPEN_LIVE is consulted only here, after install and support are confirmed. When
            // it is true, the live detail page opens directly and no dialog is built.
            if (PrefUtil.getBoolean(context, KEY_OPEN_LIVE, false)) {
                UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_detail_open");
                TLAgent.launchLiveDetailActivity(context, id);
                return;
            } else {
                View view = createSaveChooseView(context,
                        resType == LwBean.getMetaInfo().type ? R.string.transfer_live_notice_open : R.string.transfer_sl_notice_open);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.transfer_live_cb);
                builder.setView(view);
                builder.setNegativeButton(R.string.transfer_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Writes the checkbox state whether it is ticked or not. Only a ticked box
                        // makes later calls in this case go straight to the live app.
                        PrefUtil.putBoolean(context, KEY_OPEN_LIVE, checkBox.isChecked());
                        // 数据记录
                        UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_detail_open");
                        TLAgent.launchLiveDetailActivity(context, id);
                    }
                });
            }
        }
        // Reached only when a dialog is to be shown; every path that launches directly has already
        // returned.
        builder.setNegativeButtonSelected(true);
        // The continue button is added in all three cases, so the in-app route is always offered
        // beside the live-app button.
        builder.setPositiveButton(R.string.transfer_dialog_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // 继续在adesk中打开详情
                saveChose(builder.getView(), KEY_OPEN_IXDETRO);
                UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_detail_continue");
                // The listener runs after saveChose has stored the checkbox under
                // KEY_OPEN_IXDETRO. A ticked box is therefore already saved when the caller
                // continues.
                if (listener != null) {
                    listener.onContinue(position);
                }
            }
        });
        builder.show();
        return;
    }

    /**
     * 进入壁纸预览前的提示
     */
    public static void showTransferLivePreDialog(final Context context, final LwBean bean) {
        // Returns silently on a null bean or context. With KEY_OPEN_IXDETRO set, it goes straight to
        // the in-app preview.
        if (bean == null || context == null) {
            return;
        }
        // Skipping hands both the id and the bean itself to the in-app preview.
        if (PrefUtil.getBoolean(context, KEY_OPEN_IXDETRO, false)) {
            LwPreviewActivity.launch(context, bean.id, bean);
            return;
        }
        // Captured as a final local so the click handlers below can launch with it.
        final String id = bean.id;
        final Builder builder = new Builder(context);
        builder.setTitle(R.string.notice);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(true);
        // Logged before the KEY_OPEN_LIVE shortcut, so that path records this event and
        // dialog_show_livepreview_open.
        UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_livepreview");
        if (!TLAgent.liveIsInstalled(context)) {
            // 没安装live app 提示下载
            // 如果没安装，提示安装
            builder.setView(createSaveChooseView(context, R.string.transfer_live_notice_download, R.string.transfer_save_choose_nonotice));
            // The bean is an LwBean, so the live-wallpaper messages are used here without the
            // resType switch of the detail dialog.
            builder.setNegativeButton(R.string.transfer_dialog_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 数据记录
                    UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_livepreview_download");
                    try {
                        // The download target comes from getDetailScheme of the item id, the same
                        // call the detail dialog uses.
                        TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    } catch (Error e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    }
                }
            });
        } else if (!TLAgent.liveIsSupport(context)) {
            // 提示有新版本
            // 如果需要升级
            builder.setView(createSaveChooseView(context, R.string.transfer_live_notice_update, R.string.transfer_save_choose_nonotice));
            builder.setNegativeButton(R.string.transfer_dialog_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 数据记录
                    UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_livepreview_update");
                    try {
                        TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    } catch (Error e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    }
                }
            });
        } else {
            // With the live flag stored, the live app's preview page opens instead of its detail
            // page.
            if (PrefUtil.getBoolean(context, KEY_OPEN_LIVE, false)) {
                UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_livepreview_open");
                TLAgent.launchLivePreActivity(context, id);
                return;
            } else {
                // 已经安装，提示打开
                View view = createSaveChooseView(context, R.string.transfer_live_notice_open);
                // Kept as a final local so its state is read when the open button is clicked, not
                // when the dialog is built.
                final CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.transfer_live_cb);
                builder.setView(view);
                builder.setNegativeButton(R.string.transfer_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Stores the box state under KEY_OPEN_LIVE, true or false, before
                        // launching the live preview.
                        PrefUtil.putBoolean(context, KEY_OPEN_LIVE, checkBox.isChecked());
                        // 数据记录
                        UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_livepreview_open");
                        TLAgent.launchLivePreActivity(context, id);
                    }
                });
            }
        }
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(R.string.transfer_dialog_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_livepreview_continue");
                // 进入adesk壁纸预览页
                LwPreviewActivity.launch(context, id, bean);
                // Here the preview launches before the choice is saved, the opposite order to the
                // detail dialog. saveChose only logs and writes a preference, so the stored value
                // is the same either way.
                saveChose(builder.getView(), KEY_OPEN_IXDETRO);
            }
        });
        builder.show();
    }

    /**
     * 设置锁屏前的提示
     */
    public static void showTransferSlPreDialog(final View view, final SlBean bean) {
        // The view must be non-null: it supplies the Context, and applySl hides it.
        if (view == null || bean == null) {
            return;
        }
        // A stored in-app choice applies the locker at once through applySl, with the same view.
        if (PrefUtil.getBoolean(view.getContext(), KEY_OPEN_IXDETRO, false)) {
            applySl(bean, view);
            return;
        }

        final String id = bean.id;
        // Every dialog call in this method uses the view's own Context.
        final Context context = view.getContext();
        final Builder builder = new Builder(context);
        builder.setTitle(R.string.notice);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(true);
        UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_slpreview");
        if (!TLAgent.liveIsInstalled(context)) {
            // 没安装live app 提示下载
            // 如果没安装，提示安装
            builder.setView(createSaveChooseView(context, R.string.transfer_live_notice_download, R.string.transfer_save_choose_nonotice));
            // This dialog reuses the live-wallpaper download and update messages, whereas the
            // detail dialog picks transfer_sl_* messages by resType.
            builder.setNegativeButton(R.string.transfer_dialog_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 数据记录
                    UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_slpreview_download");
                    try {
                        // Fetches from the same detail scheme as the other dialogs, even though
                        // the item here is an SlBean.
                        TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    } catch (Error e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    }
                }
            });
        } else if (!TLAgent.liveIsSupport(context)) {
            // 提示有新版本
            // 如果需要升级
            builder.setView(createSaveChooseView(context, R.string.transfer_live_notice_update, R.string.transfer_save_choose_nonotice));
            builder.setNegativeButton(R.string.transfer_dialog_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 数据记录
                    UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_slpreview_update");
                    try {
                        TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    } catch (Error e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.op_failed);
                    }
                }
            });
        } else {
            // With the live flag stored, the live app's screen-locker preview opens through
            // launchSlPreActivity, and no dialog appears.
            if (PrefUtil.getBoolean(context, KEY_OPEN_LIVE, false)) {
                UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_slpreview_open");
                TLAgent.launchSlPreActivity(context, id);
                return;
            } else {
                // 已经安装，提示打开
                View dialogView = createSaveChooseView(context, R.string.transfer_live_notice_open);
                // The inflated view needs a name other than view, because that name is the method
                // parameter that applySl still uses.
                final CheckBox checkBox = (CheckBox) dialogView
                        .findViewById(R.id.transfer_live_cb);
                builder.setView(dialogView);
                builder.setNegativeButton(R.string.transfer_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Stores the box state under KEY_OPEN_LIVE before launching, so a ticked
                        // box takes effect on the next call.
                        PrefUtil.putBoolean(context, KEY_OPEN_LIVE, checkBox.isChecked());
                        // 数据记录
                        UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_slpreview_open");
                        TLAgent.launchSlPreActivity(context, id);
                    }
                });
            }
        }
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(R.string.transfer_dialog_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UmengAnaUtil.anaTransferLiveOp(context, "dialog_show_slpreview_continue");
                // 在adesk中设置锁屏
                applySl(bean, view);
                // The locker is applied before the choice is saved. applySl hides the caller's
                // view in every branch it takes.
                saveChose(builder.getView(), KEY_OPEN_IXDETRO);
            }
        });
        builder.show();
    }

    /**
     * Records the click and hides the given view, then picks one of three outcomes. It shows a
     * toast when this locker is already current and enabled, shows a toast when the engine needs
     * an update, and otherwise calls SlUtil.applyDynamic.
     */
    private static void applySl(SlBean item, View view) {
        AnalysisUtil.event("sl_dynamic_set_click", SlBean.getMetaInfo().module,
                AnalysisKey.URL_LOCAL, item.id);

        // Hidden before any check, so the view stays gone even when only a toast follows.
        view.setVisibility(View.GONE);

        // Example: an id of 42 gives LOCAL_SL followed by "/42" on Android. This must equal the
        // stored sl_current_path exactly to count as already set.
        String pathID = Const.Dir.LOCAL_SL + File.separator + item.id;
        String path = KeyValueDbAdapter.getInstance().getString(view.getContext(), "sl_current_path");

        // Both conditions must hold. A matching path with the locker disabled falls through to the
        // update check and may apply the locker again.
        if (pathID.equals(path) && SlPrefs.isLockerEnabled(view.getContext())) {
            ToastUtil.showToast(view.getContext(), R.string.has_set_sl);
        } else {
            // The same path string built above is passed to the engine check.
            if (CtxUtil.checkEngineNeedUpdate(view.getContext(), pathID)) {
                Toast.makeText(view.getContext(), R.string.need_update_sl, Toast.LENGTH_SHORT)
                        .show();
            } else {
                SlUtil.applyDynamic(view.getContext(), item.id);
            }
        }
    }

    /**
     * 保存选择项
     */
    private static void saveChose(View view, String key) {
        // A null view, or one without transfer_live_cb, leaves the preference untouched, so its
        // earlier value stays.
        if (view != null) {
            LogUtil.i(tag, "is suppprt view = " + view);
            if (view != null && view.findViewById(R.id.transfer_live_cb) != null) {
                CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.transfer_live_cb);
                if (mCheckBox != null) {
                    // Stores the box state under the given key, writing false as well as true.
                    PrefUtil.putBoolean(view.getContext(), key, mCheckBox.isChecked());
                }
            }
        }
    }

    /**
     * The text follows the first state that matches. A supported live app gives the open strings,
     * installed but unsupported gives the update strings, and anything else gives the install
     * strings. Example: an installed but unsupported app with type 3 ends with notice_update_sl.
     */
    public static void configLiveTextAndListener(TextView noticeTv, int type) {
        Resources res = noticeTv.getContext().getResources();
        String txt = res.getString(R.string.notice_install_lw);
        String slTxt = res.getString(R.string.notice_install_sl);
        if (TLAgent.liveIsSupport(noticeTv.getContext())) {
            txt = res.getString(R.string.notice_open_lw);
            slTxt = res.getString(R.string.notice_open_sl);
        } else if (TLAgent.liveIsInstalled(noticeTv.getContext())) {
            txt = res.getString(R.string.notice_update_lw);
            slTxt = res.getString(R.string.notice_update_sl);
        }
        // Only type 3 takes the *_sl string; every other type keeps the *_lw one.
        if (type == 3) {
            txt = slTxt;
        }
        noticeTv.setText(txt);

        // The state is checked again at click time rather than reused from when the text was set,
        // so the action follows the current install state.
        noticeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TLAgent.liveIsSupport(v.getContext())) {
                    TLAgent.launchLiveApp(v.getContext());
                } else {
                    // Both the not-installed and the installed-but-unsupported cases reach the
                    // download here with a null scheme. The dialogs, by contrast, pass the item's
                    // detail scheme.
                    TLAgent.downloadLiveWallpaperHttp(v.getContext(), null);
                }
            }
        });
    }

}
