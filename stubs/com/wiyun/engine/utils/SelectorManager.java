package com.wiyun.engine.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live-wallpaper engine's selector registry: the names the engine's scripts call
 * and the selectors behind them. A later setSelector under the same name replaces the earlier one.
 */
public class SelectorManager {
	private static SelectorManager sInstance;

	private final Map<String, TargetSelector> mSelectors = new HashMap<String, TargetSelector>();

	private SelectorManager() {
	}

	public static synchronized SelectorManager getInstance() {
		if (sInstance == null) {
			sInstance = new SelectorManager();
		}
		return sInstance;
	}

	public synchronized void setSelector(String name, TargetSelector selector) {
		mSelectors.put(name, selector);
	}
}
