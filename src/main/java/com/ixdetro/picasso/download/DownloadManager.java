/*
 * Queues download tasks and runs them from a worker loop that keeps at most five downloading at
 * once and at most ten queued plus downloading in total. An accepted add builds a DownloadTask
 * whose listener reports progress, completion and errors back to this manager. Each state change
 * is broadcast to the HomeActivity action with an integer "type" event code. The waiting queue and
 * the downloading list are shared between the worker thread and callers, and are locked on this
 * manager in TaskQueue.offer/poll and in the synchronized methods. Nothing leaves the queue until
 * startManage has run; addTask calls it whenever the manager is stopped.
 */
package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载管理者
 * 
 */
public class DownloadManager extends Thread {
	/**
	 * Tasks handed to execute that have not yet been completed, errored, paused or stopped. Its
	 * size gates poll and counts toward the ten-task limit.
	 */
	private List<DownloadTask> mDownloadingTasks;

	/**
	 * Tasks waiting for a download slot. Pause-all and stop-all empty it.
	 */
	private TaskQueue mTaskQueue;
	private Context mContext; // 应用context

	/**
	 * Volatile because the worker loop and poll read it while other threads change it in
	 * startManage and close.
	 */
	private volatile boolean isRunning = false; // 是否在运行
	/**
	 * Starts as this object so the first startManage can start the manager thread itself. A Thread
	 * can be started only once, so a finished worker is replaced by a new Thread wrapping this.
	 */
	private Thread mWorker = this; // 执行run循环的线程

	private static final int MAX_TASK_COUNT = 10; // 等待和下载中任务的最大总数
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 5; // 下载线程最大个数

	public DownloadManager(Context context) {
		mContext = context;
		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new ArrayList<DownloadTask>();
	}

	/**
	 * Does nothing while isRunning is true. Otherwise it starts a never-started worker or replaces
	 * a finished one. If the old worker is still alive, for example still sleeping in poll after
	 * close, only the flag is set, and that thread's loop carries on.
	 */
	public void startManage() {
		if (!isRunning) {
			isRunning = true;
			if (mWorker.getState() == Thread.State.NEW) {
				mWorker.start();
			} else if (!mWorker.isAlive()) {
				mWorker = new Thread(this);
				mWorker.start();
			}
		}
	}

	/**
	 * Clearing the flag first makes poll return null and the run loop exit. Downloading tasks are
	 * then cancelled, and stopAllTask removes both queued and downloading tasks, broadcasting
	 * event 10 for each.
	 */
	public void close() {
		isRunning = false;
		stopDownloadingTask();
		stopAllTask();
	}

	public boolean isRunning() {
		return isRunning;
	}

	private synchronized void addDownloadingTask(DownloadTask task) {
		mDownloadingTasks.add(task);
	}

	/**
	 * Only cancels; the tasks stay listed until stopAllTask or a listener callback removes them.
	 */
	private synchronized void stopDownloadingTask() {
		for (DownloadTask task : mDownloadingTasks) {
			task.cancel(false);
		}
	}

	@Override
	public void run() {
		super.run();

		// poll() blocks until fewer than 5 are downloading and a task is waiting, and returns null
		// once closed. The task is listed before execute so the next poll counts it.
		while (isRunning) {
			DownloadTask task = mTaskQueue.poll();// 等待队列出队
			if (task == null)
				continue;

			LogUtil.i(this, "run", "name = " + task.getName());

			addDownloadingTask(task);
			task.execute();// 开始执行
		}
	}

	/**
	 * 添加下载任务
	 * 
	 * @param id
	 *            任务id
	 * @param imgUrl
	 *            图片的路径
	 * @param name
	 *            文件名
	 * @param url
	 *            文件路径
	 */
	public boolean addTask(String id, String name, String imgUrl, String url,
			int flag, int downType, boolean isNewAdd) {
		// A rejected add returns false after a toast and broadcasts nothing, so the UI only hears
		// about accepted tasks.
		if (!DeviceUtil.isSDCardMounted()) {
			LogUtil.w(this, "addTask", "未发现SD卡");
			Toast.makeText(mContext, R.string.sdcard_no_mount,
					Toast.LENGTH_LONG).show();
			return false;
		}

		// Counts queued plus downloading tasks. For example, 6 waiting and 4 downloading make 10,
		// so one more add is refused.
		if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			LogUtil.w(this, "addTask", "任务列表已满");
			Toast.makeText(mContext, R.string.download_is_max,
					Toast.LENGTH_LONG).show();
			return false;
		}
		DownloadTask task;
		try {
			// A MalformedURLException from building the task is printed and reported as false, and
			// nothing is queued.
			task = newDownloadTask(id, name, imgUrl, url, flag, downType);
			addTask(task, isNewAdd);
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 添加任务
	private void addTask(DownloadTask task, boolean isNewAdd) {
		// The task is queued before the broadcast. A new add sends event 6 with is_paused false,
		// while a resumed task sends event 5. Either way, a stopped manager is restarted so the
		// queue gets drained.
		mTaskQueue.offer(task);
		if (isNewAdd) {
			broadcastAddTask(task.getId(), task.getName(), task.getImgUrl(),
					task.getUrl(), task.getFlag(), task.getDownType());
		} else {
			// 发送广播通知ui继续任务
			broadcastContinueTask(task.getId(), task.getName(), task.getUrl(),
					task.getFlag(), task.getDownType());

		}
		if (isRunning == false) {
			startManage();
		}
	}

	// 广播 添加任务
	private void broadcastAddTask(String id, String name, String imgUrl,
			String url, int flag, int downType) {
		LogUtil.i(this, "broadcastAddTask", "name=" + name + ", url=" + url);
		broadcastAddTask(id, name, imgUrl, url, flag, downType, false);
	}

	// 广播 添加任务
	private void broadcastAddTask(String id, String name, String imgUrl,
			String url, int flag, int downType, boolean isInterrupt) {
		Intent intent = new Intent("com.ixdetro.picasso.view.HomeActivity");
		intent.putExtra("type", 6);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("url", url);
		intent.putExtra("flag", flag);
		intent.putExtra("down_type", downType);
		intent.putExtra("is_paused", isInterrupt);
		mContext.sendBroadcast(intent);
	}

	// 广播 继续任务
	private void broadcastContinueTask(String id, String name, String url,
			int flag, int downType) {
		Intent intent = new Intent("com.ixdetro.picasso.view.HomeActivity");
		intent.putExtra("type", 5);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.putExtra("flag", flag);
		intent.putExtra("down_type", downType);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 重新广播等待队列中的所有任务
	 */
	public void reBroadcastAddAllTask() {
		// Walks the queue by index without removing anything, so only waiting tasks are
		// re-announced, not downloading ones.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			broadcastAddTask(task.getId(), task.getName(), task.getImgUrl(),
					task.getUrl(), task.getFlag(), task.getDownType());
		}
	}

	/**
	 * 判断队列中是否存在同样的任务
	 */
	public boolean hasTask(String id) {
		// Searches the waiting queue only; ids in mDownloadingTasks are not checked.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			if (mTaskQueue.get(i).getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}

	public int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount();
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param id
	 *            任务id
	 */
	public synchronized void pauseTask(String id) {

		LogUtil.e(this, "pauseTask", "------->  1  " + id);
		// 找出等待队列中的那个暂停的任务
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task == null)
				continue;
			if (!task.getId().equals(id))
				continue;
			LogUtil.e(this, "pauseTask", "------->  2  " + id);
			pauseTask(task);

		}
		// 找出正在下载队列中的那个暂停的任务
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task == null)
				continue;
			if (!task.getId().equals(id))
				continue;
			LogUtil.e(this, "pauseTask", "------->  3  " + id);
			pauseTask(task);
		}
	}

	public synchronized void stopApkTask(String id) {

		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task == null)
				continue;
			if (!task.getId().equals(id))
				continue;
			stopApkTask(task);

		}
		// 找出正在下载队列中的那个任务
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task == null)
				continue;
			if (!task.getId().equals(id))
				continue;

			stopApkTask(task);
		}
	}

	/**
	 * 暂停所有下载任务
	 */
	public synchronized void pauseAllTask() {

		// Queued tasks are each cancelled and announced with event 3, then the queue is cleared in
		// one step. Downloading tasks are walked from the end because pauseTaskByAll removes each
		// one, and a backward walk keeps the remaining indexes valid.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task == null)
				continue;
			pauseTaskByAll(task);
		}
		mTaskQueue.removeAll();

		// 暂停正在下载队列中的任务
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task == null)
				continue;
			pauseTaskByAll(task);
		}
	}

	public synchronized void stopAllTask() {

		// Both walks run backward because stopApkTask removes each task from the collection being
		// walked. For example, with 3 downloading, indexes 2, 1 and 0 each still point at a task
		// when reached.
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			DownloadTask task = mTaskQueue.get(i);
			if (task == null)
				continue;
			stopApkTask(task);
		}
		mTaskQueue.removeAll();

		// 停止正在下载队列中的任务
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task == null)
				continue;
			stopApkTask(task);
		}
	}

	/**
	 * Unlike pauseTask, this neither sets the pause flag nor touches the queue, and the broadcast
	 * carries no down_type. pauseAllTask clears the queue itself.
	 */
	public void pauseTaskByAll(DownloadTask task) {
		if (task != null) {
			task.onCancelled();
			try {
				Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
				nofityIntent.putExtra("type", 3);
				nofityIntent.putExtra("id", task.getId());
				mContext.sendBroadcast(nofityIntent);
				LogUtil.i(this, "pauseTaskByAll", "name = " + task.getName());
				if (mDownloadingTasks.contains(task))
					mDownloadingTasks.remove(task);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The pause flag is set before onCancelled. Exceptions from broadcasting or removal are
	 * printed and swallowed, so a broadcast that throws leaves the task in whichever collections
	 * still held it.
	 */
	public synchronized void pauseTask(DownloadTask task) {
		if (task != null) {
			task.setIsPause(true);
			task.onCancelled();
			try {
				Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
				nofityIntent.putExtra("type", 3);
				nofityIntent.putExtra("id", task.getId());
				nofityIntent.putExtra("down_type", task.getDownType());
				mContext.sendBroadcast(nofityIntent);
				LogUtil.i(this, "pauseTask", "name = " + task.getName());
				if (mDownloadingTasks.contains(task))
					mDownloadingTasks.remove(task);
				mTaskQueue.remove(task);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Broadcasts event 10, then cancels the task and drops it from both collections. It is called
	 * for each matching id and, by stopAllTask, for every task.
	 */
	public synchronized void stopApkTask(DownloadTask task) {
		if (task != null) {
			task.onCancelled();
			try {
				Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
				nofityIntent.putExtra("type", 10);
				nofityIntent.putExtra("id", task.getId());
				mContext.sendBroadcast(nofityIntent);
				LogUtil.i(this, "stopApkTask", "name = " + task.getName());
				 task.cancel(false);
				if (mDownloadingTasks.contains(task))
					mDownloadingTasks.remove(task);
				mTaskQueue.remove(task);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * With a null task only the event-4 broadcast is sent; otherwise the task is cancelled and
	 * removed first.
	 */
	private void deleteTask(DownloadTask task, String id, int deleteType) {
		if (task != null) {
			task.onCancelled();

			if (mDownloadingTasks.contains(task))
				mDownloadingTasks.remove(task);
			mTaskQueue.remove(task);
		}
		Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
		nofityIntent.putExtra("type", 4);
		nofityIntent.putExtra("delete_type", deleteType);
		nofityIntent.putExtra("id", id);
		mContext.sendBroadcast(nofityIntent);
	}

	/**
	 * 删除下载任务
	 * 
	 * @param id
	 *            任务id
	 */
	public synchronized void deleteTask(String id, int deleteType) {
		LogUtil.i(this, "deleteTask", "id = " + id + ", mTaskQueue.size() = "
				+ mTaskQueue.size());
		// Stops at the first match in each collection. Afterwards the temp file for types 2 and 3
		// is deleted; for example, id a1 with deleteType 2 removes a1.temp under
		// Const.Dir.TEMP_LW.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task == null)
				continue;
			if (!task.getId().equals(id))
				continue;

			deleteTask(task, id, deleteType);
			break;

		}

		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task == null)
				continue;
			if (!task.getId().equals(id))
				continue;
			LogUtil.e(this, "deleteTask", "------->  3  " + id);
			deleteTask(task, id, deleteType);
			break;
		}
		if (deleteType == 2) {
			File file = new File(Const.Dir.TEMP_LW, id
					+ ".temp");

			if (file.exists()) {
				file.delete();
			}
		} else if (deleteType == 3) {
			File file = new File(Const.Dir.TEMP_SL, id
					+ ".temp");

			if (file.exists()) {
				file.delete();
			}
		}
		// Always sends an event-4 broadcast, so the UI hears of the delete even when no task with
		// this id is held. A matched task has already sent one as well.
		deleteTask(null, id, deleteType);

	}

	/**
	 * 完成任务
	 * 
	 * @param task
	 */
	public synchronized void completeTask(DownloadTask task) {
		// Reached from the listener's finishDownload. Freeing the slot lets poll hand out the next
		// waiting task, and event 1 carries the name and url for the UI.
		if (mDownloadingTasks.contains(task))
			mDownloadingTasks.remove(task);
		mTaskQueue.remove(task);
		Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
		nofityIntent.putExtra("type", 1);
		nofityIntent.putExtra("id", task.getId());
		nofityIntent.putExtra("name", task.getName());
		nofityIntent.putExtra("url", task.getUrl());

		nofityIntent.putExtra("down_type", task.getDownType());
		mContext.sendBroadcast(nofityIntent);
	}

	public synchronized void errorTask(DownloadTask task, long errCode) {
		// Only ERROR_FILE and ERROR_NETWORK release the slot and send event 8; any other code
		// leaves the task where it is.
		if (errCode == DownloadTask.ERROR_FILE || errCode == DownloadTask.ERROR_NETWORK) {
			if (mDownloadingTasks.contains(task))
				mDownloadingTasks.remove(task);
			mTaskQueue.remove(task);
			Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
			nofityIntent.putExtra("type", 8);
			nofityIntent.putExtra("id", task.getId());
			nofityIntent.putExtra("url", task.getUrl());
			nofityIntent.putExtra("down_type", task.getDownType());
			mContext.sendBroadcast(nofityIntent);
		}

	}

	private DownloadTask newDownloadTask(String id, String name,
			String imgUrl, String url, int flag, int downType)
			throws MalformedURLException {

		DownloadTaskListener downloadListener = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask task) {
				Intent intent = new Intent("com.ixdetro.picasso.view.HomeActivity");
				intent.putExtra("type", 0);
				intent.putExtra("process_speed", task.getDownloadSpeed()
						+ "kbps | " + task.getDownloadSize() + " / "
						+ task.getTotalSize());
				LogUtil.i("download progress", "progress = "
						+ task.getDownloadPercent());
				intent.putExtra("process_progress", task.getDownloadPercent());
				intent.putExtra("id", task.getId());
				intent.putExtra("url", task.getUrl());
				intent.putExtra("down_type", task.getDownType());
				// Sent in whole kilobytes, truncated: 1536000 bytes gives 1500.
				intent.putExtra("total_size",
						(int) (task.getTotalSize() / 1024D));
				mContext.sendBroadcast(intent);
			}

			@Override
			public void preDownload(DownloadTask task) {
			}

			@Override
			public void finishDownload(DownloadTask task) {
				completeTask(task);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error,
					long errCode) {
				// An error callback with a null Throwable is ignored and never reaches errorTask.
				if (error != null) {
					LogUtil.e(this, "errorDownload",
							"Error: " + error.getMessage());
					errorTask(task, errCode);
				}
			}

			@Override
			public void networkException(DownloadTask task) {
				// Pausing first removes the task and broadcasts event 3. errorTask then sends
				// event 8, and its removals find nothing left.
				pauseTask(task); // 暂停

				errorTask(task, DownloadTask.ERROR_NETWORK);
			}

		};
		LogUtil.d(this, "-----newDownloadTask", "downType=" + downType);
		// The down type picks the target directory. Only type 3 keeps its flag, and only types 2
		// and 3 keep the image url; any other type returns null.
		switch (downType) {

		case 2:
			return new DownloadTask(mContext, id, name, imgUrl, url,
					Const.Dir.TEMP_LW, 0, downType, downloadListener);
		case 3:
			return new DownloadTask(mContext, id, name, imgUrl, url,
					Const.Dir.TEMP_SL, flag, downType, downloadListener);
		case 17:
			return new DownloadTask(mContext, id, name, null, url,
					Const.Dir.LOCAL_APK, 0, downType, downloadListener);
		case 21:
			return new DownloadTask(mContext, id, name, null, url,
					Const.Dir.LOCAL_LWT, 0, downType, downloadListener);

		case 26:
			return new DownloadTask(mContext, id, name, null, url,
					Const.Dir.LOCAL_SCORE_APK, 0, downType, downloadListener);

		}

		return null;
	}

	/**
	 * FIFO wrapper whose offer and poll lock the enclosing manager, sharing one lock with the
	 * synchronized manager methods. get, size and the remove methods take no lock of their own.
	 */
	private class TaskQueue {
		private Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

		public void offer(DownloadTask task) {
			synchronized (DownloadManager.this) {
				taskQueue.offer(task);
			}
		}

		/**
		 * Checks once a second, sleeping outside the lock so other threads can add, pause or
		 * delete in the meantime. An interrupt only cuts one sleep short; the loop keeps going
		 * while isRunning holds.
		 */
		public DownloadTask poll() {
			while (isRunning) {
				synchronized (DownloadManager.this) {
					if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
						DownloadTask task = taskQueue.poll();
						if (task != null)
							return task;
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public DownloadTask get(int position) {

			// Positions at or above size give null, which is why callers' loops skip null tasks. A
			// negative position reaches LinkedList.get, which throws.
			if (position >= size()) {
				return null;
			}
			// The cast holds because taskQueue is always created as a LinkedList.
			return ((LinkedList<DownloadTask>) taskQueue).get(position);
		}

		public int size() {
			return taskQueue.size();
		}

		public boolean remove(int position) {
			return taskQueue.remove(get(position));
		}

		public boolean remove(DownloadTask task) {
			return taskQueue.remove(task);
		}

		public void removeAll() {
			taskQueue.clear();
		}
	}
}
