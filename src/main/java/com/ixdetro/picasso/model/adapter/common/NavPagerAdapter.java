/*
 * Gives a ViewPager its pages, building each one on demand from its factory with a Bundle holding
 * the index. Pages that implement INavPage are cached by index, so getPage and instantiateItem
 * share the same object. instantiateItem adds the view to the pager and calls onAttachPager on the
 * cached page. destroyItem only removes the view, so the cached page is reused the next time it is
 * shown.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;

import java.util.List;

public class NavPagerAdapter extends PagerAdapter{
	
    protected List<PageWithTabFactory> mPageFactories;
    protected INavPage[] mPages;
    protected Context mContext;

    public NavPagerAdapter(Context context, List<PageWithTabFactory> pageFactories) {
        mContext = context;
        mPageFactories = pageFactories;
        // A null or empty factory list leaves mPages null, so getPage returns null.
        if(mPageFactories == null || pageFactories.size() == 0){
            LogUtil.w(this, "NavPageAdapter", "pageFactories is null");
        }else{
            mPages = new INavPage[pageFactories.size()];
        }
    }
    
    // 传给页面工厂的参数，包含页面索引
    protected Bundle makeArguments(int position) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("PageIndex", position);
    	return bundle;
    }

    /**
     * 初始化界面
     * @param position
     * @return
     */
    private View initPage(int position) {
        View pageView = mPageFactories.get(position).createPage(mContext, makeArguments(position));
        // Only INavPage views are cached; any other view is built again each time it is
        // instantiated.
        if(mPages != null && pageView instanceof INavPage){
            mPages[position] = (INavPage) pageView;
        }
        return pageView;
    }
    
    public INavPage getPage(int position){
    	if(mPages == null || position < 0 || position >= mPages.length){
    		return null;
    	}
    	// May build a page before the pager shows it; instantiateItem reuses it later.
    	if(mPages[position] == null){
    		initPage(position);
    	}
    	return mPages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Needs mPages to be non-null, which the constructor sets only when there are factories.
        INavPage page = mPages[position]; 
    	View pageView = page != null ? (View) page : initPage(position);
    	container.addView(pageView, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	// Read again because initPage may have just filled this slot.
    	page = mPages[position];
    	if(page != null){
    		page.onAttachPager((ViewPager) container);
    	}
        return pageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    	((ViewPager)container).removeView((View)object);
    }

    @Override
    public int getCount() {
        return mPageFactories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself.
        return view == object;
    }

	public INavPage[] getPages() {
		return mPages;
	}
}
