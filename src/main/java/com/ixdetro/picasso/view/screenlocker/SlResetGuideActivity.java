package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.util.CtxUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Leads the user through resetting the default home screen, when the locker's home is the
 * default: the button opens the settings where that default is cleared.
 */
public class SlResetGuideActivity extends SlBaseActivity implements View.OnClickListener {

	public static void launch(Context context) {
		Intent intent = new Intent(context, SlResetGuideActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_guide_activity);
		((TextView) findViewById(R.id.sl_guide_tip)).setText(R.string.sl_reset_guide_tip);
		Button ok = (Button) findViewById(R.id.sl_guide_ok);
		ok.setText(R.string.sl_reset_now);
		ok.setOnClickListener(this);
		findViewById(R.id.sl_guide_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sl_guide_ok) {
			CtxUtil.launchDefaultLauncher(this);
		}
		finish();
	}
}
