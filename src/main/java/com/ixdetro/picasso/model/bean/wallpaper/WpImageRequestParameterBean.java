/*
 * Carries the settings for one wallpaper image request: source URL, CDN bypass flag, file
 * extension, an id-extracting regex, a forced-replace flag and a fallback save name. Fields are
 * set only through the constructors, and the getters substitute defaults for a null extension or
 * matcher.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

public class WpImageRequestParameterBean {
	
	private String url;
	private String suffix;	//extension
	private String matcher;	//id matcher
	private boolean skipCDN = false;
	private String defaultSaveName;
	private boolean forceReplace = false;
	
	public static final String DEFAULT_SUFFIX = ".jpg";
	/**
	 * Capture group 1 takes the alphanumeric id after imgid=; for example, ?imgid=ab12 yields
	 * ab12.
	 */
	public static final String DEFAULT_MATCHER = "imgid=([0-9a-zA-Z]+)";
	
	public WpImageRequestParameterBean(String url, boolean skipCDN, String suffix, String matcher, boolean forceSave, String defaultsaveName) {
		this.url = url;
		this.skipCDN = skipCDN;
		this.suffix = suffix;
		this.matcher = matcher;
		// The forceSave argument is stored as forceReplace and read back through isForceSave.
		this.forceReplace = forceSave;
		this.defaultSaveName = defaultsaveName;
	}

	public WpImageRequestParameterBean(String url, boolean skipCDN, String suffix, String matcher) {
		// The shorter form uses no forced replacement and no default save name.
		this(url, skipCDN, suffix, matcher, false, null);
	}
	
	public String getDefaultSaveName() {
		return defaultSaveName;
	}
	
	public String getUrl() {
		// Both null and empty URLs raise NullPointerException instead of returning a blank value.
		if (url == null || url.equals("")) throw new NullPointerException();
		return url;
	}
	
	public boolean isSkipCDN() {
		return skipCDN;
	}

	public String getSuffix() {
		// Null falls back to .jpg, while an empty string is returned unchanged.
		if (suffix == null) return DEFAULT_SUFFIX;
		return suffix;
	}

	public String getMatcher() {
		if (matcher == null) return DEFAULT_MATCHER;
		return matcher;
	}
	
	public boolean isForceSave() {
		return forceReplace;
	}
}
