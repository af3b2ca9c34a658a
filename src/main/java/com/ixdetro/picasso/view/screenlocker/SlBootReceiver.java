package com.ixdetro.picasso.view.screenlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the screen locker's service after the phone boots, when the locker is on, so the lock
 * screen comes up on the first screen off.
 */
public class SlBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			SlService.start(context);
		}
	}
}
