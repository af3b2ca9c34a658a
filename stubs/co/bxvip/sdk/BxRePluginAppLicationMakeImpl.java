package co.bxvip.sdk;

import android.app.Application;

/**
 * Stand-in for the plugin SDK's Application base class. The SDK itself (plugin host and its push
 * set-up) is not served here; this base only runs the two hooks that subclasses fill in, from its
 * own onCreate, so the app's start-up code runs.
 */
public abstract class BxRePluginAppLicationMakeImpl extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initRePluginYourNeed();
		initJPushYouNeed();
	}

	/** Called once from onCreate: set up what the app needs of the plugin host. */
	public abstract void initRePluginYourNeed();

	/** Called once from onCreate, after initRePluginYourNeed: set up the push service. */
	public abstract void initJPushYouNeed();
}
