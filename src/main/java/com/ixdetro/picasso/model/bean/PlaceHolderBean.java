package com.ixdetro.picasso.model.bean;

/**
 * Fills the rest of a grid row after an item of another type, so the next row starts afresh. Its
 * resType stays 0 and it is never drawn.
 */
public class PlaceHolderBean extends ItemBean {
	private static final long serialVersionUID = 4406126001536325170L;

	@Override
	public ItemMetaInfo<PlaceHolderBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<PlaceHolderBean> sMetaInfo = null;

	public static ItemMetaInfo<PlaceHolderBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<PlaceHolderBean>();
			sMetaInfo.cls = PlaceHolderBean.class;
			sMetaInfo.type = 0;
			sMetaInfo.name = "placeholder";
			sMetaInfo.module = "placeholder";
		}
		return sMetaInfo;
	}
}
