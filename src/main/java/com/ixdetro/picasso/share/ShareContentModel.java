package com.ixdetro.picasso.share;

/**
 * What one share sends: title, description, the link it points to, the local image file, and for
 * Sina Weibo its media part.
 */
public class ShareContentModel {
	private String title;
	private String desc;
	private String showTartgUrl;
	private String filePath;
	private SinaWeiboMediaModel sinaWeiboMediaModel;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShowTartgUrl() {
		return showTartgUrl;
	}

	public void setShowTartgUrl(String showTartgUrl) {
		this.showTartgUrl = showTartgUrl;
	}

	/** The local image; "" or null when the share has none. */
	public String getFilePath() {
		return filePath;
	}

	public void setImgFile(String filePath) {
		this.filePath = filePath;
	}

	public SinaWeiboMediaModel getSinaWeiboMediaModel() {
		return sinaWeiboMediaModel;
	}

	public void setSinaWeiboMediaModel(SinaWeiboMediaModel sinaWeiboMediaModel) {
		this.sinaWeiboMediaModel = sinaWeiboMediaModel;
	}
}
