package com.ixdetro.picasso.view.livewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.util.livewallpaper.LwHelpUtil;
import com.ixdetro.picasso.util.livewallpaper.LwViewUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * Help for when setting a live wallpaper failed (from the settings screen): opens the system's
 * live wallpaper list (LwHelpUtil.chooseIntent) with the prompt telling which one to pick.
 */
public class LwHelpChooseActivity extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = LwHelpChooseActivity.class.getSimpleName();

	private Button mChooseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = DeviceUtil.dip2px(this, 16);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText(R.string.help_guide);
		title.setTextSize(18);
		root.addView(title);
		TextView message = new TextView(this);
		message.setText(R.string.select_livewallpaper);
		message.setPadding(0, pad, 0, pad);
		root.addView(message);
		mChooseButton = new Button(this);
		mChooseButton.setText(R.string.please_chose);
		mChooseButton.setOnClickListener(this);
		root.addView(mChooseButton);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == mChooseButton) {
			choose();
		}
	}

	private void choose() {
		Intent intent = LwHelpUtil.chooseIntent(this);
		if (intent == null) {
			ToastUtil.showToast(this, R.string.op_failed);
			return;
		}
		try {
			startActivity(intent);
			Toast toast = new Toast(this);
			toast.setView(LwViewUtil.createPromptView(this));
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			LogUtil.e(TAG, "choose", e.toString());
			ToastUtil.showToast(this, R.string.op_failed);
		}
	}
}
