package com.ixdetro.picasso.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ixdetro.picasso.view.wallpaper.WpAutoChangeConfigFragment;

/**
 * Hosts the wallpaper change settings as a stack of fragments: the auto change settings first,
 * with their pages (chosen pictures, albums, delete) opened over them. The first page is on the
 * back stack too, so Back or its own back button on it closes the screen.
 */
public class FunChangeActivity extends GeneralActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, FunChangeActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() == 0 && !isFinishing()) {
					finish();
				}
			}
		});
		// After a restart the fragment manager brings the pages back itself.
		if (savedInstanceState == null) {
			launchFirstFragment();
		}
	}

	/** Opens the first page; subclasses host another one. */
	protected void launchFirstFragment() {
		WpAutoChangeConfigFragment.launch(this);
	}
}
