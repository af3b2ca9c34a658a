/*
 * Refreshes the wallpaper category list from the network, stores it in WpCategoryDbAdapter and a
 * serialized file, and works out which categories are selected by default. requestData fetches and
 * parses the list. saveToDb inserts new ids and renames known ones. When no id was stored before,
 * the first four categories are marked as default. The category list and the default list reach
 * the optional success listener on the UI thread. Categories whose ids match two fixed values are
 * also saved individually to their own files.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.database.Cursor;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class WpCategoryUpdateTask extends AsyncTaskNew<Void,Void,List<CategoryBean>> {
    private static final String TAG = WpCategoryUpdateTask.class.getSimpleName();
    public static final String KEY_FILE_NAME = "wp_cates";
	private Context mContext;
	private List<CategoryBean> mDefSelectedList;
	private RequestSuccessListener mSuccessListener = null;

	public WpCategoryUpdateTask(Context ctx) {
		this.mContext = ctx;
	}

	@Override
	protected List<CategoryBean> doInBackground(Void... arg0) {
		try {
			List<CategoryBean> result = requestData();
			// A null request result ends the task, but the listener is still called, with a null
			// list.
			if (result == null){
				return null;
			}
			ArrayList<CategoryBean> cates = new ArrayList<CategoryBean>();
			cates.addAll(result);
			FileUtil.serializableToFile(mContext, KEY_FILE_NAME, cates);

			for(CategoryBean bean:cates) {
			    // Ids are compared ignoring case, and each match is written to its own file
			    // alongside the full list.
			    if ("4e4d610cdf714d2966000000".equalsIgnoreCase(bean.id)){
			        LogUtil.i(TAG, "doInBackground save girl id = "+bean.id);
			        FileUtil.serializableToFile(mContext, "cate_wp_girl", bean);
			    }else if ("4e4d610cdf714d2966000003".equalsIgnoreCase(bean.id)){
                    LogUtil.i(TAG, "doInBackground save animation id = "+bean.id);
                    FileUtil.serializableToFile(mContext, "cate_wp_animation", bean);
                }
			}		 
			return cates;
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(List<CategoryBean> result) {
		super.onPostExecute(result);
		// mDefSelectedList can still be null here if requestData returned before filling it or
		// threw.
		if(mSuccessListener != null){
			mSuccessListener.success(result, mDefSelectedList);
		}
	}
	public void setSuccessListener(RequestSuccessListener listener){
		this.mSuccessListener = listener;
	}
	public RequestSuccessListener getSuccessListener(){
	    return this.mSuccessListener;
	}
	/**
	 * 请求分类列表
	 * @return
	 */
	private List<CategoryBean> requestData(){
		List<CategoryBean> cateList = null;
		String result = NetUtil.requestData(mContext, UrlUtil.getCateListUrl(WpBean.getMetaInfo().module));
		// Only a null body short-circuits. Any non-null body is parsed and saved to the database.
		if(result != null){
			cateList = CategoryBean.getMetaInfo().getItemListFromJson(result);
		}else{
			return null;
		}
		// True only when none of the fetched ids were stored yet, so defaults are written to the
		// database only on that first sync.
		boolean needDefValue = saveToDb(cateList);
		if(needDefValue){
			setDefSelectedCategory(cateList);
		}
		try {
			// 默认四项
			if(mDefSelectedList == null){
				mDefSelectedList = new ArrayList<CategoryBean>();
			}
			if(mDefSelectedList.isEmpty()){
				for (int i = 0; i < 4; i++) {
					if(i >= cateList.size()){
						break;
					}
					mDefSelectedList.add(cateList.get(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		return cateList;
	}

	/**
	 * 保存到数据库
	 * @param cateList	分类项列表
	 * @return 是否需要为默认项赋值
	 */
	private boolean saveToDb(List<CategoryBean> cateList){
		// Stays true for an empty list, so an empty fetch is treated as needing defaults.
		boolean needDefValue = true;
		Cursor cursor = null;
		try {
			for(CategoryBean bean: cateList){
				// close the previous iteration's cursor before opening a new one
				if(cursor != null){
					CtxUtil.closeDBCursor(cursor);
				}
				cursor = WpCategoryDbAdapter.getInstance().getCategory(mContext, bean.id);
				// Any existing row clears the flag; known ids have only their name updated.
				if(cursor.getCount() > 0){
					needDefValue = false;
					WpCategoryDbAdapter.getInstance().updateCategory(mContext, bean.id, bean.name);
				}else{
					WpCategoryDbAdapter.getInstance().insertCategory(mContext, bean.id, bean.name, 0,0);
				}
			}
			CtxUtil.closeDBCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needDefValue;
	}
	
	/**
	 * 设置默认选中项
	 * @param cateList
	 */
	private void setDefSelectedCategory(List<CategoryBean> cateList){
		if(mDefSelectedList == null){
			mDefSelectedList = new ArrayList<CategoryBean>();
		}
		// Marks up to the first four categories as default. It returns early when fewer exist and
		// stops at the first exception, leaving the remaining ones unmarked.
		for (int i = 0; i < 4; i++) {
			try {
				if(i < cateList.size()){
					CategoryBean bean = cateList.get(i);
					WpCategoryDbAdapter.getInstance().setDefault(mContext, bean.id);
					mDefSelectedList.add(bean);
				}else{
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	public interface RequestSuccessListener{
		public void success(List<CategoryBean> allList, List<CategoryBean> defList);
	}
}
