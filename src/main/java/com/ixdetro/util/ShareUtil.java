/*
 * Builds share content and links for gallery items and passes them to the share layer for WeChat,
 * QQ, Qzone, Sina Weibo and other targets. initShareMenu shows a target menu for an activity. Its
 * listener turns the chosen target into a text, image or web-page share according to a content
 * type code (1, 2 or 3), and logs an analytics event. Image and web-page shares first download the
 * item image with DownloadShareImageTask and build the content model in its doShare callback, so
 * sharing finishes asynchronously. Link paths come from the item's meta type and id.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareToSinaWeibo;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.share.SinaWeiboMediaModel;
import com.ixdetro.picasso.task.common.DownloadShareImageTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.ShareMenuLayout;

import java.io.File;

public class ShareUtil
{
	private final static String tag = ShareUtil.class.getSimpleName();

	/**
	 * Text share (content type 1) with the reduced menu flag; no meta info or item is passed, so
	 * the finish handler records both as 'other'.
	 */
	public static void initShareText(Context context, String imageURL, String title, String msg,
			String shareURL)
	{
		initShareMenu(context, ShareMenuLayout.SHOW_DISABLE_BAIDU,
				1, imageURL, title, msg, shareURL, null, null);
	}

	/**
	 * Image share (content type 2) that offers every menu target.
	 */
	public static void initShareImg(Context context, String imageURL, String title, String msg,
			String shareURL)
	{
		initShareMenu(context, ShareMenuLayout.SHOW_ALL_SHARE,
				2, imageURL, title, msg, shareURL, null, null);
	}

	/**
	 * Web-page share (content type 3) for a ready-made link, with the same reduced menu flag as
	 * the text share.
	 */
	public static void initShareWeb(Context context, String imageURL, String title, String msg,
			String shareURL)
	{
		initShareMenu(context, ShareMenuLayout.SHOW_DISABLE_BAIDU,
				3, imageURL, title, msg, shareURL, null, null);
	}

	public static void initShareWeb(Context context, ItemMetaInfo metaInfo, ItemBean itemBean,
			String imageURL, String title, String msg)
	{
		initShareWeb(context, ShareMenuLayout.SHOW_DISABLE_BAIDU, metaInfo,
				itemBean, imageURL, title, msg);
	}

	/**
	 * Shares an item's page straight to one target without a menu. The link is the site base
	 * address plus the meta type's path segment, a slash and the item id; an unmapped type leaves
	 * just the base address.
	 */
	public static void shareWeb(Context context, ShareType stype, ItemMetaInfo metaInfo,
			ItemBean itemBean, String imageURL, String title, String msg)
	{
		String subURL = createShareURL(metaInfo);
		String shareURL = "https://www.wallpaper.example/";
		if (!TextUtils.isEmpty(subURL))
		{
			shareURL += subURL + "/" + itemBean.id;
		}
		LogUtil.i(tag, "shareURL = " + shareURL);
		// For Sina Weibo a fixed attribution suffix is appended to the description, or used alone
		// when msg is empty; msg itself is passed on unchanged.
		if (stype == ShareType.Sina_weibo)
		{
			String sinaDesc = "";
			if (TextUtils.isEmpty(msg))
				sinaDesc = "(来自@图库宝典)";
			else
				sinaDesc = msg + "(来自@图库宝典)";
			initShareWebPage(context, stype, imageURL, shareURL, title, sinaDesc, msg);
		}
		else
		{
			initShareWebPage(context, stype, imageURL, shareURL, title, msg, msg);
		}
	}

	/**
	 * Type 7 items are albums, whose path depends on the album's content type; other types use the
	 * general mapping. Example: a type 1 item gets the gallery base address followed by /p/ and
	 * its id, while an empty path replaces the whole link with the site base address and no id.
	 */
	public static void initShareWeb(Context context, int shareType, ItemMetaInfo metaInfo,
			ItemBean itemBean, String imageURL, String title, String msg)
	{
		String subURL = null;
		if (metaInfo.type == 7)
			subURL = createAlbumURL(itemBean);
		else
			subURL = createShareURL(metaInfo);
		String shareURL = "http://gallery.example";

		if (!TextUtils.isEmpty(subURL))
			shareURL += subURL + "/" + itemBean.id;
		else
			shareURL = "https://www.wallpaper.example/";

		LogUtil.i(tag, "shareURL = " + shareURL);
			initShareMenu(context, shareType, 3, imageURL, title, msg,
					shareURL,metaInfo,itemBean);
	}

	/**
	 * Maps meta types 1, 2, 3, 4, 8 and 30 to fixed path segments; any other type returns an empty
	 * string, which callers treat as no item path.
	 */
	private static String createShareURL(ItemMetaInfo metaInfo)
	{
		String subURL = "";
		if (metaInfo.type == 1)
		{
			return "/p";
		}
		else if (metaInfo.type == 2)
		{
			return "/l";
		}
		else if (metaInfo.type == 3)
		{
			return "/s";
		}
		else if (metaInfo.type == 4)
		{
			return "/r";
		}
		else if (metaInfo.type == 8)
		{
			return "/subject";
		}
		else if (metaInfo.type == 30)
		{
			return "/avatar";
		}
		return subURL;
	}

	/**
	 * Only an AlbumBean whose content meta info is present and matches the wallpaper or ringtone
	 * meta type gets an album path; anything else returns empty.
	 */
	private static String createAlbumURL(ItemBean itemBean)
	{
		if (itemBean instanceof AlbumBean&&((AlbumBean) itemBean).contentMetaInfo!=null)
		{
			if(((AlbumBean) itemBean).contentMetaInfo.type == WpBean.getMetaInfo().type){
				return "/p/album";
			}
			else if(((AlbumBean) itemBean).contentMetaInfo.type == RtBean.getMetaInfo().type){
				return "/r/album";
			}
		}
		return "";
	}

	public static void initShareMenu(final Context context, int shareType, int shareContentType,
			String imageURL, final String title, final String msg, final String shareURL,
			final ItemMetaInfo metaInfo, final ItemBean itemBean)
	{
		// Non-activity contexts show nothing, because the menu is built on an Activity.
		if (context instanceof Activity)
		{
			// Masking with SHOW_ALL_SHARE drops any bits outside the known targets.
			shareType = shareType&ShareMenuLayout.SHOW_ALL_SHARE;
			// Text content only keeps a subset of the share targets
			if(shareContentType==1){
				shareType = shareType&0x1001001;
			}
			ShareMenuLayout mShareMenuLayout = ShareMenuLayout.createMenuLayout((Activity) context,
					shareType);
			final PopupWindow mShareMenu = mShareMenuLayout.show();
			// These parameters are not final, so they are copied into final locals that the
			// anonymous listener below can capture.
			final int contentType = shareContentType;
			final String shareImageUrl = imageURL;
			final Context shareContext = context;
			mShareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {
				private void initShareImage(final ShareType shareType, final String desc)
				{
					// The model is built only after the image download reports back; a null file
					// still shares, just without an image path.
					DownloadShareImageTask task =
							new DownloadShareImageTask(shareContext, shareImageUrl)
								{
									@Override
									public void doShare(File shareImageFile)
									{
										ShareContentModel model = new ShareContentModel();
										model.setTitle(title);
										model.setDesc(msg);
										model.setShowTartgUrl(shareURL);
										// desc overrides the msg set above, and an empty desc
										// falls back to fixed default text.
										if (TextUtils.isEmpty(desc))
											model.setDesc("图库宝典，美化你的手机");
										else
											model.setDesc(desc);
										if (shareImageFile != null)
											model.setImgFile(shareImageFile.getAbsolutePath());
										com.ixdetro.picasso.share.Share.shareImage(shareContext, shareType,
												model);
									}
								};
					task.execute();
				}

				private void initShareText(ShareType shareType, final String desc)
				{
					ShareContentModel model = new ShareContentModel();
					model.setTitle(title);
					if (TextUtils.isEmpty(desc))
						model.setDesc("图库宝典，美化你的手机");
					else
						model.setDesc(desc);
					model.setShowTartgUrl(shareURL);
					model.setImgFile("");
					com.ixdetro.picasso.share.Share.shareText(shareContext, shareType, model);
				}

				// Content type 1 shares text, 2 an image and 3 a web page; any other value shares
				// nothing, though the calling handler still logs its analytics event.
				private void initShareByContentType(ShareType sharetype, final String desc)
				{
					if (contentType == 1)
					{
						initShareText(sharetype, desc);
					}
					else if (contentType == 2)
					{
						initShareImage(sharetype, desc);
					}
					else if (contentType == 3)
					{
						ShareUtil.initShareWebPage(shareContext, sharetype, shareImageUrl, shareURL,
								title, desc, msg);
					}
				}

				@Override
				public void onWxTimeline()
				{
					initShareByContentType(ShareType.WX_Timeline, msg);
					AnalysisUtil.event("web_share", shareURL, "wxtl");

				}

				@Override
				public void onWxSession()
				{
					initShareByContentType(ShareType.WX_Session, msg);
					AnalysisUtil.event("web_share", shareURL, "wxs");

				}

				@Override
				public void onSinaWb()
				{
					// Weibo gets msg with the attribution suffix, or the suffix alone when msg is
					// empty; the other targets get msg as it is.
					String sinaDesc = "";
					if (TextUtils.isEmpty(msg))
						sinaDesc = "(来自@图库宝典)";
					else
						sinaDesc = msg + "(来自@图库宝典)";
					initShareByContentType(ShareType.Sina_weibo, sinaDesc);
					AnalysisUtil.event("web_share", shareURL, "sina");

				}

				@Override
				public void onQQ()
				{
					initShareByContentType(ShareType.QQ, msg);
					AnalysisUtil.event("web_share", shareURL, "qq");

				}

				@Override
				public void onQzone()
				{
					initShareByContentType(ShareType.QZONE, msg);
					AnalysisUtil.event("web_share", shareURL, "qzone");

				}

				@Override
				public void onOther()
				{
					initShareByContentType(ShareType.Other, msg);
					AnalysisUtil.event("web_share", shareURL, "other");
				}

				// Records the share with the meta info's module and the item id, each defaulting
				// to 'other' when absent, then dismisses the menu.
				@Override
				public void onClickFinish()
				{
					LogUtil.i(tag,"onClickFinish metaInfo = "+metaInfo+ " itembean = "+itemBean);
					String from = "other";
					String oid = "other";
					if(metaInfo!=null){
						from = metaInfo.module;
					}
					if(itemBean!=null){
						oid = itemBean.id;
					}	
					Share.addSharePoiont(shareContext, from, from, oid);
					mShareMenu.dismiss();
				}
			});
		}
	}

	public static void initShareWebPage(final Context context, final ShareType shareType,
			final String imageURL, final String shareURL, final String title, final String desc,
			final String msg)
	{
		// Without an image URL the page is shared at once with no thumbnail; otherwise sharing
		// waits for the download callback.
		if (TextUtils.isEmpty(imageURL))
		{
			shareWeb(context, shareType, shareURL, null, title, desc, msg);
			return;
		}
		DownloadShareImageTask task = new DownloadShareImageTask(context, imageURL)
		{
			@Override
			public void doShare(File shareImageFile)
			{
				shareWeb(context, shareType, shareURL, shareImageFile, title, desc, msg);

			}
		};
		task.execute();
	}

	/**
	 * The model's description is msg, trimmed for QQ and Qzone; desc reaches only the Weibo media
	 * model.
	 */
	private static void shareWeb(Context context, ShareType shareType, String shareURL,
			File shareImageFile, String title, String desc, String msg)
	{
		ShareContentModel model = new ShareContentModel();
		model.setTitle(title);
		model.setDesc(msg);
		if (shareType == ShareType.QQ || shareType == ShareType.QZONE)
		{
			model.setDesc(opTencentDesc(msg));
		}
		model.setShowTartgUrl(shareURL);
		if (shareImageFile != null)
		{
			model.setImgFile(shareImageFile.getAbsolutePath());
		}
		LogUtil.i("WebClient", "share url = " + shareURL);

		// Weibo needs a web-page media model: its description is set only for a non-empty desc,
		// its default text copies that description, and the downloaded image becomes the
		// thumbnail.
		if (shareType == ShareType.Sina_weibo)
		{
			SinaWeiboMediaModel sinaWeiboMediaType = new SinaWeiboMediaModel();
			sinaWeiboMediaType.type = ShareToSinaWeibo.SinaWeiboMediaType.WebPage;
			sinaWeiboMediaType.title = title;
			if (!TextUtils.isEmpty(desc))
				sinaWeiboMediaType.description = desc;
			sinaWeiboMediaType.actionUrl = shareURL;
			sinaWeiboMediaType.defaultText = sinaWeiboMediaType.description;
			if (shareImageFile != null)
			{
				sinaWeiboMediaType.thumbImagePath = shareImageFile.getAbsolutePath();
			}
			model.setSinaWeiboMediaModel(sinaWeiboMediaType);
		}
		com.ixdetro.picasso.share.Share.shareWebPage(context, shareType, model);
	}

	private static String opTencentDesc(String msg)
	{
		// Null becomes an empty string, so QQ targets never get a null description from here.
		if (msg == null)
			return "";
		String qqDesc = msg;
		// Strip the video share prefix for QQ targets
		if (qqDesc.indexOf("我在@图库宝典 #发现视频# ") != -1)
		{
			return qqDesc.substring("我在@图库宝典 #发现视频# ".length(), msg.length());
		}
		return qqDesc;
	}

	public static void initShareImage(final Context context, final ShareType shareType,
			final String url, final String title, final String desc, final String targurl)
	{
		// A no-argument Handler binds to the calling thread's Looper and throws on a thread
		// without one; the download then starts on that thread's next message-loop pass.
		Handler handler = new Handler();

		handler.post(new Runnable() {

			@Override
			public void run()
			{
				DownloadShareImageTask task = new DownloadShareImageTask(context, url)
				{
					@Override
					public void doShare(File shareImageFile)
					{
						ShareContentModel model = new ShareContentModel();
						model.setTitle(title);
						model.setDesc(desc);
						model.setShowTartgUrl(targurl);
						if (shareImageFile != null)
							model.setImgFile(shareImageFile.getAbsolutePath());
						Share.shareImage(context, shareType, model);
					}
				};
				task.execute();
			}
		});
	}
}
