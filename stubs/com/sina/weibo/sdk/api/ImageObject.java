package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's image part of a post, given by a local file path.
 */
public class ImageObject {
	public String imagePath;
}
