package com.wiyun.engine.opengl;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.wiyun.engine.nodes.Director;

/**
 * Stand-in for the live-wallpaper engine's GL wallpaper service. GLEngine is a real
 * WallpaperService.Engine: it hands its surface's life to the renderer (the Director) on the
 * Director's GL thread, and pauses and resumes rendering with its visibility. No GL context is
 * made; the renderer draws nothing.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		private Director mRenderer;
		private boolean mRenderPaused = true;
		private boolean mHasSurface;

		public void setRenderer(Director renderer) {
			mRenderer = renderer;
		}

		/** Resumes rendering; a frame is drawn at once when there is a surface. */
		public void onResume() {
			mRenderPaused = false;
			requestFrame();
		}

		/** Pauses rendering: no frame is drawn until onResume. */
		public void onPause() {
			mRenderPaused = true;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				onResume();
			} else {
				onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mHasSurface = true;
			final Director renderer = mRenderer;
			if (renderer != null) {
				renderer.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						renderer.onSurfaceCreated(null, null);
					}
				});
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
			super.onSurfaceChanged(holder, format, width, height);
			final Director renderer = mRenderer;
			if (renderer != null) {
				renderer.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						renderer.onSurfaceChanged(null, width, height);
					}
				});
			}
			requestFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mHasSurface = false;
			final Director renderer = mRenderer;
			if (renderer != null) {
				renderer.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						renderer.onSurfaceDestroyed();
					}
				});
			}
			super.onSurfaceDestroyed(holder);
		}

		private void requestFrame() {
			final Director renderer = mRenderer;
			if (renderer != null && mHasSurface && !mRenderPaused) {
				renderer.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						renderer.onDrawFrame(null);
					}
				});
			}
		}
	}
}
