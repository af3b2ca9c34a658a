package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.task.common.VersionCheckTask;
import com.ixdetro.util.CtxUtil;
import com.lovebizhi.wallpaper.R;

/**
 * About the app: its icon, name and version, and the manual update check.
 */
public class AboutActivity extends GeneralActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.about_check_update).setOnClickListener(this);
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.about_version, CtxUtil.getVersionName(this)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v.getId() == R.id.about_check_update) {
			new VersionCheckTask(this, false).execute();
		}
	}
}
