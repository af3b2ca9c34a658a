/*
 * Shares a ShareContentModel to QQ. share fills a Bundle of QQ share parameters and hands it to
 * QQShare, which sends it through a QQShare object and a single IUiListener; both are cached in
 * static fields. The listener shows a toast for cancel, success or error, and counts successful
 * shares. getQQShareListener returns that same listener instance, creating it if neither method
 * has done so yet.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.TencentUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.litepal.R;

public class ShareToQQ{
	private static QQShare mQQShare = null;
	private static IUiListener mQQShareListener = null;

	public static void share(Context ctx,int shareTy,ShareContentModel shareImgModel) {

		// The QQShare object is built only on the first call, from TencentUtils' instance or a
		// newly created one. Later calls reuse it and never look up the Tencent instance again.
		if (mQQShare == null) {
			Tencent mTencent = null;
			if (TencentUtils.getInstance().getTencent(ctx) == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",ctx.getApplicationContext());
			}else{
				mTencent = TencentUtils.getInstance().getTencent(ctx);
			}
			mQQShare = new QQShare(ctx, mTencent.getQQToken());
		}

		Bundle mQQShareParams;
		// QQ分享
		
		mQQShareParams = new Bundle();

		// Title, target URL, summary and local image path are added only when they are non-null.
		// appName and req_type are always set, and req_type comes from shareTy.
		if(shareImgModel.getTitle() != null)
			mQQShareParams.putString("title",shareImgModel.getTitle());
		if(shareImgModel.getShowTartgUrl() != null)
			mQQShareParams.putString("targetUrl", shareImgModel.getShowTartgUrl());
		if(shareImgModel.getDesc() != null)
			mQQShareParams.putString("summary", shareImgModel.getDesc());
		if(shareImgModel.getFilePath() != null)
			mQQShareParams.putString("imageLocalUrl", shareImgModel.getFilePath());
		mQQShareParams.putString("appName", ctx.getString(R.string.app_name));
		//分享类型
		mQQShareParams.putInt("req_type", shareTy);

		// ctx must be an Activity; any other Context type throws ClassCastException here.
		QQShare((Activity)ctx, mQQShareParams);
	}

	private static void QQShare(final Activity mActivity, Bundle mQQShareParams) {
		// Built once and bound to the application context, which outlives each activity.
		if(mQQShareListener == null){
			final Context appContext = mActivity.getApplicationContext();
			mQQShareListener = new IUiListener() {

	            @Override
	            public void onCancel() {
	                Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_cancel, Toast.LENGTH_SHORT).show();
	            }

	            @Override
	            public void onComplete(Object v) {
	                Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_success_tip1, Toast.LENGTH_SHORT).show();

	                //记录分享数据
	                KVManager.increaseShareCount();
	            }

	            @Override
	            public void onError(UiError e) {
	            	Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_fail, Toast.LENGTH_SHORT).show();
	            }

	        };
		}

		mQQShare.shareToQQ(mActivity, mQQShareParams, mQQShareListener);
	}

	/**
	 * Shares the static field with QQShare; either way the toasts use the application context. Both versions count a completed share.
	 */
	public static IUiListener getQQShareListener(final Context context) {
		if(mQQShareListener == null){
			final Context appContext = context.getApplicationContext();
			mQQShareListener = new IUiListener() {
				
				@Override
				public void onError(UiError error) {
					Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(Object response) {
					Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_success_tip1, Toast.LENGTH_SHORT).show();

					KVManager.increaseShareCount();
				}
				
				@Override
				public void onCancel() {
					Toast.makeText(appContext, com.lovebizhi.wallpaper.R.string.share_cancel, Toast.LENGTH_SHORT).show();
				}
			};
		}
		return mQQShareListener;
	}
}
