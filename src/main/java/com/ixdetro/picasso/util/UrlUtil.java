/*
 * Builds the request and web page URLs the app uses. Each URL joins a base (Const.URL.HOST_MAIN,
 * HOST_MAIN_V2, HOST_MAIN_V3, SPLASH_URL, DIYTAB_URL, or a literal passed through Const.URL.host)
 * with path segments and query parameters. Only the search-keyword methods escape their argument,
 * through encodeSearchKeyword; every other value is inserted as given, so a null argument becomes
 * the text "null" and reserved characters are not escaped. The methods keep no state and can be
 * called in any order.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;

import java.net.URLEncoder;

public class UrlUtil {
    
	public static String getMainPageUrl(String module) {
        return Const.URL.HOST_MAIN + "/" + module;
	}
	
    public static String getPushURL(String module) {
        return Const.URL.HOST_MAIN + "/push/" + module;
    }

    /**
     * The boolean is sent as 1 or 0, e.g. versionCode 57, channel "c1" and first true give
     * .../push/keyword?versionCode=57&channel=c1&first=1.
     */
    public static String getPushHotSearchKeyword(int versionCode, String channel, boolean first) {
        return Const.URL.HOST_MAIN + "/push/keyword?versionCode=" + versionCode + "&channel=" + channel + "&first=" + (first ? 1 : 0);
    }

    /**
     * Both notice-center variants start a query with "?" on getNoticeCenterUrl, whose path carries
     * no query of its own.
     */
    public static String getNoticeCenterMsgUrl() {
        return UrlUtil.getNoticeCenterUrl() + "?tab=message";
    }

    public static String getNoticeCenterNotificationUrl() {
        return UrlUtil.getNoticeCenterUrl() + "?tab=notice";
    }
    
    public static String getPushNotifyTokenUrl() {
    	return Const.URL.HOST_MAIN + "/notifytoken";
    }
	
	public static String getHomePageUrl(String module) {
		return Const.URL.HOST_MAIN + "/" + module + "/homepage";
	}
	
	/**
	 * Uses the V3 base with no module segment, unlike getHomePageUrl, which puts the module before
	 * /homepage on HOST_MAIN.
	 */
	public static String getMetaHomePageURL(){
	    return Const.URL.HOST_MAIN_V3 + "/homepage";
	}

	public static String getWallpaperHotPageURL(){
		return Const.URL.HOST_MAIN_V3 + "/wallpaper";
	}
	
	public static String getRecommendListUrl(String module) {
		return Const.URL.HOST_MAIN + "/" + module + "/recommend";
	}

	/**
	 * The module appears twice, so "avatar" gives HOST_MAIN + "/avatar/avatar"; the V2 variant
	 * differs only in its base.
	 */
	public static String getItemListUrl(String module) {
		return Const.URL.HOST_MAIN + "/" + module + "/" + module;
	}
	
	public static String getItemListUrlV2(String module) {
		return Const.URL.HOST_MAIN_V2 + "/" + module + "/" + module;
	}

	/**
	 * Same path as getItemListUrl(module) with flag=2; getSlDynamicListUrl below sends flag=1 on
	 * the same path.
	 */
	public static String getSlStaticListUrl(String module)
	{
		return Const.URL.HOST_MAIN + "/" + module + "/" + module + "?flag=2";
	}

	public static String getSlDynamicListUrl(String module)
	{
		return Const.URL.HOST_MAIN + "/" + module + "/" + module + "?flag=1";
	}

	public static String getItemDetailUrl(String module, String id) {
		return Const.URL.HOST_MAIN + "/" + module + "/" + module + "/" + id;
	}

	/**
	 * The second segment is type instead of a repeated module, so getItemListUrl(m, m) returns the
	 * same string as getItemListUrl(m).
	 */
	public static String getItemListUrl(String module, String type) {
		return Const.URL.HOST_MAIN + "/" + module + "/" + type;
	}

	public static String getCateListUrl(String module) {
		return Const.URL.HOST_MAIN + "/" + module + "/category";
	}
	
	public static String getCateDetailUrl(String module, String cateId) {
		return Const.URL.HOST_MAIN + "/" + module + "/category/" + cateId + "/" + module;
	}

	/**
	 * Unlike getCateDetailUrl, the category id goes into a cid query on the plain item list path
	 * instead of a path segment.
	 */
	public static String getAvatarCategoryUrl(String module, String cateId) {
		return Const.URL.HOST_MAIN + "/" + module + "/" + module + "?cid=" + cateId;
	}

	public static String getCateAlbumlUrl(String module, String cateId) {
		return Const.URL.HOST_MAIN + "/" + module + "/category/" + cateId + "/album";
	}

	public static String getChosenListUrl(String module) {
		return Const.URL.HOST_MAIN + "/" + module + "/banner";
	}

	public static String getAlbumListUrl(String module) {
		return Const.URL.HOST_MAIN + "/" + module + "/album";
	}
	
	public static String getAlbumItemListUrl(String module, String albumId) {
		return Const.URL.HOST_MAIN + "/" + module + "/album/" + albumId + "/" + module;
	}
	
    public static String getAlbumItemDetailUrl(String module, String id) {
        return Const.URL.HOST_MAIN + "/" + module + "/album/" + id;
    }
    
    /**
     * detail=1 is always sent alongside the subject id and uid.
     */
    public static String getSubjectItemListUrl(String subjectId, String uid) {
        return Const.URL.HOST_MAIN + "/subject/" + subjectId + "?uid=" + uid + "&detail=1";
    }
    
    public static String getTagItemListUrl(String module) {
        return Const.URL.HOST_MAIN + "/" + module + "/tag/" + module;
    }
    
    /**
     * The tag becomes the name query value without encoding, unlike the keyword search methods.
     */
    public static String getTagAlbumItemListUrl(String module, String tag) {
        return Const.URL.HOST_MAIN + "/" + module + "/tag/album?name=" + tag;
    }

	/**
	 * The keyword is encoded as UTF-8 and appended as the last path segment, e.g. "blue sky"
	 * becomes "blue+sky", because URLEncoder uses form encoding, where a space turns into a plus
	 * sign.
	 */
	public static String getKeywordAllItemListUrl(String keyword) {
		return  Const.URL.host("http://search.wallpaper.example/v1/search/all/resource/") + encodeSearchKeyword(keyword);
	}

	/**
	 * Adds the installed version code as the only query parameter, e.g. .../blue+sky?version=57.
	 */
	public static String getKeywordAllItemListUrl(String keyword, Context ctx) {
		return  getKeywordAllItemListUrl(keyword) + "?version=" + CtxUtil.getVersionCode(ctx);
	}

    public static String getKeywordItemListUrl(String module, String keyword) {
        return Const.URL.host("http://search.wallpaper.example/v1/search/") + module + "/resource/" + encodeSearchKeyword(keyword);
    }

    public static String getKeywordAlbumItemListUrl(String module, String keyword) {
        return Const.URL.host("http://search.wallpaper.example/v1/search/") + module + "/album/" + encodeSearchKeyword(keyword);
    }
	
	/**
	 * String.format fills the three %s slots in order, e.g. ("wallpaper", "album", "9") gives the
	 * V2 base + "/wallpaper/album/9/comment".
	 */
	public static String getCommentUrl(String module, String type, String id){
		return String.format(Const.URL.HOST_MAIN_V2 + "/%s/%s/%s/comment", module, type, id);
	}
	
	/**
	 * Same three slots as getCommentUrl, placed after a /user prefix on the V2 base.
	 */
	public static String addCommentUrl(String module, String type, String id){
		return String.format(Const.URL.HOST_MAIN_V2 + "/user/%s/%s/%s/comment", module, type, id);
	}
	
	/**
	 * Built on HOST_MAIN, not the V2 base of the two methods above, with the comment id cid as a
	 * fourth segment after /comment.
	 */
	public static String upCommentUrl(String module, String type, String id, String cid){
		return String.format(Const.URL.HOST_MAIN + "/user/%s/%s/%s/comment/%s", module, type, id, cid);
	}
	
	public static String upSourceUrl(){
		return Const.URL.HOST_MAIN_V2 + "/source/up";
	}

	/**
	 * The user id comes before the module, the reverse of the module-first item paths;
	 * getUserUploadList adds action=upload to this same path.
	 */
	public static String getFavBeanUrl(String module, String userId) {
		return Const.URL.HOST_MAIN + "/user/" + userId + "/" + module;
	}
	
	public static String getUserUploadList(String userId, String module) {
		return Const.URL.HOST_MAIN + "/user/" + userId + "/" + module + "?action=upload";
	}

	public static String getQuitAd() {
		return Const.URL.HOST_MAIN + "/push/quitad";
	}

	public static String getUserLogin(){
		return Const.URL.HOST_MAIN + "/user/login";
	}

	public static String getUserLogout() {
		return Const.URL.HOST_MAIN_V2 + "/user/logout";
	}

	public static String getUserSocialLogin(){
		return Const.URL.HOST_MAIN + "/user/social/login";
	}
	
	public static String getUserResgister(){
		return Const.URL.HOST_MAIN + "/user/register";
	}

	public static String getUserProfile(String userId) {
		return Const.URL.HOST_MAIN + "/user/" + userId;
	}

    public static String getUserProfileVip(String userId) {
        return Const.URL.HOST_MAIN + "/user/vip/" + userId;
    }

	public static String getUserResetPwd() {
		return Const.URL.HOST_MAIN + "/user/passwd/reset";
	}

	public static String getUserChangePwd() {
		return Const.URL.HOST_MAIN + "/user/passwd/change";
	}

	/**
	 * Returns exactly the same string as getUserProfile for the same id.
	 */
	public static String getUserModifyInfo(String userId){
		return Const.URL.HOST_MAIN + "/user/" + userId;
	}

	/**
	 * The path is module, type, id, then /favor; getUserShare builds the same path ending in
	 * /share.
	 */
	public static String getUserFav(String moudle, String type, String id) {
		return Const.URL.HOST_MAIN + "/" + moudle + "/" + type + "/" + id + "/favor";
	}

	public static String getUserShare(String moudle, String type, String id) {
		return Const.URL.HOST_MAIN + "/" + moudle + "/" + type + "/" + id + "/share";
	}

	public static String getUserBindAsesk() {
		return Const.URL.HOST_MAIN + "/user/bund";
	}

	public static String getUserBindSocial() {
		return Const.URL.HOST_MAIN + "/user/social/bund";
	}

	/**
	 * channel and did go into the query as given, without encoding.
	 */
	public static String getBundleUrl(String channel, String did) {
		return Const.URL.HOST_MAIN + "/push/bundle?channel=" + channel + "&did=" + did;
	}

	/**
	 * tab is formatted through %s, so an int such as 3 becomes "3"; id and name are placed
	 * unescaped after the #! fragment prefix.
	 */
	public static String getAlbumShareWebpageUrl(int tab, String id, String name) {
        return String.format(Const.URL.host("http://subject.wallpaper.example/#!album/view/%s/%s/%s"), tab, id, name);
    }

	public static String getSubjectShareWebpageUrl(String id, String name) {
        return String.format(Const.URL.host("http://subject.wallpaper.example/#!subject/view/%s/%s"), id, name);
    }

	/**
	 * The channel is appended directly after SPLASH_URL with no separator, and the following
	 * parameters each start with &; allow=1 is fixed.
	 */
	public static String getSplashUrl(String channel, int versionCode, String did) {
        return Const.URL.SPLASH_URL + channel + "&versionCode=" + versionCode + "&allow=1&did=" + did;
    }
	
	/**
	 * Same layout as getSplashUrl on DIYTAB_URL, without the allow and did parameters.
	 */
	public static String getDiyTabUrl(String channel, int versionCode) {
        return Const.URL.DIYTAB_URL + channel + "&versionCode=" + versionCode;
    }
    
    public static String getScoreWallUrl(String channel, int versionCode){
    	return Const.URL.HOST_MAIN + "/business/applist?channel=" + channel + "&versionCode=" + versionCode;
    }

	public static String getCustomLeftMenuUrl(String channel) {
		return Const.URL.HOST_MAIN + "/business/sidebar?channel=" + channel;
	}
	
	public static String getNewLockerImagesLoaderUrlByUID(String userId) 
    {
		return Const.URL.HOST_MAIN + "/user/" + userId + "/wallpaper/feed";
    }

	/**
	 * The image id sits between /wallpaper/ and /hide under the user's path.
	 */
	public static String getSlStaticHideImagesUrl(String userId, String imageId) 
	{
		return Const.URL.HOST_MAIN + "/user/" + userId + "/wallpaper/" + imageId + "/hide";
	}
	
	public static String getAlbumFeedListURL(String userId, String albumId) {
		return Const.URL.HOST_MAIN + "/user/" + userId + "/album/" + albumId + "/wallpaper/feed";
	}
	
	public static String getAllTitleURL() {
		return Const.URL.HOST_MAIN + "/user/title";
	}
	
	public static String getSendTitleURL() {
		return Const.URL.HOST_MAIN + "/user/sendtitle";
	}
	
	public static String getClickAdActionURL(String userId) {
		return Const.URL.HOST_MAIN + "/user/" + userId + "/click/ad";
	}
	
	public static String getArrivalURL(String userId) {
		return Const.URL.HOST_MAIN + "/user/" + userId + "/sign";
	}
	
	public static String getFollowUserURL(String userId) {
	    return Const.URL.HOST_MAIN + "/user/" + userId + "/follow";
	}

	public static String getWpUploadURL() {
		return Const.URL.HOST_MAIN + "/wallpaper/upload";
	}

	public static String getSkinURL() {
		return Const.URL.HOST_MAIN + "/client/skin";
	}
	
	/**
	 * 用utf-8 url编码
	 * @param keyword
	 * @return
	 */
	public static String encodeSearchKeyword(String keyword) {
		try {
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyword;
	}
	
	/**
	 * 得到默认的软件墙url
	 * @param ctx
	 * @return
	 */
	public static String getAppWallDefaultURL(Context ctx) {
		// Fills five %s slots in order: base, version code, channel, network type and device id.
		// The int version code becomes text through %s, and none of the values are encoded.
		return String.format("%s?versioncode=%s&channel=%s&net=%s&imei=%s",
				Const.URL.host("http://apps.wallpaper.example/app/list"), CtxUtil.getVersionCode(ctx), CtxUtil.getUmengChannel(ctx) , NetUtil.getNetworkType(ctx), DeviceUtil.getUniqueID(ctx));
	}
	
	public static String getLwDownloadUrl() {
	    return Const.URL.host("http://static.vendor.example/liveapk/AdkLiveWallpaper-ixdetro.apk");
	}
	
	public static String getDiscoverUrl() {
	    return Const.URL.host("http://m.vendor.example/explore");
	}
	
	public static String getSquareUrl() {
	    return Const.URL.host("http://m.vendor.example/user/square");
	}
	
	public static String getGameUrl() {
	    return Const.URL.host("http://m.vendor.example/user/games");
	}

	public static String getLiveShowUrl() {
		return Const.URL.host("http://live.partner.example/?union=UNION_ID");
	}

	public static String getRingUrl() {
		return Const.URL.host("http://ring.partner.example/friend/RING_PARTNER_ID");
	}

	/** 一元购
	 * @return
	 */
	public static String getOneBuyUrl() {
		return Const.URL.host("http://onebuy.vendor.example");
	}
	
	public static String getHomeRecommendUrl() {
	    return Const.URL.HOST_MAIN + "/recommend/home/float";
	}
	
	public static String getWebSubjectUrl() {//web页
	    return Const.URL.host("http://m.vendor.example/subject?topbar=hidden"); 
	}

	public static String getWebAvatarCategoryUrl() {
		return Const.URL.host("http://m.vendor.example/avatar/category");
	}

	public static String getWebSubjectDetailUrl(String id) {
	    // The id is appended after the mapped literal as a final path segment.
	    return Const.URL.host("http://m.vendor.example/subject/") + id; 
	}
	
	public static String getNoticeCenterUrl() {
	    return Const.URL.host("http://m.vendor.example/user/notice");
	}

	/**
	 * The mapped literal ends in uid=, so the appended uid becomes that query value without
	 * encoding; getUserTitle, getUserMedal and the follow and fans pages follow the same pattern.
	 */
	public static String getUserRank(String uid) {
	    return Const.URL.host("http://m.vendor.example/user/top?uid=") + uid;
	}
	
	public static String getUserTitle(String uid) {
	    return Const.URL.host("http://m.vendor.example/user/title?uid=") + uid;
	}
	
	public static String getUserMedal(String uid) {
	    return Const.URL.host("http://m.vendor.example/user/medal?uid=") + uid;
	}
	
	public static String getIntro() {
        return Const.URL.host("http://m.vendor.example/user/intro");
    }
	
	public static String getFaq() {
	    return Const.URL.host("http://m.vendor.example/faq");
	}

	public static String getUserHotPageUrl() {
	    return Const.URL.host("http://m.vendor.example/user/hot_user");
	}
	
	public static String getUserSelfUserFollowPageUrl() {
	    return Const.URL.host("http://m.vendor.example/user/following");
	}
	
	public static String getUserFollowPageUrl(String userId) {
	    return Const.URL.host("http://m.vendor.example/user/following?uid=") + userId;
	}
	
	public static String getUserFansPageUrl(String userId) {
	    return Const.URL.host("http://m.vendor.example/user/follower?uid=") + userId;
	}
	
	public static String getUserUploadPageUrl() {
	    return Const.URL.host("http://m.vendor.example/user/upload");
	}
	
	public static String getUploadStatementPageUrl() {
	    return Const.URL.host("http://upload.vendor.example/image/lawnotice");
	}

	public static String getPortraitHelpUrl() {
		return Const.URL.host("http://m.vendor.example/faq_wallpaper_set");
	}

	public static String getOpenVipUrl() {
		return Const.URL.host("http://m.vendor.example/user/vip/price");
	}

	public static String getCommentAdUrl() {
		return Const.URL.host("http://newsad.vendor.example/v1/news");
	}

	public static String getCateAlbumURL() {
		return Const.URL.HOST_MAIN + "/wallpaper/tab";
	}

	/**
	 * The module is appended as the last path segment; getVideoWpCategoryItemListUrl does the same
	 * with a category id under /category/.
	 */
	public static String getVideoWpItemListUrl(String module) {
		return Const.URL.host("https://videowp.vendor.example/v1/aibizhi/") + module;
	}

	public static String getVideoWpCategoryItemListUrl(String categoryid) {
		return Const.URL.host("https://videowp.vendor.example/v1/aibizhi/category/") + categoryid;
	}

	public static String getVideoWpCategoryListUrl() {
		return Const.URL.host("https://videowp.vendor.example/v1/aibizhi/category");
	}

	public static String getVideoWpItemRecommendUrl() { return Const.URL.host("https://videowp.vendor.example/v1/aibizhi/featured"); }

	/**
	 * Returns a base ending in an empty url= parameter, to which a value can be appended; nothing
	 * here encodes that value.
	 */
	public static String getVideoWpStaticURL() {
		return Const.URL.host("https://videowp.vendor.example/v1/aibizhi/temp?url=");
	}
}
