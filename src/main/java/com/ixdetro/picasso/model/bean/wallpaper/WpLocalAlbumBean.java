package com.ixdetro.picasso.model.bean.wallpaper;

/**
 * One picture album on the device (a MediaStore bucket): its name (the cover, which also keys the
 * album's pictures), the number of pictures in it and its newest picture.
 */
public class WpLocalAlbumBean {

	private String mCover;
	private int mDbCount;
	private WpBean mWpLocalBean;

	/** The album (bucket) name. */
	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		mCover = cover;
	}

	/** The number of pictures the album holds. */
	public int getDbCount() {
		return mDbCount;
	}

	public void setDbCount(int dbCount) {
		mDbCount = dbCount;
	}

	/** The newest picture of the album, shown for it. */
	public WpBean getWpLocalBean() {
		return mWpLocalBean;
	}

	public void setWpLocalBean(WpBean wpLocalBean) {
		mWpLocalBean = wpLocalBean;
	}
}
