package com.ixdetro.picasso.model.bean.screenlocker;

import android.graphics.Bitmap;

/**
 * A notification of another app as the lock screen lists it: one per package, the newest wins.
 */
public class MessageBean {
	private String packageName;
	private String title;
	private String text;
	private Bitmap icon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
