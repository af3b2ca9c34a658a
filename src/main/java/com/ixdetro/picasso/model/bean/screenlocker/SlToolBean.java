package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * One tool of the lock screen's tool panel. Types 0 to 3 are switches (SlToolWidgetBean), 4 an
 * app (SlToolAppBean), 5 and 6 plain buttons such as "add more".
 */
public class SlToolBean {
	public int type;
	public int iconResId;
	public String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
