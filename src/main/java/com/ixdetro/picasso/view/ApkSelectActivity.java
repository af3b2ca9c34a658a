package com.ixdetro.picasso.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.util.ApkDownUtil;

/**
 * The "not now" button of an install reminder: closes the reminder without installing. The apk
 * stays, so a later check reminds of it again.
 */
public class ApkSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String appName = intent.getStringExtra("appName");
		int notifyId = intent.getIntExtra("notifyId", -1);

		if (appName != null) {
			ApkDownUtil.mDownloadingApps.remove(appName);
		}
		if (notifyId != -1) {
			NotificationManager nManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(notifyId);
		}
		finish();
	}
}
