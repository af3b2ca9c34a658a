package com.ixdetro.picasso.model.bean.portrait;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;

/**
 * A wallpaper category looked at through its portrait wallpapers: a CategoryBean whose content is
 * portrait wallpapers.
 */
public class PortraitCategoryBean extends CategoryBean {
	private static final long serialVersionUID = 1L;

	public PortraitCategoryBean() {
		super();
		contentMetaInfo = PortraitWpBean.getMetaInfo();
	}
}
