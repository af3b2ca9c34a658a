package com.ixdetro.picasso.view.screenlocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lovebizhi.wallpaper.R;

/**
 * Shown once after the first lock-screen theme is applied: tells the user the locker is on and
 * leads to its setup, where the system lock and Home unlock are turned off.
 */
public class SlFirstGuideActivity extends SlBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_guide_activity);
		((TextView) findViewById(R.id.sl_guide_tip)).setText(R.string.sl_first_guide_tip);
		Button ok = (Button) findViewById(R.id.sl_guide_ok);
		ok.setText(R.string.sl_setting_init);
		ok.setOnClickListener(this);
		findViewById(R.id.sl_guide_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sl_guide_ok) {
			startActivity(new Intent(this, SlinitSettingActivity.class));
		}
		finish();
	}
}
