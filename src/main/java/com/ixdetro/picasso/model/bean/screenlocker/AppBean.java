package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * An installed app as the locker's app pickers list it: its launcher activity, whether the user
 * picked it, and its weight in the sort (picked apps first).
 */
public class AppBean {
	private String pckName;
	private String actName;
	private boolean selected;
	private int weight;

	public String getPckName() {
		return pckName;
	}

	public void setPckName(String pckName) {
		this.pckName = pckName;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public void setWeight(int weight) {
		this.weight = weight;
	}
}
