package com.ixdetro.picasso.view.nav;

import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;

/**
 * Bottom-bar page of the app wall.
 */
public class NavAppFragment extends NavWpFragment {

	@Override
	protected ItemMetaInfo<? extends ItemBean> getMetaInfo() {
		return AppWallBean.getMetaInfo();
	}
}
