package com.wiyun.engine.utils;

/**
 * Stand-in for the live-wallpaper engine's selector: a method of a target object, named for the
 * engine's scripts ("name" or "name(int)"), with an optional fixed argument.
 */
public class TargetSelector {
	private final Object mTarget;
	private final String mSelector;
	private final Object mArgument;

	public TargetSelector(Object target, String selector) {
		this(target, selector, null);
	}

	public TargetSelector(Object target, String selector, Object argument) {
		mTarget = target;
		mSelector = selector;
		mArgument = argument;
	}
}
