package com.wiyun.engine.events;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the live-wallpaper engine's event dispatcher, which hands touches and gestures to
 * the nodes of the running scene. The engine's scenes are not part of this stand-in, so no node
 * takes an event and none is consumed.
 */
public class EventDispatcher implements GestureDetector.OnGestureListener {
	private static EventDispatcher sInstance;

	private EventDispatcher() {
	}

	public static synchronized EventDispatcher getInstance() {
		if (sInstance == null) {
			sInstance = new EventDispatcher();
		}
		return sInstance;
	}

	public void touchesBegan(MotionEvent event) {
	}

	public void touchesMoved(MotionEvent event) {
	}

	public void touchesEnded(MotionEvent event) {
	}

	public void touchesCancelled(MotionEvent event) {
	}

	public void touchesPointerBegan(MotionEvent event) {
	}

	public void touchesPointerEnded(MotionEvent event) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
