package com.ixdetro.picasso.view.screenlocker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixdetro.picasso.Native;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.wiyun.engine.nodes.Director;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen locker running: while the locker is on it brings the lock screen up each time
 * the screen turns off, and it runs the dynamic theme on the live wallpaper engine for the lock
 * screen's engine view.
 */
public class SlService extends Service implements Director.IDirectorLifecycleListener {
	private static final String TAG = SlService.class.getSimpleName();

	private static SlService sInstance = null;
	private static Boolean sLibLoaded = null;
	/** Set when an alarm rings on the lock screen: the lock does not come back until the next screen off. */
	private static boolean sStopRelocking = false;

	private Director mDirector;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "onReceive " + intent.getAction());
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				sStopRelocking = false;
				if (SlPrefs.isLockerEnabled(context)) {
					SlLockActivity.lock(context);
				} else {
					stopSelf();
				}
			}
		}
	};

	public static SlService getInstance() {
		return sInstance;
	}

	/**
	 * Loads the engine's native libraries on the first call; false when they cannot be loaded, so
	 * dynamic themes cannot run.
	 */
	public static synchronized boolean engineLoad() {
		if (sLibLoaded == null) {
			sLibLoaded = Native.loadLibraries();
		}
		return sLibLoaded;
	}

	/**
	 * Starts the service when the locker is on.
	 */
	public static void start(Context context) {
		if (SlPrefs.isLockerEnabled(context)) {
			context.startService(new Intent(context, SlService.class));
		}
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, SlService.class));
	}

	/**
	 * The next surface the engine gets loads the current theme again.
	 */
	public static void setFirstSurfaceChanged(Context context) {
		SlPrefs.setFirstSurfaceChanged(context, true);
	}

	/**
	 * The static background changed: the engine reads its texture again on the next load.
	 */
	public static void needCheckTexture(Context context) {
		SlPrefs.setNeedCheckTexture(context, true);
	}

	/**
	 * Lets the lock screen stay away (e.g. for a ringing alarm) until the screen turns off again.
	 */
	public static void stopRelocking(Context context) {
		LogUtil.i(TAG, "stopRelocking");
		sStopRelocking = true;
	}

	public static boolean isRelockingStopped() {
		return sStopRelocking;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!SlPrefs.isLockerEnabled(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		destoryDirector();
		sInstance = null;
		super.onDestroy();
	}

	/**
	 * A view that shows the dynamic theme, drawn by the engine's director; null when the engine
	 * cannot be loaded.
	 */
	public GLSurfaceView createEngineView(Context context) {
		if (!engineLoad()) {
			return null;
		}
		if (mDirector == null) {
			mDirector = Director.getInstance();
			mDirector.attachContext(getApplicationContext());
			mDirector.addLifecycleListener(this);
		}
		GLSurfaceView view = new GLSurfaceView(context);
		view.setEGLContextClientVersion(2);
		view.setRenderer(mDirector);
		mDirector.resume();
		return view;
	}

	public void pauseDirector() {
		if (mDirector != null) {
			mDirector.pause();
		}
	}

	/**
	 * Ends the engine, so the next engine view starts it again with the current theme.
	 */
	public void destoryDirector() {
		if (mDirector != null) {
			mDirector.end();
			mDirector = null;
			SlPrefs.setFirstSurfaceChanged(this, true);
		}
	}

	/**
	 * Runs the applied theme's package on the GL thread, when a new theme waits to be loaded.
	 */
	private void runTheme() {
		if (!SlPrefs.isFirstSurfaceChanged(this)) {
			return;
		}
		String dir = KeyValueDbAdapter.getInstance().getString(this, KeyValueDbAdapter.KEY.SL_DYNAMIC_PATH);
		File lwp = TextUtils.isEmpty(dir) ? null : new File(dir, "adklwp.lwp");
		if (lwp != null && lwp.exists()) {
			Native.runLwp(lwp.getAbsolutePath(), getScene(dir), false);
			SlPrefs.setFirstSurfaceChanged(this, false);
			SlPrefs.setNeedCheckTexture(this, false);
			LogUtil.i(TAG, "runTheme " + lwp);
		} else {
			LogUtil.w(TAG, "runTheme: no package in " + dir);
			Native.runDefaultLwp();
		}
	}

	/**
	 * The scene the package starts with: user_scene of its user.data, else "main".
	 */
	private String getScene(String dir) {
		String scene = null;
		File data = new File(dir, "user.data");
		if (data.exists()) {
			try {
				scene = new JSONObject(FileUtil.readFile(data, "UTF-8", false)).optString("user_scene");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return TextUtils.isEmpty(scene) ? "main" : scene;
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		runTheme();
	}

	@Override
	public void onSurfaceDestroyed() {
	}

	@Override
	public void onDirectorPaused() {
	}

	@Override
	public void onDirectorResumed() {
	}

	@Override
	public void onDirectorEnded() {
	}

	@Override
	public void onDirectorScreenCaptured(String pathname) {
	}
}
