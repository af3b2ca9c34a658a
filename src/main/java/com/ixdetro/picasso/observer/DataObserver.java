package com.ixdetro.picasso.observer;

/**
 * Observer of a value that changes from oldValue to newValue; type tells which value it is.
 */
public abstract class DataObserver {

	public abstract void onChange(int type, String oldValue, String newValue);
}
