/*
 * Base for stored items. It adds three UI-only fields that are excluded from LitePal columns, and
 * writes them, then resType and id, to a Parcel in a fixed order.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.litepal.annotation.Column;

public abstract class EntityItemBean extends ItemBean {
	private static final long serialVersionUID = 1355716963219635280L;

	@Column(ignore = true)
	public boolean isSelected;
	/* is ad */
	@Column(ignore = true)
	public boolean isAd;
	@Column(ignore = true)
	public  String filePath;
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the order any reading constructor must follow; each boolean takes
		// one byte.
		dest.writeByte(isSelected ? (byte)1 : (byte)0);
		dest.writeByte(isAd ? (byte)1 : (byte)0);
		dest.writeString(filePath);
		dest.writeInt(resType);
		dest.writeString(id);
	}
}
