/*
 * Starts an image upload once there is something to upload and the user is logged in. It collects
 * each item's category id and file path into two lists kept in matching order, and passes them
 * with the edit text to ComposerManager.composerImageFeed.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * 图片上传相关
 */
public class ImageUploadUtil {
    private static final String tag = "ImageUploadUtil";

    public static void uploadFile(Context context, ArrayList<UploadBean> mItems, String eidt, ComposerManager.OnComposerListener listener) {
        // mItems must not be null; an empty list only shows a notice and uploads nothing.
        if (mItems.isEmpty()) {
            ToastUtil.showToast(context, R.string.upload_empty_notice);
        } else if (UserUtil.checkIsLogin(context, R.string.upload_not_login)) {
            ToastUtil.showToast(context, R.string.upload_ing);
            // 将要上传的图片的class提取出来
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> paths = new ArrayList<String>();
            for (UploadBean bean : mItems) {
                ids.add(bean.cate.id);
                paths.add(bean.filePath);
            }

            // A null eidt is sent as "".
            ComposerManager.composerImageFeed(context, TextUtils.isEmpty(eidt) ? "" : eidt, ids, paths, listener);
        }
    }

}
