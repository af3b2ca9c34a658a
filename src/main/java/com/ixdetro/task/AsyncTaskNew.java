package com.ixdetro.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task with the lifecycle of android.os.AsyncTask, whose tasks all run side by side
 * on a shared pool instead of one after another. finish(Result) is called on the main thread
 * once the work is over: it calls onPostExecute, or onCancelled when the task was cancelled.
 * Subclasses override finish to act after either, calling super.finish first.
 */
public abstract class AsyncTaskNew<Params, Progress, Result> {

	public enum Status {
		/** Not executed yet. */
		PENDING,
		/** Executed and not finished yet. */
		RUNNING,
		/** finish has run. */
		FINISHED,
	}

	private static final int MESSAGE_RESULT = 1;

	private static final int MESSAGE_PROGRESS = 2;

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private static Handler sHandler;

	private volatile Status mStatus = Status.PENDING;

	private final AtomicBoolean mCancelled = new AtomicBoolean();

	private final AtomicBoolean mResultPosted = new AtomicBoolean();

	private Params[] mParams;

	private final FutureTask<Result> mFuture;

	public AsyncTaskNew() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				Result result = doInBackground(mParams);
				postResult(result);
				return result;
			}
		}) {
			@Override
			protected void done() {
				try {
					get();
				} catch (CancellationException e) {
					// cancelled before or while running: finish still runs, with no result
					postResult(null);
				} catch (InterruptedException e) {
					postResult(null);
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
			}
		};
	}

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Object[] data = (Object[]) msg.obj;
					AsyncTaskNew task = (AsyncTaskNew) data[0];
					if (msg.what == MESSAGE_RESULT) {
						task.finish(data[1]);
					} else {
						task.onProgressUpdate((Object[]) data[1]);
					}
				}
			};
		}
		return sHandler;
	}

	private void postResult(Result result) {
		if (mResultPosted.compareAndSet(false, true)) {
			getHandler().obtainMessage(MESSAGE_RESULT, new Object[] { this, result }).sendToTarget();
		}
	}

	public final Status getStatus() {
		return mStatus;
	}

	protected abstract Result doInBackground(Params... params);

	/** Runs on the main thread before doInBackground. */
	protected void onPreExecute() {
	}

	/** Runs on the main thread with the result, when the task was not cancelled. */
	protected void onPostExecute(Result result) {
	}

	/** Runs on the main thread with what publishProgress passed. */
	protected void onProgressUpdate(Progress... values) {
	}

	/** Runs on the main thread instead of onPostExecute when the task was cancelled. */
	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	/**
	 * Runs on the main thread once the work is over, cancelled or not.
	 */
	protected void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	/**
	 * Marks the task cancelled; doInBackground should check isCancelled and stop early. With
	 * mayInterruptIfRunning the worker thread is interrupted too.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * Called from doInBackground; the values reach onProgressUpdate on the main thread unless the
	 * task is cancelled.
	 */
	protected final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			getHandler().obtainMessage(MESSAGE_PROGRESS, new Object[] { this, values }).sendToTarget();
		}
	}

	/**
	 * Starts the task on the shared pool. Must be called on the main thread, once per task.
	 */
	public final AsyncTaskNew<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(sExecutor, params);
	}

	public final AsyncTaskNew<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mParams = params;
		executor.execute(mFuture);
		return this;
	}
}
