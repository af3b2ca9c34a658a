/*
 * Shows the locally stored portrait wallpapers through the shared LocalPage base and adds one
 * action that moves them to external storage. Tapping the transfer text opens a confirmation
 * dialog, and its OK button checks external storage, makes sure the target directory exists, and
 * starts an AsyncTaskNew that walks mItems in the background. The task reports each index to a
 * modal progress dialog whose maximum is the item count. Its finish step dismisses that dialog and
 * shows a toast. mTransferTask is shared by the worker loop and the dialog's Cancel button, and
 * that shared field is how a cancel request reaches the loop.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

public class PortraitWpLocalPage extends LocalPage<PortraitWpBean>
        implements View.OnClickListener {

    private static final String TAG = PortraitWpLocalPage.class.getSimpleName();

    protected View mTransferView;

    protected View mMoveView;

    /**
     * Kept in a field so the progress dialog's Cancel button and the worker's isCancelled check
     * both refer to the same task; it is replaced on every confirmed transfer.
     */
    protected AsyncTaskNew<Void, Integer, Void> mTransferTask;

    @Override
    protected int viewLayout() {
        return R.layout.local_wp_page;
    }

    /**
     * Builds a LocalPage factory keyed on the portrait wallpaper meta info; each instancePage call
     * creates a fresh page through newWpPage.
     */
    public static LocalPage.Factory<PortraitWpBean> getWpFactory() {
        return new LocalPage.Factory<PortraitWpBean>(PortraitWpBean.getMetaInfo()) {
            @Override
            public Fragment instancePage(ItemMetaInfo<PortraitWpBean> metaInfo) {
                return newWpPage(metaInfo);
            }
        };
    }

    /**
     * The meta info travels in the fragment arguments under the key MetaInfo, so it survives the
     * framework recreating the fragment from its Bundle, which constructor fields would not.
     */
    public static <T extends EntityItemBean> Fragment newWpPage(ItemMetaInfo<T> info) {
        PortraitWpLocalPage f = new PortraitWpLocalPage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MetaInfo", info);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTransferView = view.findViewById(R.id.transfer_wp_rl);
        mMoveView = view.findViewById(R.id.transfer_wp_tv);
        // Only the text view gets the listener, and onClick matches only transfer_wp_tv, so taps
        // on the surrounding container do nothing.
        mMoveView.setOnClickListener(this);
        mTransferView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "on click");
        switch (v.getId()) {
            case R.id.transfer_wp_tv:
                UmengAnaUtil.generalOp(v.getContext(), "transfer_wp");
                transferWp();
                break;
        }
    }

    private void transferWp() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notice);
        String textMsg = getString(R.string.transfer_msg);
        // The extra description is appended only when VerUtil.sdkSupport(19) is true; otherwise
        // the message is the base text alone.
        if (VerUtil.sdkSupport(19)) {
            textMsg = textMsg + getString(R.string.transfer_msg_desc_44);
        }
        builder.setMessage(textMsg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The transfer call only checks storage and starts the background task, so the
                // dialog is dismissed right away rather than staying open during the move.
                transferWpToExternalStorage(getActivity());
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void transferWpToExternalStorage(final Context context) {
        if (DeviceUtil.hasExternalStorage(context)) {
            // An empty path means no usable external location and gets the same error toast as a
            // directory that cannot be created.
            final String exTransferDir = Const.Dir.getExteranlLocalPortraitWp(context);
            if (TextUtils.isEmpty(exTransferDir)) {
                ToastUtil.showGeneralToast(context, R.string.external_sd_error);
                return;
            }
            File transferDirFile = new File(exTransferDir);
            // mkdirs is tried when the path is missing or is a plain file; the check below then
            // decides whether a usable directory exists.
            if (!transferDirFile.exists() || transferDirFile.isFile()) {
                transferDirFile.mkdirs();
            }
            if (transferDirFile.exists() && transferDirFile.isDirectory()) {
                mTransferTask = new AsyncTaskNew<Void, Integer, Void>() {
                    protected CustomAlertDialog mTransferDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The progress maximum is the item count at start, or 0 when mItems is
                        // null; the worker publishes indices 0 to size-1, so with 5 items the bar
                        // reaches 4 of 5 before finish dismisses it.
                        int max = mItems == null ? 0 : mItems.size();
                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
                        builder.setTitle(R.string.notice);
                        builder.setIsProgressDialog(true);
                        // Back and outside touches are blocked, so the Cancel button is the only
                        // way to stop the transfer.
                        builder.setCancelWithTouchOutside(false);
                        builder.setCancelable(false);
                        builder.setProgress(getString(R.string.transfer_wp_ing), 0);
                        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mTransferTask != null) {
                                    // The worker checks isCancelled only before each item, so a
                                    // move already under way completes before the loop stops.
                                    mTransferTask.cancel(true);
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        mTransferDialog = builder.show();
                        mTransferDialog.setProgressBarMAX(max);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (mItems != null) {
                            // The directory is looked up again on the worker; an empty result
                            // skips the whole loop.
                            String locWpDir = Const.Dir.getExteranlLocalPortraitWp(context);
                            if (!TextUtils.isEmpty(locWpDir)) {
                                for (int i = 0; i < mItems.size(); ++i) {
                                    if (mTransferTask.isCancelled()) {
                                        break;
                                    }
                                    // Progress is published before the item is examined, so
                                    // skipped files and files already at the destination still
                                    // advance the bar.
                                    publishProgress(i);
                                    String filePath = mItems.get(i).filePath;
                                    // only files in the internal portrait directory are moved
                                    if (filePath.startsWith(Const.Dir.getLocalProtraitWp())) {
                                        File locWpFile = new File(filePath);
                                        File desFile = new File(locWpDir, locWpFile.getName());
                                        // The destination keeps the source file name; if a file of
                                        // that name already exists, the source stays where it is
                                        // and nothing is overwritten.
                                        if (desFile.exists()) {
                                            LogUtil.i(TAG, "desFile exists");
                                        } else {
                                            // The move result is only logged; a failed move leaves
                                            // the file in place and the loop goes on to the next
                                            // item.
                                            boolean moveRs = FileUtil.moveFile(locWpFile, desFile);
                                            LogUtil.i(TAG, "moveRs = " + moveRs);
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        if (values != null && values.length != 0) {
                            mTransferDialog.setProgressBarProgress(values[0]);
                        }
                    }

                    @Override
                    protected void finish(Void result) {
                        super.finish(result);
                        if (mTransferDialog != null && mTransferDialog.isShowing()) {
                            mTransferDialog.dismiss();
                        }
                        // This toast appears however many files actually moved, including none.
                        ToastUtil.showGeneralToast(context, R.string.transfer_finish);
                    }
                };
                mTransferTask.execute();
            } else {
                ToastUtil.showGeneralToast(context, R.string.external_sd_error);
            }
        } else {
            ToastUtil.showGeneralToast(context, R.string.external_sd_not_exist);
        }
    }

}
