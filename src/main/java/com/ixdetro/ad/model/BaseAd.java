package com.ixdetro.ad.model;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of the ads parsed from JSON by JSONParseManager. Subclasses need a no-arg constructor, and
 * override what they report on show and click; the base does nothing.
 */
public abstract class BaseAd implements Serializable {
	private static final long serialVersionUID = 2471536064436285340L;

	public void parseJson(JSONObject jsonobj) throws Exception {
	}

	public void adShow(Context context) {
	}

	public void adClick(Context context) {
	}
}
