package com.ixdetro.picasso.view.nav;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;

/**
 * Bottom-bar page of the video wallpapers.
 */
public class NavVideoWpFragment extends NavWpFragment {

	@Override
	protected ItemMetaInfo<? extends ItemBean> getMetaInfo() {
		return VwBean.getMetaInfo();
	}
}
