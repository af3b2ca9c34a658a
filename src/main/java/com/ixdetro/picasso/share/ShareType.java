package com.ixdetro.picasso.share;

/**
 * Where a share goes: WeChat moments or chat, Sina Weibo, QQ, QQ zone, or another app through the
 * system chooser.
 */
public enum ShareType {
	WX_Timeline,
	WX_Session,
	Sina_weibo,
	QQ,
	QZONE,
	Other
}
