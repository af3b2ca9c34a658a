/*
 * Fetches one page of wallpaper beans in the background through
 * WpOnekeyURLUtil.getImagesIdsFromURL, using the category ids, selection flags, count and skip
 * fixed at construction. It then reports to two optional listeners that both receive the same
 * context. The pre listener runs before the work starts, and the post listener gets the list
 * afterwards. Listeners must be set before execute is called, or they are not invoked.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.wallpaper.WpOnekeyURLUtil;
import com.ixdetro.task.AsyncTaskNew;

import java.util.List;

public class ImageListUpdateTask extends AsyncTaskNew<Void, Void,List<WpBean>> {

	private final Context ctx;
	private final String[] cataIds;
	private final List<Boolean> selected;
	private final int skip;
	private final int totalCount;
	private OnPostExecuteImageListUpdate postListener;
	private OnPreExecuteImageListUpdate preListener;

	public ImageListUpdateTask(Context ctx, String[] cataIds,
			List<Boolean> selectedCategoryIds, int totalCount, int skip) {
		this.ctx = ctx;
		this.cataIds = cataIds;
		this.selected = selectedCategoryIds;
		this.totalCount = totalCount;
		this.skip = skip;
	}

	public void setOnPreExecuteImageListUpdate(
			OnPreExecuteImageListUpdate listener) {
		this.preListener = listener;
	}

	public void setOnPostExecuteImageListUpdate(
			OnPostExecuteImageListUpdate listener) {
		this.postListener = listener;
	}
	
    @Override
    protected void onPreExecute() {
    	if(preListener != null){
    		preListener.onPreExecute(ctx);
    	}
    }

	@Override
	protected List<WpBean> doInBackground(Void... params) {
        // The order argument is fixed to "date". totalCount and skip are passed through unchanged,
        // so moving to the next page means building a new task with a larger skip.
        List<WpBean> beans = WpOnekeyURLUtil.getImagesIdsFromURL(ctx, selected, cataIds, totalCount, skip, 
        		"date");
        return beans;
	}

	@Override
	protected void onPostExecute(List<WpBean> result) {
		// A null result skips the callback entirely, so the post listener is never handed null and
		// hears nothing in that case.
		if(postListener != null && result != null){
			postListener.onPostExecute(ctx, result);
		}
	}

	public interface OnPostExecuteImageListUpdate {
		public void onPostExecute(Context ctx, List<WpBean> idList);
	}
	
	public interface OnPreExecuteImageListUpdate{
		public void onPreExecute(Context ctx);
	}

}
