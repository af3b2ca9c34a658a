package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

/**
 * A ringtone list (new or hot) of the ringtone tab. Its rows play their ringtones; leaving the
 * page stops the one playing, so a ringtone never plays on behind another list.
 */
public class RtContentPage extends ContentPage<RtBean> {

	public static PageWithTabFactory getFactoryForNewList(String requestURL, boolean hasBanner,
			boolean hasFilter, ArrayList<String> tags) {
		return new Factory(requestURL, "new", hasBanner, hasFilter, tags, R.string.newest);
	}

	public static PageWithTabFactory getFactoryForHotList(String requestURL, boolean hasFilter) {
		return new Factory(requestURL, "hot", false, hasFilter, null, R.string.hotest);
	}

	public RtContentPage(Context context) {
		super(context);
	}

	public RtContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSwitchOut(int index) {
		super.onSwitchOut(index);
		MPlayerManager.stopRingtone(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A row of this list may be the one playing; it goes away with the list.
		if (RtItem.lastPalyRtItem != null && isAncestorOf(RtItem.lastPalyRtItem)) {
			MPlayerManager.stopPlayer();
			RtItem.resetLastPlayRtItem();
		}
		super.onDetachedFromWindow();
	}

	private boolean isAncestorOf(RtItem item) {
		ViewParent parent = item.getParent();
		while (parent != null) {
			if (parent == this) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/** Makes RtContentPages of RtBean's list, 30 ringtones a page. */
	public static class Factory extends ContentPage.Factory<RtBean> {

		public Factory(String requestURL, String requestOrder, boolean hasBanner, boolean hasFilter,
				ArrayList<String> tags, int tabNameResId) {
			super(RtBean.getMetaInfo(), requestURL, 30, requestOrder, hasBanner, hasFilter, tags,
					tabNameResId);
		}

		@Override
		protected ItemListView<RtBean> makePage(Context context) {
			return new RtContentPage(context);
		}
	}
}
