package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * A switch of the tool panel (types 0 to 3): on or off, with an icon for each state.
 */
public class SlToolWidgetBean extends SlToolBean {
	public boolean status;
	public int iconResOpenId;

	/** True when the switch is on. */
	public boolean getStatus() {
		return status;
	}

	public int getIconResOpenId() {
		return iconResOpenId;
	}
}
