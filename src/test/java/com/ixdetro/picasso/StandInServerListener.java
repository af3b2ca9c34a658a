package com.ixdetro.picasso;

import com.ixdetro.stubs.server.Server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in once for the test run, before any test class loads Const, so that
 * the setting wallpaper.server points every host at it.
 */
public class StandInServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		Server.start();
	}
}
