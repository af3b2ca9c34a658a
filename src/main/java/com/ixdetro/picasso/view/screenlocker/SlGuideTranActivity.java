package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lovebizhi.wallpaper.R;

/**
 * A see-through tip over the system settings screen the locker's setup opened. The extra
 * guideTipType picks the tip: 1 the text in guideTipText, 2 MIUI V5 auto start, 3 MIUI V6 auto
 * start, 4 MIUI's system lock. A tap closes it.
 */
public class SlGuideTranActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_guide_tran);
		TextView tip = (TextView) findViewById(R.id.sl_guide_tip);
		String text = null;
		switch (getIntent().getIntExtra("guideTipType", 1)) {
		case 2:
			text = getString(R.string.sl_guide_miui_v5_auto_start);
			break;
		case 3:
			text = getString(R.string.sl_guide_miui_v6_auto_start);
			break;
		case 4:
			text = getString(R.string.sl_guide_miui_sys_lock);
			break;
		default:
			text = getIntent().getStringExtra("guideTipText");
			break;
		}
		if (!TextUtils.isEmpty(text)) {
			tip.setText(text);
		}
		findViewById(R.id.sl_guide_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
