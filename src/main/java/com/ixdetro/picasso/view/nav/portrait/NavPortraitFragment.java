package com.ixdetro.picasso.view.nav.portrait;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.nav.NavWpFragment;

/**
 * Bottom-bar page of the portrait wallpapers.
 */
public class NavPortraitFragment extends NavWpFragment {

	@Override
	protected ItemMetaInfo<? extends ItemBean> getMetaInfo() {
		return PortraitWpBean.getMetaInfo();
	}
}
