package com.ixdetro.picasso.model.bean;

import java.io.Serializable;

/**
 * The shop link the detail pages show when the online config turns it on for this channel.
 */
public class OnlineTaobaoAdBean implements Serializable {
	private static final long serialVersionUID = 8841626214101437361L;

	public boolean hasAd;
	public String adName;
	public String adIconUrl;
	public String adURL;
}
