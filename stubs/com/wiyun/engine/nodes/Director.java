package com.wiyun.engine.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the live-wallpaper engine's director: the one renderer shared by all wallpaper
 * engines. The engine's scenes and GL drawing are not rebuilt here, so a frame draws nothing. It
 * keeps the lifecycle listeners and calls them when the surface comes and goes and on resume,
 * pause, end and screen capture, and it runs posted work on its own "GL" thread.
 */
public class Director implements GLSurfaceView.Renderer {
	private static final String TAG = "Director";

	/**
	 * Told of the surface and of the director's lifecycle. Surface calls and captures arrive on the
	 * GL thread; the others on the thread that called resume, pause or end.
	 */
	public interface IDirectorLifecycleListener {

		void onSurfaceCreated();

		void onSurfaceChanged(int width, int height);

		void onSurfaceDestroyed();

		void onDirectorPaused();

		void onDirectorResumed();

		void onDirectorEnded();

		/** A capture asked for by makeScreenshot has been written to pathname. */
		void onDirectorScreenCaptured(String pathname);
	}

	private static Director sInstance;

	private final List<IDirectorLifecycleListener> mListeners = new CopyOnWriteArrayList<IDirectorLifecycleListener>();
	private Context mContext;
	private HandlerThread mGLThread;
	private Handler mGLHandler;
	/** The design size scenes are laid out for. */
	private int mBaseWidth = 480;
	private int mBaseHeight = 800;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private boolean mShowFloatingScene;

	private Director() {
	}

	public static synchronized Director getInstance() {
		if (sInstance == null) {
			sInstance = new Director();
		}
		return sInstance;
	}

	public void attachContext(Context context) {
		mContext = context;
	}

	public void addLifecycleListener(IDirectorLifecycleListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Runs r on the GL thread, in the order posted. The thread starts on first use and again after
	 * end.
	 */
	public synchronized void runOnGLThread(Runnable r) {
		if (mGLHandler == null) {
			mGLThread = new HandlerThread("GLThread");
			mGLThread.start();
			mGLHandler = new Handler(mGLThread.getLooper());
		}
		mGLHandler.post(r);
	}

	public void resume() {
		for (IDirectorLifecycleListener l : mListeners) {
			l.onDirectorResumed();
		}
	}

	public void pause() {
		for (IDirectorLifecycleListener l : mListeners) {
			l.onDirectorPaused();
		}
	}

	/**
	 * Tells the listeners, then forgets them and stops the GL thread once the work already posted
	 * has run.
	 */
	public void end() {
		for (IDirectorLifecycleListener l : mListeners) {
			l.onDirectorEnded();
		}
		mListeners.clear();
		synchronized (this) {
			if (mGLThread != null) {
				mGLThread.quitSafely();
				mGLThread = null;
				mGLHandler = null;
			}
		}
	}

	public void changeBaseSize(int width, int height) {
		mBaseWidth = width;
		mBaseHeight = height;
	}

	/** Whether the engine's floating control scene is shown over the wallpaper. */
	public void setShowFloatingScene(boolean show) {
		mShowFloatingScene = show;
	}

	/**
	 * Captures the screen to pathname on the GL thread and then calls onDirectorScreenCaptured.
	 * With no scene drawn, the capture is a plain black image of the surface size (the base size
	 * before a surface exists): JPEG, or PNG when the name ends in .png.
	 */
	public void makeScreenshot(final String pathname) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (writePlainImage(pathname)) {
					for (IDirectorLifecycleListener l : mListeners) {
						l.onDirectorScreenCaptured(pathname);
					}
				}
			}
		});
	}

	private boolean writePlainImage(String pathname) {
		int width = mSurfaceWidth > 0 ? mSurfaceWidth : mBaseWidth;
		int height = mSurfaceHeight > 0 ? mSurfaceHeight : mBaseHeight;
		Bitmap bitmap = null;
		OutputStream out = null;
		try {
			File file = new File(pathname);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLACK);
			Bitmap.CompressFormat format = pathname.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			out = new FileOutputStream(file);
			return bitmap.compress(format, 90, out);
		} catch (Exception e) {
			Log.w(TAG, "screenshot to " + pathname + " failed", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		for (IDirectorLifecycleListener l : mListeners) {
			l.onSurfaceCreated();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		for (IDirectorLifecycleListener l : mListeners) {
			l.onSurfaceChanged(width, height);
		}
	}

	/** The engine's scenes are not part of this stand-in: there is nothing to draw. */
	@Override
	public void onDrawFrame(GL10 gl) {
	}

	/** Called on the GL thread when the wallpaper surface goes away. */
	public void onSurfaceDestroyed() {
		for (IDirectorLifecycleListener l : mListeners) {
			l.onSurfaceDestroyed();
		}
	}
}
