package com.wiyun.engine.sound;

/**
 * Stand-in for the live-wallpaper engine's sound manager. The engine's scenes, which would start
 * the background music, are not part of this stand-in; it keeps the mute and pause state.
 */
public class AudioManager {
	private static boolean sMute;
	private static boolean sBackgroundMusicPaused;

	public static synchronized void setMute(boolean mute) {
		sMute = mute;
	}

	public static synchronized void pauseBackgroundMusic() {
		sBackgroundMusicPaused = true;
	}

	public static synchronized void resumeBackgroundMusic() {
		sBackgroundMusicPaused = false;
	}
}
