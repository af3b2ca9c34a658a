package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's web page part of a post.
 */
public class WebpageObject {
	public String title;
	public String description;
	public String actionUrl;
}
