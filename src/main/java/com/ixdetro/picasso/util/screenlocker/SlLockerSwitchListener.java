package com.ixdetro.picasso.util.screenlocker;

import java.util.ArrayList;
import java.util.List;

/**
 * Told when the screen locker is switched on or off, e.g. when a theme is applied. Screens that
 * show the locker's state register one while they are shown.
 */
public abstract class SlLockerSwitchListener {

	private static final List<SlLockerSwitchListener> sListeners = new ArrayList<SlLockerSwitchListener>();

	public abstract void onLockerChanged(boolean enabled);

	public static synchronized void register(SlLockerSwitchListener listener) {
		if (listener != null && !sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static synchronized void unregister(SlLockerSwitchListener listener) {
		sListeners.remove(listener);
	}

	public static synchronized void notifyLockerChanged(boolean enabled) {
		for (SlLockerSwitchListener listener : new ArrayList<SlLockerSwitchListener>(sListeners)) {
			listener.onLockerChanged(enabled);
		}
	}
}
