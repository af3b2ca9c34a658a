/*
 * Schedules a listener callback after a delay on an Android Handler, and keeps every constructed
 * timer in one static list so all of them can be paused with a shared flag and rescheduled
 * together.
 */
package com.ixdetro.generalcontroller;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * a repeat handle timer
 * 不可见用RepeatTimer.stopAllRepeatTimer
 * 可见用RepeatTimer.resetAppRepeatTimer或者mTimer.startRepeating
 * 
 */
public class RepeatTimer {
	private int DEFAULT_TIME = 1000 * 5;
	private static final String tag = RepeatTimer.class.getSimpleName();
	private TimeArrivedListener mListener;
	/**
	 * 所有repeat timer的stop动作
	 */
	public static boolean STOP_ALLREPEATIMER = false;
	private static List<RepeatTimer> mRepeatTimers = new ArrayList<RepeatTimer>();

	private Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			// Stopping only silences callbacks as they come due; posts already queued stay queued
			// and the listener is skipped.
			if (STOP_ALLREPEATIMER) {
				return;
			}
			if (RepeatTimer.this.mListener != null) {
				RepeatTimer.this.mListener.timeArrived();
			}
		}
	};
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
	 * timer.
	 */
	private Handler mHandler = new Handler();
	private int mInterval = DEFAULT_TIME; // 5 seconds by default, can be changed later

	public static void onDestory() {
		mRepeatTimers.removeAll(mRepeatTimers);
	}

	/**
	 * 如果没有需要reset的time可不调用
	 */
	public static void resetAppRepeatTimer() {
		STOP_ALLREPEATIMER = false;
		for (RepeatTimer repeatTimer : mRepeatTimers) {
			repeatTimer.repeatHandle();
		}
	}

	public static void stopAllRepeatTimer() {
		STOP_ALLREPEATIMER = true;
	}

	public RepeatTimer() {
		mRepeatTimers.add(this);
	}

	/**
	 * @param interval
	 *            delay in milliseconds
	 */
	public RepeatTimer(int interval) {
		this.mInterval = interval;
		mRepeatTimers.add(this);
	}

	public void repeatHandle() {
		// Removing the pending post first keeps just one queued; each post runs the listener once,
		// not repeatedly.
		mHandler.removeCallbacks(mStatusChecker);
		mHandler.postDelayed(mStatusChecker, mInterval);
	}

	public interface TimeArrivedListener {
		public void timeArrived();
	}

	public void setTimeArrivedListener(TimeArrivedListener listener) {
		this.mListener = listener;
	}

	public void startRepeating() {
		mHandler.postDelayed(mStatusChecker, mInterval);
	}
}
