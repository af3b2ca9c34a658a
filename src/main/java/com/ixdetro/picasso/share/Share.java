package com.ixdetro.picasso.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.lovebizhi.wallpaper.wxapi.WXManager;

import java.io.File;

/**
 * Sends a share to its target: QQ and QQ zone through the QQ SDK, Sina Weibo through its SDK,
 * WeChat through the WeChat client, anything else through the system chooser.
 */
public class Share {
	private static final String tag = "Share";

	/** QQShare's request types: an image-and-text message and a local image only. */
	private static final int QQ_TYPE_DEFAULT = 1;
	private static final int QQ_TYPE_IMAGE = 5;
	/** QQ zone's image-and-text request type. */
	private static final int QZONE_TYPE_IMAGE_TEXT = 1;

	private static final String WX_PACKAGE = "com.tencent.mm";

	public static void shareImage(Context context, ShareType shareType, ShareContentModel model) {
		switch (shareType) {
		case QQ:
			ShareToQQ.share(context, QQ_TYPE_IMAGE, model);
			break;
		case QZONE:
			ShareToQZone.share(context, QZONE_TYPE_IMAGE_TEXT, model);
			break;
		case Sina_weibo:
			shareToSina(context, model);
			break;
		case WX_Timeline:
		case WX_Session:
			shareToWeixin(context, shareType, model);
			break;
		default:
			if (TextUtils.isEmpty(model.getFilePath())) {
				ShareToOther.shareText(context, model);
			} else {
				ShareToOther.share(context, new File(model.getFilePath()), model);
			}
			break;
		}
	}

	public static void shareText(Context context, ShareType shareType, ShareContentModel model) {
		switch (shareType) {
		case QQ:
			ShareToQQ.share(context, QQ_TYPE_DEFAULT, model);
			break;
		case QZONE:
			ShareToQZone.share(context, QZONE_TYPE_IMAGE_TEXT, model);
			break;
		case Sina_weibo:
			shareToSina(context, model);
			break;
		case WX_Timeline:
		case WX_Session:
			shareToWeixin(context, shareType, model);
			break;
		default:
			ShareToOther.shareText(context, model);
			break;
		}
	}

	/**
	 * A web page: its link with title, description and, if there is one, the thumbnail. The
	 * chooser gets the description and the link as text.
	 */
	public static void shareWebPage(Context context, ShareType shareType, ShareContentModel model) {
		shareText(context, shareType, model);
	}

	private static void shareToSina(Context context, ShareContentModel model) {
		if (!ShareToSinaWeibo.isInstalledSinaWeiBo(context)) {
			ToastUtil.showToast(context, R.string.share_fail);
			return;
		}
		ShareToSinaWeibo.shareTextAndMedia(context, model);
	}

	/**
	 * Hands the text and image to the WeChat client, which asks for the chat or moments; without
	 * the client the share fails.
	 */
	private static void shareToWeixin(Context context, ShareType shareType, ShareContentModel model) {
		WXManager.initWXAPI(context);
		if (!WXManager.getWXAPI().isWXAppInstalled()) {
			ToastUtil.showToast(context, R.string.share_fail);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WX_PACKAGE);
		String text = model.getDesc() == null ? "" : model.getDesc();
		if (!TextUtils.isEmpty(model.getShowTartgUrl())) {
			text += "\n" + model.getShowTartgUrl();
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (!TextUtils.isEmpty(model.getFilePath())) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(model.getFilePath())));
		} else {
			intent.setType("text/plain");
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(tag, "shareToWeixin", String.valueOf(e));
			ToastUtil.showToast(context, R.string.share_fail);
		}
	}

	/**
	 * Tells the server that the item (module, type, id) was shared; the menu reports every
	 * finished choice here.
	 */
	public static void addSharePoiont(Context context, String module, String type, String id) {
		if (TextUtils.isEmpty(module) || TextUtils.isEmpty(id) || "other".equals(id)) {
			return;
		}
		HttpClientSingleton.getInstance().post(context, UrlUtil.getUserShare(module, type, id),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Throwable error) {
						LogUtil.e(tag, "addSharePoiont", String.valueOf(error));
					}
				});
	}
}
