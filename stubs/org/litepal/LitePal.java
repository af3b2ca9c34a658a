package org.litepal;

import android.content.Context;

/**
 * Stand-in for the LitePal ORM's entry point (no version of the library resolves here). The app
 * only initializes it; nothing reads or writes through it, so it keeps the application context.
 */
public class LitePal {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
