package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * A switch of the tool panel (types 0 to 3): on or off, with an icon for each state.
 */
public class SlToolWidgetBean extends SlToolBean {
	public boolean status;
	public int iconResOpenId;

	public SlToolWidgetBean() {
		super();
	}

	public SlToolWidgetBean(int type, String name, int iconResId, int iconResOpenId) {
		this.type = type;
		this.name = name;
		this.iconResId = iconResId;
		this.iconResOpenId = iconResOpenId;
	}

	/** True when the switch is on. */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getIconResOpenId() {
		return iconResOpenId;
	}

	public void setIconResOpenId(int iconResOpenId) {
		this.iconResOpenId = iconResOpenId;
	}
}
