package com.ixdetro.picasso.view.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.view.FunChangeActivity;

/**
 * The one-key change settings (where the pictures come from, which categories, the home screen
 * shortcut), hosted the way FunChangeActivity hosts the auto change settings.
 */
public class WpOnekeyChangeSetActivity extends FunChangeActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, WpOnekeyChangeSetActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void launchFirstFragment() {
		WpOnekeyChangeSetFragment.launch(this);
	}
}
