/*
 * A content page that lists the user's favorited items. It adds the logged-in uid to its request
 * parameters at setup and again at every reset, and opens the album detail screen when an album
 * cell is tapped. Its factories build it with fixed list settings: page size 30, order "new" and
 * no forced refresh.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;

public class FavAlbumContentPage<T extends ItemBean> extends ContentPage<T> {

	
	private static final String tag = FavAlbumContentPage.class.getSimpleName();
	
	public FavAlbumContentPage(Context context) {
		this(context, null);
	}

	public FavAlbumContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo,
			String category,int activityId) {
		// This variant turns the fav option off and takes an explicit activityId.
		return new FavAlbumContentPage.Factory<T>(metaInfo, category, 30, "new", false , false , null ,
                activityId);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo,
			String category,boolean favOp) {
		// This variant lets the caller set the fav option and uses the meta info's nameResId as
		// the activityId.
		return new FavAlbumContentPage.Factory<T>(metaInfo, category, 30, "new", false , favOp , null ,metaInfo.nameResId);
	}

	@Override
	public String[] getURLs() {
		// With no meta info the module name is empty, so the result is {"", tag}.
		String moduleName = mMetaInfo == null ? "" : mMetaInfo.module;
		String[] urls = { moduleName, tag };
		return urls;
	}

	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		// uid is put both here and in resetParams so the parameters carry it after setup and after
		// every reset.
		mRequestParams.put("uid", UserUtil.getInstance().getUid());
	}

	@Override
	public void onGridItemClicked(View view, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Cells that are not AlbumBean are ignored; album cells open their detail screen with the
		// album's content meta info.
		if(!(mItems.get(position) instanceof AlbumBean))
			return;
		AlbumBean itemBean = (AlbumBean) mItems.get(position);
		AlbumDetailActivity.launch(getContext(), itemBean, itemBean.contentMetaInfo);
	}
	
	@Override
    protected void resetParams() {
        super.resetParams();
        mRequestParams.put("uid", UserUtil.getInstance().getUid());
    }

	public static class Factory<T extends ItemBean> extends ContentPage.Factory<T> {
        public Factory(ItemMetaInfo<T> metaInfo, String sort, int limit, String orderBy, boolean needRefresh , boolean favOp ,
                       ArrayList<String> tabs,int activityId) {
            super(metaInfo, sort, limit, orderBy, needRefresh  , favOp , tabs,activityId);
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            // Each page this factory makes is a FavAlbumContentPage, so it gets the uid parameter
            // and the album click handling above.
            return new FavAlbumContentPage<T>(context);
        }
    };

}
