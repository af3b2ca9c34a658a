package com.ixdetro.picasso.view.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixdetro.picasso.view.FunChangeActivity;
import com.lovebizhi.wallpaper.R;

/**
 * Hosts the live wallpaper auto change settings (LwAutoChangeConfigFragment, and over it the
 * choice of wallpapers, LwAutoChangeSelectFragment) the way FunChangeActivity hosts the wallpaper
 * ones. The pages go into the container R.id.fragment, where LwAutoChangeSelectFragment.launch
 * puts itself.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the first page's transaction runs after onCreate, so the container is there by then
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.fragment);
		setContentView(container);
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.fragment;
	}

	@Override
	protected void launchFirstFragment() {
		LwAutoChangeConfigFragment.launch(this);
	}
}
