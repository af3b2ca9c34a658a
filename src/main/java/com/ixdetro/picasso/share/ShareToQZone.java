/*
 * Shares a ShareContentModel to QZone. share fills in defaults for a missing title (the app name)
 * and summary (share_default_notice), builds the QZone parameter Bundle and passes it to
 * QZoneShare. QZoneShare hands the Bundle to Tencent.shareToQzone together with a statically
 * cached listener that only shows cancel, success and error toasts.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.litepal.R;

public class ShareToQZone{
	private static IUiListener mQQShareListener = null;
	private final static String tag = ShareToQZone.class.getSimpleName();

	public static void share(Context ctx,int shareTy,ShareContentModel shareImgModel) { 
		LogUtil.i(tag,"share type = " + shareTy);
		String mShareTitle = shareImgModel.getTitle();
        String mShareSummary = shareImgModel.getDesc(); //分享摘要
        String mShareTargetUrl = shareImgModel.getShowTartgUrl(); //分享目标url
		if(TextUtils.isEmpty(mShareTitle)){
			mShareTitle = ctx.getResources().getString(R.string.app_name);
		}
		if(TextUtils.isEmpty(mShareSummary)){
			mShareSummary = ctx.getResources().getString(com.lovebizhi.wallpaper.R.string.share_default_notice);
		}
		if(TextUtils.isEmpty(mShareTargetUrl)){
		}
		// targetUrl is always the same fixed address, whatever the model holds. req_type comes
		// from shareTy.
		Bundle mQZoneShareParams = new Bundle();
		mQZoneShareParams.putInt("req_type", shareTy); //分享的类型
		mQZoneShareParams.putString("title" ,mShareTitle); //分享的标题
		mQZoneShareParams.putString("targetUrl", "https://www.picture-share.example/"); //分享的目标地址
		mQZoneShareParams.putString("summary", mShareSummary);
		// imageUrl always holds a list: it contains the model's file path as its only element, or
		// is empty when that path is empty.
		ArrayList<String> imageList = new ArrayList<String>();
		if(!TextUtils.isEmpty(shareImgModel.getFilePath()))
			imageList.add(shareImgModel.getFilePath());
		mQZoneShareParams.putStringArrayList("imageUrl", imageList);
		// ctx must be an Activity; any other Context type throws ClassCastException here.
		QZoneShare((Activity)ctx, mQZoneShareParams);
	}
	/**
	 * The Tencent instance is resolved on every call. The listener is cached statically and bound
	 * to the application context, and unlike ShareToQQ it does not count shares.
	 */
	private static void QZoneShare(final Activity mActivity, Bundle mQZoneShareParams) {

			Tencent mTencent = null;
			if (TencentUtils.getInstance().getTencent(mActivity) == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",mActivity.getApplicationContext());
			}else{
				mTencent = TencentUtils.getInstance().getTencent(mActivity);
			}

			final Context appContext = mActivity.getApplicationContext();
			// The listener is created on first use and reused afterwards. Its toasts use the
			// application context, which is the same object for the whole process.
			if(mQQShareListener == null){
				mQQShareListener = new IUiListener() {

					@Override
					public void onCancel() {
						Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_cancel, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object v) {
						Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_fail, Toast.LENGTH_SHORT).show();
					}

				};
			}

			mTencent.shareToQzone(mActivity, mQZoneShareParams, mQQShareListener);
	}
}
