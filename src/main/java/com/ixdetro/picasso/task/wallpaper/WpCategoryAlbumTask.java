/*
 * Fills two static album lists, for the girl and animation categories, that other code reads. It
 * first loads them from serialized cache files, then fetches fresh lists from the network. Cached
 * entries stay in use for the current process whenever they exist, and the fresh lists are written
 * back to the cache for the next run. Any failure is printed and swallowed, which leaves whatever
 * lists were already loaded.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.wallpaper.WpCateAlbumURLBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WpCategoryAlbumTask extends AsyncTaskNew<Void,Void,Void> {
	private Context mContext;
	private static String tag = "WpCategoryAlbumTask";
	private static String Save_File_Name_Girl = "file_cate_album_girl";
	private static String Save_File_Name_Animation = "file_cate_album_animation";
	
	/**
	 * Shared lists that doInBackground replaces with new list objects instead of modifying them in
	 * place.
	 */
	public static ArrayList<WpCateAlbumURLBean> girls = new ArrayList<WpCateAlbumURLBean>();
	public static ArrayList<WpCateAlbumURLBean> animations = new ArrayList<WpCateAlbumURLBean>();
	public WpCategoryAlbumTask(Context ctx){
		mContext = ctx;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = UrlUtil.getCateAlbumURL();
		try {
			ArrayList<WpCateAlbumURLBean> cachedGirls = (ArrayList<WpCateAlbumURLBean>)FileUtil.unSerializableFromFile(mContext,Save_File_Name_Girl);
			// A readable cache file takes priority over the current in-memory list.
			girls = cachedGirls != null ? cachedGirls : girls;
			ArrayList<WpCateAlbumURLBean> cachedAnimations = (ArrayList<WpCateAlbumURLBean>)FileUtil.unSerializableFromFile(mContext, Save_File_Name_Animation);
			animations = cachedAnimations != null ? cachedAnimations : animations;
			String paramsStr = "channel="+CtxUtil.getUmengChannel(mContext)+"&"+"version="+CtxUtil.getVersionCode(mContext);
			String result = NetUtil.requestData(mContext, url+"?"+paramsStr);
			LogUtil.i(tag, "result = "+result);
			JSONObject json = new JSONObject(
					result);
			// If "res" or either array is missing, a NullPointerException below is caught, leaving
			// the cached lists in place and the cache files untouched.
			json = json.optJSONObject("res");
			JSONArray girlArr = json.optJSONArray("girl");
			JSONArray animationArr = json.optJSONArray("animation");
			ArrayList<WpCateAlbumURLBean> freshGirls = new ArrayList<WpCateAlbumURLBean>();
			// Only the first 10 entries are kept; an array of 15 yields 10 beans.
			for(int i = 0;i < girlArr.length();i++){
				if(i < 10){
					freshGirls.add(new WpCateAlbumURLBean(girlArr.optJSONObject(i)));
				}
			}
			ArrayList<WpCateAlbumURLBean> freshAnimations = new ArrayList<WpCateAlbumURLBean>();
			for(int i = 0;i < animationArr.length();i++){
				if(i < 10){
					freshAnimations.add(new WpCateAlbumURLBean(animationArr.optJSONObject(i)));
				}
			}
			// Fresh lists are used only when the cache was missing or empty, so a new list
			// normally appears in memory only on a later run after it is written below.
			if(girls == null || girls.size()<=0){
				girls = freshGirls;
			}
			if(animations == null || animations.size() <=0){
				animations = freshAnimations;
			}
			
			// The cache is overwritten with the fresh lists even when the in-memory lists came
			// from the cache.
			FileUtil.serializableToFile(mContext, Save_File_Name_Girl, freshGirls);
			FileUtil.serializableToFile(mContext, Save_File_Name_Animation, freshAnimations);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

}
