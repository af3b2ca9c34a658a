package com.ixdetro.picasso.share;

/**
 * The media part of a Sina Weibo share, such as a web page with its title, description, link and
 * thumbnail.
 */
public class SinaWeiboMediaModel {
	public ShareToSinaWeibo.SinaWeiboMediaType type;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public String thumbImagePath;
}
