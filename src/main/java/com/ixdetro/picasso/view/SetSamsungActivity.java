/*
 * Settings screen for one on/off feature stored in the "samsung_single" preference, default true.
 * initUI reads it once to set the checkbox and message; each tap on the scroll row flips the
 * checkbox, writes the new value and swaps the message, keeping view and preference in step. The
 * back row finishes the screen.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

public class SetSamsungActivity extends GeneralActivity implements View.OnClickListener {
	private final static String tag = SetSamsungActivity.class.getSimpleName();
	private LinearLayout mBackLayout, mScrolllLayout;
	private CheckBox mCheckBox;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_samsung);
		initUI();
		mBackLayout.setOnClickListener(this);
		mScrolllLayout.setOnClickListener(this);
	}

	/**
	 * The views must be found here before onCreate attaches listeners, since those calls use the
	 * fields set in this method.
	 */
	private void initUI() {
		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		mCheckBox = (CheckBox) findViewById(R.id.samsung_checkbox);
		mScrolllLayout = (LinearLayout) findViewById(R.id.samsung_scroll);
		mTextView = (TextView) findViewById(R.id.samsung_msg1);
		if (PrefUtil.getBoolean(this, "samsung_single", true)) {
			mCheckBox.setChecked(true);
			mTextView.setText(R.string.on_feature_aleady);
		} else {
			mCheckBox.setChecked(false);
			mTextView.setText(R.string.off_feature_aleady);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.samsung_scroll:
			// The checkbox, not the preference, decides the current state; the two agree because
			// initUI set the checkbox from the preference and every tap updates both.
			if (mCheckBox.isChecked()) {
				PrefUtil.putBoolean(this, "samsung_single", false);
				mCheckBox.setChecked(false);
				mTextView.setText(R.string.off_feature_aleady);
			} else {
				PrefUtil.putBoolean(this, "samsung_single", true);
				mCheckBox.setChecked(true);
				mTextView.setText(R.string.on_feature_aleady);
			}
			break;
		default:
			break;
		}
	}
}
