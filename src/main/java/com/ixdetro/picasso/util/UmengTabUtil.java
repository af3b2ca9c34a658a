/*
 * Reads a comma-separated online config parameter and exposes its first three fields as the
 * cartoon wallpaper cid, web resource name and web resource URL. It then feeds the name and URL
 * into an InnerWebPage tab factory. Each accessor re-reads and re-splits the parameter. Any
 * failure, including an empty parameter or a list with too few fields, is printed and becomes an
 * empty string or null.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;

/**
 * 页面的友盟参数集合
 *
 */
public class UmengTabUtil {
	
	/**
	 * Returns null when the parameter is null or empty; otherwise split(",") yields the fields,
	 * e.g. "a,b,c" gives three entries. Callers index straight into this array, so a null result
	 * shows up as a NullPointerException that they catch.
	 */
	private static String[] getCartoonOriginStrings (Context context){
		try {
		String origin = UmengOnlineUtil.getConfigParam(context, "ad_cartoon_params");
		if(TextUtils.isEmpty(origin)){
			return null;
		}
		return origin.split(",");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 漫画壁纸的cid
	 * @param context
	 * @return
	 */
	public static String getCartoonCid(Context context){
		try {
		// Takes index 0. A null array or an empty first field both end with an empty string for
		// the caller.
		return getCartoonOriginStrings(context)[0];
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return "";
	}
	
	/***
	 * 漫画壁纸的Web资源名称
	 * @param context
	 * @return
	 */
	private static String getCartoonName (Context context){
		try {
		return getCartoonOriginStrings(context)[1];
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return "";
	}
	
	/***
	 * 漫画壁纸的Web资源url
	 * @param context
	 * @return
	 */
	private static String getCartoonURL(Context context){
		try {
		return getCartoonOriginStrings(context)[2];
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return "";
	}

	public static PageWithTabFactory cartoonPageWithTabFactory(Context context, ItemMetaInfo meta) {
		try {
		// Reads the parameter twice, once for the URL at index 2 and once for the name at index 1.
		// A missing field reaches the factory as an empty string rather than failing here.
		return InnerWebPage.getFactory(meta, getCartoonURL(context), getCartoonName(context));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return null;
	}
}
