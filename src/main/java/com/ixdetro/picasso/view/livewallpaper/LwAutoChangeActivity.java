package com.ixdetro.picasso.view.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.view.FunChangeActivity;

/**
 * Hosts the live wallpaper auto change settings (LwAutoChangeConfigFragment, and over it the
 * choice of wallpapers, LwAutoChangeSelectFragment) the way FunChangeActivity hosts the wallpaper
 * ones.
 */
public class LwAutoChangeActivity extends FunChangeActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, LwAutoChangeActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void launchFirstFragment() {
		LwAutoChangeConfigFragment.launch(this);
	}
}
