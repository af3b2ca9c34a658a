package com.ixdetro.http;

import java.util.concurrent.Future;

/**
 * Wraps the Future of a submitted request. A null Future behaves as finished, not cancelled and
 * not cancellable.
 */
public class RequestHandle {

	private final Future<?> request;

	public RequestHandle(Future<?> request) {
		this.request = request;
	}

	/**
	 * Attempts to cancel this request. This attempt will fail if the request has already
	 * completed, already been cancelled, or could not be cancelled for some
	 * other reason. If successful, and this request has not started when cancel
	 * is called, this request should never run. If the request has already
	 * started, then the {@code mayInterruptIfRunning} parameter determines
	 * whether the thread executing this request should be interrupted in an
	 * attempt to stop the request.
	 * 
	 * @param mayInterruptIfRunning
	 *            true if the thread executing this request should be interrupted;
	 *            otherwise, in-progress requests are allowed to complete.
	 * @return false if the request could not be cancelled, typically because it has already
	 *         completed normally; true otherwise
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		// A null Future cannot be cancelled, so this returns false.
		return this.request == null ? false : this.request.cancel(mayInterruptIfRunning);
	}

	/**
	 * Returns true if this request completed. Completion may be due to normal
	 * termination, an exception, or cancellation in all of these cases, this
	 * method will return true.
	 * 
	 * @return true if this request completed.
	 */
	public boolean isFinished() {
		// With no Future there is nothing running, so the request reads as finished.
		return this.request == null ? true : this.request.isDone();
	}

	/**
	 * Returns true if this request was cancelled before it completed
	 * normally.
	 * 
	 * @return true if this request was cancelled before it completed
	 */
	public boolean isCancelled() {
		return this.request == null ? false : this.request.isCancelled();
	}

}
