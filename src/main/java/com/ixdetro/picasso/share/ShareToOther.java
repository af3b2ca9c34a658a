/*
 * Shares content through the system share chooser: share sends an image file plus text, and
 * shareText sends text only. Both build the text as the model's description, followed by a newline
 * and its URL when one is present. If the chooser cannot start, both show an op_failed toast.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.util.ToastUtil;

import java.io.File;

import org.litepal.R;

/**
 * 分享到第三方应用
 */
public class ShareToOther{

	private static final String shareTo = "other";
	
	public static void share(Context ctx,File shareImg,ShareContentModel shareImgModel) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
		// A null model leaves the text empty. If the description is null but a URL is present, the
		// concatenation produces the literal "null" before the newline.
		String mShareContent = "";
		if(shareImgModel != null){
			mShareContent = shareImgModel.getDesc();
			if(!TextUtils.isEmpty(shareImgModel.getShowTartgUrl()) ){
				mShareContent += "\n" + shareImgModel.getShowTartgUrl();
			}
		}
		intent.putExtra(Intent.EXTRA_TEXT,mShareContent);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImg));
		try{
			ctx.startActivity(Intent.createChooser(intent,  ctx.getString(com.lovebizhi.wallpaper.R.string.share_dialog_title)));
		}catch(Exception e){
			e.printStackTrace();
			ToastUtil.showToast(ctx, com.lovebizhi.wallpaper.R.string.op_failed);
		}
	}
	public static void shareText(Context ctx,ShareContentModel shareImgModel) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
		String mShareContent = "";
		if(shareImgModel != null){
			mShareContent = shareImgModel.getDesc();
			if(!TextUtils.isEmpty(shareImgModel.getShowTartgUrl()) ){
				mShareContent += "\n" + shareImgModel.getShowTartgUrl();
			}
		}
		intent.putExtra(Intent.EXTRA_TEXT,mShareContent);
		try{
			ctx.startActivity(Intent.createChooser(intent,  ctx.getString(com.lovebizhi.wallpaper.R.string.share_dialog_title)));
		}catch(Exception e){
			e.printStackTrace();
			ToastUtil.showToast(ctx, com.lovebizhi.wallpaper.R.string.op_failed);
		}
	}
}
