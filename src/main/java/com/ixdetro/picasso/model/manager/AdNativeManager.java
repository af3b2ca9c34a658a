/*
 * Routes ad requests for each screen position to one of seven lazily created AdNativeManager
 * instances, one per PosType. Every instance except Comment holds generators for the "ixdetro",
 * "gdt" and "anzhi" platforms, set up with position IDs and app keys from IxdetroOnlineConfig. The
 * Comment instance holds only the comment generator. Public getAd reads the platform order for a
 * position from the online config and walks it, wrapping the first cached ad in an AdParseBean.
 * init has to run before any ad comes back.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig.AppKeyType;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig.PosType;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.model.bean.ad.AdAnzhiBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.generator.AdIxdetroGenerator;
import com.ixdetro.picasso.model.generator.AdAnzhiGenerator;
import com.ixdetro.picasso.model.generator.AdCommentGenerator;
import com.ixdetro.picasso.model.generator.AdGdtGenerator;
import com.ixdetro.util.LogUtil;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdNativeManager {

	private final static String tag = AdNativeManager.class.getSimpleName();

	/**
	 * Each holder builds its instance on first access through the matching getInstance method, so
	 * every position has its own independent set of generators.
	 */
	private static class AdNativeListRawHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.ListRaw);
	}

	private static class AdNativeListRawVerticalHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.ListRawVertical);
	}

	private static class AdNativeDetailRawHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.DetailRaw);
	}

	private static class AdNativeHomeRectHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.HomeRect);
	}

	private static class AdNativeAppStartHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.AppStartPopWindow);
	}

	private static class AdNativeFloatHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.Float);
	}

	private static class AdNativeCommentHolder {
		public static final AdNativeManager INSTANCE = new AdNativeManager(PosType.Comment);
	}

	/**
	 * Fixed at construction. It decides which position IDs initPrivate reads, and whether the GDT
	 * generator gets the vertical flag.
	 */
	private IxdetroOnlineConfig.PosType mType;

	/**
	 * Chosen by the platform names "ixdetro", "gdt" and "anzhi", compared without regard to case
	 * in requestAdPrivate and getAdPrivate.
	 */
	private AdIxdetroGenerator mGeneorIxdetro;
	private AdGdtGenerator mGeneorGDT;
	private AdAnzhiGenerator mGeneorAnzhi;

	/**
	 * Only the Comment instance sets this field; on every other instance it stays null.
	 */
	private AdCommentGenerator mGeneorComment;

	private AdNativeManager(PosType type) {
		mType = type;
	}

	private static AdNativeManager getInstanceListRaw() {
		return AdNativeListRawHolder.INSTANCE;
	}

	private static AdNativeManager getInstanceListRawVertical() {
		return AdNativeListRawVerticalHolder.INSTANCE;
	}

	private static AdNativeManager getInstanceDetailRaw() {
		return AdNativeDetailRawHolder.INSTANCE;
	}

	private static AdNativeManager getInstanceHomeRect() {
		return AdNativeHomeRectHolder.INSTANCE;
	}

	private static AdNativeManager getInstanceAppStart() {
		return AdNativeAppStartHolder.INSTANCE;
	}

	private static AdNativeManager getInstanceFloat() {
		return AdNativeFloatHolder.INSTANCE;
	}

	private static AdNativeManager getInstanceComment() {
		return AdNativeCommentHolder.INSTANCE;
	}

	/**
	 * Comment gets only the comment generator; every other position gets ixdetro, GDT and Anzhi
	 * generators. Until init runs, the generator fields are null, so getAd yields null and
	 * requests only log errors.
	 */
	public static void init(Context context) {
		getInstanceListRaw().initPrivate(context);
		getInstanceDetailRaw().initPrivate(context);
		getInstanceHomeRect().initPrivate(context);
		getInstanceComment().initCommentPrivate(context);
		getInstanceAppStart().initPrivate(context);
		getInstanceFloat().initPrivate(context);
		getInstanceListRawVertical().initPrivate(context);
	}

	/**
	 * The body is empty; AdManager.initAd calls it just before init.
	 */
	public static void initAdGlobalConfig(Context context) {
	}

	public static AdParseBean getAd(Context context,PosType type) {

		// The sort is the list of platform names in preference order, for example ["gdt",
		// "ixdetro"]. A null or empty sort makes the private getAd return null.
		ArrayList<String> sort = IxdetroOnlineConfig.getSort(type);

		LogUtil.i(tag, "get ad sort = " + sort + " type = " + type);

		return getAd(context,type,sort);
	}

	/**
	 * Only ListRaw and ListRawVertical are checked; every other type answers false, even if its
	 * generators hold ads.
	 */
	public static boolean hasAd(PosType type){
		if(type == PosType.ListRaw){
			return getInstanceListRaw().hasAd();
		}
		if(type == PosType.ListRawVertical){
			return getInstanceListRawVertical().hasAd();
		}
		return false;
	}

	/**
	 * Only the ListRaw instance is asked; for every other type the answer is false.
	 */
	public static boolean containsAdObj(PosType type,Object adObj){
		if(type == PosType.ListRaw){
			return getInstanceListRaw().containsAdObj(adObj);
		}
		return false;
	}

	/**
	 * 获取列表广告
	 * @param context
	 * @param type
	 * @param sort
	 * @return
	 */
	public static AdParseBean getAd(Context context,PosType type,ArrayList<String> sort) {

		// Comment is not routed here, so a Comment request falls through to the error log and
		// returns null; comment ads go through getCommentAd.
		if(type == PosType.ListRaw){
			return getAd(context,getInstanceListRaw(),sort);
		}

		if(type == PosType.ListRawVertical){
			return getAd(context,getInstanceListRawVertical(),sort);
		}
		
		if(type == PosType.DetailRaw){
			return getAd(context,getInstanceDetailRaw(),sort);
		}

		if(type == PosType.HomeRect){
			return getAd(context,getInstanceHomeRect(),sort);
		}

		if(type == PosType.AppStartPopWindow){
			return getAd(context,getInstanceAppStart(),sort);
		}

		if(type == PosType.Float){
			return getAd(context,getInstanceFloat(),sort);
		}
		LogUtil.e(tag, "not support type = " + type);
		return null;
	}

	public static AdCommentBean getCommentAd(Context context) {
		// The holder always creates the instance, so the call is passed on. The result is null
		// until init has set the comment generator.
		if(getInstanceComment() != null){
			return getInstanceComment().getCommentAdPrivate(context);
		}
		return null;
	}

	public static void showCommentAd(AdCommentBean adCommentBean) {
		if(getInstanceComment() != null){
			getInstanceComment().showCommentAdPrivate(adCommentBean);
		}
	}

	public static void clickCommentAd(AdCommentBean adCommentBean) {
		if(getInstanceComment() != null){
			getInstanceComment().clickCommentAdPrivate(adCommentBean);
		}
	}

	/**
	 * Platforms are tried in sort order. Each platform visited is asked to refill, whether or not
	 * it gave an ad; platforms after the first hit are not touched. Example: sort [gdt, ixdetro]
	 * with gdt empty requests gdt, takes the ixdetro ad, requests ixdetro and returns it. A null
	 * manager or a null or empty sort returns null and requests nothing.
	 */
	private static AdParseBean getAd(Context context,AdNativeManager manager,ArrayList<String> sort){

		LogUtil.i(tag, "sort size = " + (sort == null ? "null" : sort.size())
				+ " manager = " + manager);

		AdParseBean result = null;

		if(manager != null && sort != null && !sort.isEmpty()){

			// This is true only for the DetailRaw instance and is handed to getAdPrivate as
			// is360UseShowPool.
			boolean isDetail = manager == getInstanceDetailRaw();//是否详情页
			
			for (String string : sort) {
				result = manager.getAdPrivate(context,string,isDetail);
				LogUtil.i(tag, "getAd platform = " + string + " ad = " + result);
				if(result != null){
					//获取到广告重新请求
					manager.requestAdPrivate(context,string);
					return result;
				}
				//没有获取到广告继续请求
				manager.requestAdPrivate(context,string);
			}


		}

		// Reaching this line after the loop means every platform returned null, so result is null
		// here.
		return result;
	}

	/**
	 * 只请求不获取
	 * @param context
	 * @param type
	 * @param platform
	 */
	public static void requestAd(Context context,PosType type,String platform){

		// This only refills the cache and returns nothing. Comment and unknown types just log an
		// error, and the platform name is matched in requestAdPrivate.
		if(type == PosType.ListRaw){
			getInstanceListRaw().requestAdPrivate(context,platform);
		}else if(type == PosType.ListRawVertical){
			getInstanceListRawVertical().requestAdPrivate(context,platform);
		}
		else if(type == PosType.DetailRaw){
			getInstanceDetailRaw().requestAdPrivate(context,platform);
		}else if(type == PosType.HomeRect){
			getInstanceHomeRect().requestAdPrivate(context,platform);
		}else if(type == PosType.AppStartPopWindow){
			getInstanceAppStart().requestAdPrivate(context,platform);
		}else if(type == PosType.Float){
			getInstanceFloat().requestAdPrivate(context,platform);
		}else{
			LogUtil.e(tag, "not support type = " + type );
		}

	}

	/**
	 * Only ixdetro and GDT generators are cleared, and HomeRect and Comment are not in this list.
	 */
	public static void clear(){
		getInstanceListRaw().clearPrivate();
		getInstanceDetailRaw().clearPrivate();
		getInstanceAppStart().clearPrivate();
		getInstanceFloat().clearPrivate();
		getInstanceListRawVertical().clearPrivate();
	}

	//////////////////private//////////////////////////////

	private void initPrivate(Context context){

		//初始化单个

		//ixdetro
		String posiIxdetro = getPosId(mType,"ixdetro");
		//gdt
		String posiGDT = getPosId(
				mType,"gdt");
		//anzhi
		String posiAnzhi = getPosId(
				mType,"anzhi");

		// Position IDs come from the online config map for mType. A platform missing from the map
		// gives null, and a missing map gives "".
		LogUtil.i(tag , "type = " + mType + " posiIxdetro == " + posiIxdetro);

		// The ixdetro generator is looked up by its position ID and initialized with the context.
		mGeneorIxdetro = AdIxdetroGenerator.getInstance(posiIxdetro);
		mGeneorIxdetro.init(context);

		// Every position uses the same GDT app key. Only ListRawVertical builds its generator with
		// the third argument set to true.
		String gdtAppkey = IxdetroOnlineConfig.getAppkey(AppKeyType.AppKey_GDT);
		if(mType == PosType.ListRawVertical){
			mGeneorGDT = AdGdtGenerator.getInstance(gdtAppkey,posiGDT,true);
			mGeneorGDT.init(context);
		} else{
			mGeneorGDT = AdGdtGenerator.getInstance(gdtAppkey,posiGDT,false);
			mGeneorGDT.init(context);
		}

		// Anzhi requests an ad immediately at init, while ixdetro and GDT are only initialized here.
		String anzhiAppkey = IxdetroOnlineConfig.getAppkey(AppKeyType.AppKey_Anzhi);
		mGeneorAnzhi = AdAnzhiGenerator.getInstance(anzhiAppkey,posiAnzhi);
		mGeneorAnzhi.requestAdPrivate(context);
	}

	/**
	 * Only NativeExpressADView objects are checked against this position's GDT generator. null or
	 * any other object gives false.
	 */
	public boolean containsAdObj(Object adObj){
		if(adObj != null && adObj instanceof NativeExpressADView){
			return mGeneorGDT.containsAdObj((NativeExpressADView) adObj);
		}
		return false;
	}

	/**
	 * Only the shared comment generator is fetched; the context is not used.
	 */
	private void initCommentPrivate(Context context){
		mGeneorComment = AdCommentGenerator.getInstance();
	}

	/**
	 * For example, a map {"gdt": "pos_a"} gives "pos_a" for "gdt" and null for "anzhi". An empty
	 * platform or a null map gives "".
	 */
	private String getPosId(PosType type,String platform){
		HashMap<String, String> map = IxdetroOnlineConfig.getPosIdMap(type);
		if(map != null && !TextUtils.isEmpty(platform)){
			return map.get(platform);
		}
		return "";
	}

	/**
	 * Asks for a single ad.
	 */
	private void requestAdPrivate(Context context,String platform){
		requestAdPrivate(context,platform, 1);
	}

	/**
	 * num is passed only to GDT. Ixdetro and Anzhi ignore it, and the two-argument overload uses 1.
	 */
	private void requestAdPrivate(Context context, String platform, int num) {

		// A known platform whose generator is still null, or a null platform, reaches the same
		// "not support" log as an unknown name.
		if("ixdetro".equalsIgnoreCase(platform) && mGeneorIxdetro != null){
			mGeneorIxdetro.requestAd(context);
		}else if("gdt".equalsIgnoreCase(platform) && mGeneorGDT != null){
			mGeneorGDT.requestAd(context,num);
		}else if("anzhi".equalsIgnoreCase(platform) && mGeneorAnzhi != null){
			mGeneorAnzhi.requestAdPrivate(context);
		}else{
			LogUtil.e(tag, "not support platform = " + platform);
		}
	}

	/**
	 * Returns null when the platform is unknown, its generator is null, or the generator has no
	 * cached ad. Only the Anzhi generator needs the context to hand out an ad.
	 */
	private AdParseBean getAdPrivate(Context context,String platform,boolean is360UseShowPool) {

		if("ixdetro".equalsIgnoreCase(platform)){
			IxdetroNativeAd ad = null;
			if(mGeneorIxdetro != null){
				ad = mGeneorIxdetro.getAd();
				if(ad != null){
					return new AdParseBean(ad);
				}
			}
		}else if("gdt".equalsIgnoreCase(platform)){
			NativeExpressADView ad = null;
			if(mGeneorGDT != null){
				ad = mGeneorGDT.getAd();
				if(ad != null){
					return new AdParseBean(ad);
				}
			}
		}else if("anzhi".equalsIgnoreCase(platform)){
			AdAnzhiBean ad = null;
			if(mGeneorAnzhi != null){
				ad = mGeneorAnzhi.getAd(context);
				if(ad != null){
					return new AdParseBean(ad);
				}
			}
		}else{
			LogUtil.e(tag, "not support platform = " + platform);
		}
		return null;
	}

	private AdCommentBean getCommentAdPrivate(Context context) {

		// This is non-null only on the Comment instance, once init has run.
		if(mGeneorComment != null){
			return mGeneorComment.getAd(context);
		}

		return null;
	}

	private void showCommentAdPrivate(AdCommentBean adCommentBean) {
		if(mGeneorComment != null){
			mGeneorComment.showAd(adCommentBean);
		}
	}

	private void clickCommentAdPrivate(AdCommentBean adCommentBean) {
		if(mGeneorComment != null){
			mGeneorComment.clickAd(adCommentBean);
		}
	}

	private void clearPrivate (){

		if(mGeneorIxdetro != null){
			mGeneorIxdetro.clear();
		}

		if(mGeneorGDT != null){
			mGeneorGDT.clear();
		}
	}

	/**
	 * True if any generator has a cached ad. The check runs in fixed ixdetro, GDT, Anzhi order,
	 * regardless of the online sort.
	 */
	private boolean hasAd(){

		if(mGeneorIxdetro != null && mGeneorIxdetro.hasAd()){
			return true;
		}

		if(mGeneorGDT != null && mGeneorGDT.hasAd()){
			return true;
		}

		if(mGeneorAnzhi != null && mGeneorAnzhi.hasAd()){
			return true;
		}

		return false;

	}
}
