/*
 * Maps a ShareContentModel onto Sina Weibo SDK objects: a TextObject for the description, an
 * ImageObject for the file path and a WebpageObject for web-page media. The install check decides
 * whether any of these are built, and it returns false for every context.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

/**
 * 新浪微博分享，目前始终视为未安装微博客户端，不会实际发送。
 */
public class ShareToSinaWeibo {
	
	public static String tag = ShareToSinaWeibo.class.getName();
	
    private static final int MaxSizeOfBtm = 32767;
    
    
    public enum SinaWeiboMediaType{WebPage,Music,Video,Voice}
    
    public static boolean isInstalledSinaWeiBo(Context context){
    	return false;
    }
	
	public static void shareTextAndMedia(Context ctx,ShareContentModel shareImgModel){
		// The cast runs before the install check, so a context that is not an Activity throws
		// ClassCastException even though nothing is shared.
		final Activity activity =  (Activity)ctx;
		if(isInstalledSinaWeiBo(ctx)){
			TextObject  textObject = null;
			ImageObject imgObj = null;
			WebpageObject webObj = null;
			
			//分享文字内容
			if(!TextUtils.isEmpty(shareImgModel.getDesc())){
				textObject = new TextObject();
				textObject.text = shareImgModel.getDesc();
			}
			
			//分享图片内容
			if(!TextUtils.isEmpty(shareImgModel.getFilePath())){
				imgObj = new ImageObject();
				imgObj.imagePath = shareImgModel.getFilePath();
			}
			
			//分享 微博 媒体 信息
			SinaWeiboMediaModel weiboMediaModel = shareImgModel.getSinaWeiboMediaModel();
			if(weiboMediaModel != null){
				// Only the WebPage media type maps to an object; models of type Music, Video or
				// Voice produce none.
				if(weiboMediaModel.type == SinaWeiboMediaType.WebPage){
                	LogUtil.i(tag, "SinaWeiboMediaType.WebPage");

					webObj = new WebpageObject();
					webObj.title = weiboMediaModel.title;
					webObj.description  = weiboMediaModel.description;
					webObj.actionUrl 	= weiboMediaModel.actionUrl;
				}
			}
		}
	}
	
	private static void sendWeiBoMessage(TextObject textObject,ImageObject imgObj,WebpageObject webObject){
		LogUtil.i("ShareToSinaWeibo", "sendWeiBoMessage sendMultiMessage");
		
	}
	
	private static void sendMultiMessage(TextObject textObject,ImageObject imgObj,WebpageObject webObject) {
	}
	
	private static void setThumbImage(Context ctx,String imgPath){
	}
}
