/*
 * List page of albums, with a nested factory that builds the page and its tab. Two meta infos work
 * together: mMetaInfo is always AlbumBean's and drives the list, while mItemMetaInfo describes the
 * items inside the albums. The factory stores mItemMetaInfo in the arguments under "ItemMetaInfo",
 * and initParams reads it back. Tapping an album opens AlbumDetailActivity with that meta info and
 * logs an analytics event.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;

public class AlbumPage<T extends ItemBean> extends ItemListView<AlbumBean> {
    
    protected ItemMetaInfo<T> mItemMetaInfo;


    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, int tabNameResId) {
        return new Factory<T>(metaInfo, tabNameResId);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, String requestURL,
            boolean isSearch) {
        return new Factory<T>(metaInfo, requestURL, isSearch);
    }

    public AlbumPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumPage(Context context) {
        super(context);
    }
    
    @Override
	protected void initParams(Bundle args) {
		super.initParams(args);
		//mMetaInfo 为 AlbumBean 时， 数据便为 WP专辑， subject专辑的。mItemMetaInfo 为其他的。
	    mMetaInfo = AlbumBean.getMetaInfo(); 
	    mItemMetaInfo = (ItemMetaInfo) args.getSerializable("ItemMetaInfo");
		// Favourite changes reported by the detail activity redraw this page's adapter; nothing
		// happens until the adapter exists.
		AlbumDetailActivity.setAlbumChangeListener(new AlbumDetailActivity.AlbumFavChangeListener() {
			
			@Override
			public void onChange() {
				if (mItemAdapter != null) {
					mItemAdapter.notifyDataSetChanged();
				}
			}
		});
	}
    
    

    @Override
	public void onGridItemClicked(View v, int position, long itemId) {
        LogUtil.i(this, "onGridItemClicked", "position="+position);
        // Only AlbumBean rows respond to a tap, and HAS_AD is cleared before the detail activity
        // is launched.
        if (mItems.get(position) instanceof AlbumBean) {
            AlbumBean item = mItems.get(position);
            Const.PARAMS.HAS_AD = false;
            AlbumDetailActivity.launch(getContext(), item, mItemMetaInfo);
            analysis(position);
        }
	}
    
    private void analysis(int position) {
    	// Each field falls back to "" when its source is null, and a position outside mItems gives
    	// an empty item id; position 7 with five items still logs, with item_id "". Any exception
    	// is printed and swallowed, so analytics errors do not escape the click handler.
    	try {
    		String item_id = "";
			if (position >= 0 && position < mItems.size()) {
				item_id = mItems.get(position).id;
			}
			String module1="";
			if (mItemMetaInfo== null) {
				module1 = "";
			}else {
				module1 = mItemMetaInfo.module;
			}
			String module2 = "";
			if (mMetaInfo == null) {
				module2 = "";
			}else {
				module2 = mMetaInfo.module;
			}
			String order = "";
			if (mRequestParams == null) {
				order = "";
			}else {
				order = mRequestParams.get("order");
			}
			if (order == null) {
				order = "";
			}
			String channel = "";			
			if (mRequestURL == null) {
				channel = "";
			}else {
				channel = mRequestURL;
			}
			AnalysisUtil.eventHasXd("item_list_click", position+""
					, channel, module1, module2, order, item_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    private static final String TAG = AlbumPage.class.getSimpleName();
	@Override
	public String[] getURLs() {
		// Returns the album module, or "" when there is no meta info, followed by the class's
		// simple name.
		return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG};
	}
	


    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<AlbumBean> {
        protected ItemMetaInfo<T> mItemMetaInfo;
        protected boolean mUseSearch = false;


        /**
         * The value -2 means no tab name was given, and getTabNameResId then falls back to the
         * name in the list meta info.
         */
        private static final int NONE_TAB_RESID = -2;
		protected int mTabNameResId = NONE_TAB_RESID;
        
        @Override
        protected int getTabNameResId() {
        	if (mTabNameResId == NONE_TAB_RESID) {
        		return mMetaInfo.nameResId;
			}
        	return mTabNameResId;
        }
        
        protected Factory(ItemMetaInfo<T> itemMetaInfo) {
            // The default URL is the album list for the item meta info's module, with search
            // turned off.
            this(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module), false);
        }

        protected Factory(ItemMetaInfo<T> itemMetaInfo, int tabNameResId) {
            this(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module), false, tabNameResId);
        }

        protected Factory(ItemMetaInfo<T> itemMetaInfo, String requestURL, boolean isSearch) {
            // The list always uses AlbumBean meta info, whatever the item type.
            super(AlbumBean.getMetaInfo(), requestURL, 10, "new");
            mItemMetaInfo = itemMetaInfo;
            mUseSearch = isSearch;
        }

        
        protected Factory(ItemMetaInfo<T> itemMetaInfo, String requestURL, boolean isSearch, int tabNameResId) {
        	super(AlbumBean.getMetaInfo(), requestURL, 10, "new");
        	mItemMetaInfo = itemMetaInfo;
        	mUseSearch = isSearch;
        	mTabNameResId = tabNameResId;
        }
        
        /**
         * The tab background and colour come from the item meta info, not the album meta info, so
         * tabs are styled by item type.
         */
        @Override
        protected int getTabBgResId() {
            return mItemMetaInfo.tabBgResId;
        }
        
        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        
        @Override
		protected Bundle makeArguments(Bundle args) {
			Bundle result = super.makeArguments(args);
			// AlbumPage.initParams reads this back under the same key, so the two keys must match.
			result.putSerializable("ItemMetaInfo", mItemMetaInfo);
			return result;
		}
        
        @Override
		protected ItemListView<AlbumBean> makePage(Context context) {
			AlbumPage<T> page = new AlbumPage<T>(context);
            // Search factories switch the page to GET requests.
            if (mUseSearch) {
                page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
            }
            return page;
		}
    }
}
