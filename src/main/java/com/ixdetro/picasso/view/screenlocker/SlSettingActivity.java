package com.ixdetro.picasso.view.screenlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.screenlocker.AppAdapter;
import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.util.screenlocker.SlLockerSwitchListener;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.LockNumViewLinearLayout;
import com.ixdetro.view.LockPatternView;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The screen locker's settings: the locker on or off, the unlock password, message previews,
 * the shortcuts, the apps whose notifications the lock screen lists, and the setup.
 */
public class SlSettingActivity extends SlBaseActivity implements View.OnClickListener {

	private CheckBox mLockerCb;
	private CheckBox mSmsReviewCb;
	private TextView mPwdTv;

	private final SlLockerSwitchListener mSwitchListener = new SlLockerSwitchListener() {
		@Override
		public void onLockerChanged(boolean enabled) {
			mLockerCb.setChecked(enabled);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_setting_activity);
		mLockerCb = (CheckBox) findViewById(R.id.sl_setting_locker);
		mSmsReviewCb = (CheckBox) findViewById(R.id.sl_setting_sms_review);
		mPwdTv = (TextView) findViewById(R.id.sl_setting_pwd);
		findViewById(R.id.sl_setting_back).setOnClickListener(this);
		findViewById(R.id.sl_setting_shortcut).setOnClickListener(this);
		findViewById(R.id.sl_setting_notify_apps).setOnClickListener(this);
		findViewById(R.id.sl_setting_notify_access).setOnClickListener(this);
		findViewById(R.id.sl_setting_init).setOnClickListener(this);
		mPwdTv.setOnClickListener(this);
		SlLockerSwitchListener.register(mSwitchListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLockerCb.setOnCheckedChangeListener(null);
		mLockerCb.setChecked(SlPrefs.isLockerEnabled(this));
		mLockerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setLockerEnabled(isChecked);
			}
		});
		mSmsReviewCb.setOnCheckedChangeListener(null);
		mSmsReviewCb.setChecked(SlPrefs.isSmsReviewEnabled(this));
		mSmsReviewCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SlPrefs.setSmsReviewEnabled(SlSettingActivity.this, isChecked);
			}
		});
		updatePwdText();
	}

	@Override
	protected void onDestroy() {
		SlLockerSwitchListener.unregister(mSwitchListener);
		super.onDestroy();
	}

	private void setLockerEnabled(boolean enabled) {
		SlPrefs.setLockerEnabled(this, enabled);
		if (enabled) {
			SlService.start(this);
		} else {
			SlService.stop(this);
			SlUtil.resetSl(this);
		}
		SlLockerSwitchListener.notifyLockerChanged(enabled);
	}

	private void updatePwdText() {
		int[] names = { R.string.sl_pwd_none, R.string.sl_pwd_pattern, R.string.sl_pwd_number };
		mPwdTv.setText(getString(R.string.sl_setting_pwd) + ": " + getString(names[SlPrefs.getPwdType(this)]));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sl_setting_back) {
			finish();
		} else if (id == R.id.sl_setting_pwd) {
			choosePwdType();
		} else if (id == R.id.sl_setting_shortcut) {
			startActivity(new Intent(this, SlShortcutActivity.class));
		} else if (id == R.id.sl_setting_notify_apps) {
			chooseNotifyApps();
		} else if (id == R.id.sl_setting_notify_access) {
			try {
				startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
			} catch (Exception e) {
				ToastUtil.showToast(this, R.string.op_failed);
			}
		} else if (id == R.id.sl_setting_init) {
			startActivity(new Intent(this, SlinitSettingActivity.class));
		}
	}

	private void choosePwdType() {
		CharSequence[] items = { getString(R.string.sl_pwd_none), getString(R.string.sl_pwd_pattern), getString(R.string.sl_pwd_number) };
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(R.string.sl_setting_pwd);
		builder.setSingleChoiceItems(items, SlPrefs.getPwdType(this));
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int type = ((CustomAlertDialog) dialog).getFlag();
				dialog.dismiss();
				if (type == SlPrefs.PWD_NONE) {
					SlPrefs.setPwdType(SlSettingActivity.this, SlPrefs.PWD_NONE);
					SlPrefs.setPwd(SlSettingActivity.this, null);
					updatePwdText();
				} else if (type > 0) {
					setPassword(type);
				}
			}
		});
		builder.show();
	}

	/**
	 * Asks for the new pattern or PIN twice; saves it when both match.
	 */
	private void setPassword(final int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.sl_lock_password, null);
		final TextView tip = (TextView) view.findViewById(R.id.sl_pwd_tip);
		final LockPatternView pattern = (LockPatternView) view.findViewById(R.id.sl_pwd_pattern);
		final LockNumViewLinearLayout number = (LockNumViewLinearLayout) view.findViewById(R.id.sl_pwd_number);
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(R.string.sl_setting_pwd);
		builder.setView(view);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final CustomAlertDialog dialog = builder.show();
		final String[] first = new String[1];
		final PwdInput input = new PwdInput() {
			@Override
			public boolean onInput(String pwd) {
				if (first[0] == null) {
					first[0] = pwd;
					tip.setText(R.string.sl_pwd_again);
					return true;
				}
				if (first[0].equals(pwd)) {
					SlPrefs.setPwdType(SlSettingActivity.this, type);
					SlPrefs.setPwd(SlSettingActivity.this, pwd);
					ToastUtil.showToast(SlSettingActivity.this, R.string.sl_pwd_saved);
					updatePwdText();
					dialog.dismiss();
					return true;
				}
				first[0] = null;
				tip.setText(R.string.sl_pwd_mismatch);
				return false;
			}
		};
		if (type == SlPrefs.PWD_PATTERN) {
			tip.setText(R.string.sl_pwd_draw);
			pattern.setVisibility(View.VISIBLE);
			pattern.setOnInputListener(new LockPatternView.OnInputListener() {
				@Override
				public void onInput(String selnum) {
					if (input.onInput(selnum)) {
						pattern.clearPassword(0);
					} else {
						pattern.markError(500);
					}
				}
			});
		} else {
			tip.setText(R.string.sl_pwd_input);
			number.setVisibility(View.VISIBLE);
			number.setTitleVisible(false);
			number.setCancelTvVisible(false);
			number.setOnInputListener(new LockNumViewLinearLayout.OnInputListener() {
				@Override
				public void onInputFinish(String pwd) {
					if (!input.onInput(pwd)) {
						number.shakeAnimation();
					}
					number.clearPassword(300);
				}

				@Override
				public void onCancelClick() {
					dialog.dismiss();
				}
			});
		}
	}

	private interface PwdInput {
		/** False when the second input did not match the first. */
		boolean onInput(String pwd);
	}

	/**
	 * Lists the apps, the picked ones first; tapping one picks or drops it, and the picks are
	 * saved when the list closes.
	 */
	private void chooseNotifyApps() {
		List<String> saved = ((IxdetroApplication) getApplication()).getMyAppPkgs();
		GetAllAppTask task = new GetAllAppTask(this, saved == null ? new ArrayList<String>() : saved);
		task.setOnTaskListener(new GetAllAppTask.OnTaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(HashMap<String, Object> result) {
				if (isFinishing()) {
					return;
				}
				final List<AppBean> apps = (List<AppBean>) result.get("AllAppList");
				View view = LayoutInflater.from(SlSettingActivity.this).inflate(R.layout.sl_notify_apps, null);
				GridView grid = (GridView) view.findViewById(R.id.sl_notify_apps_grid);
				final AppAdapter adapter = new AppAdapter(SlSettingActivity.this, apps, apps.size(), 0);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						AppBean app = apps.get(position);
						app.setSelected(!app.isSelected());
						adapter.notifyDataSetChanged();
					}
				});
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(SlSettingActivity.this);
				builder.setTitle(R.string.sl_setting_notify_apps);
				builder.setView(view);
				builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> pkgs = new ArrayList<String>();
						for (AppBean app : apps) {
							if (app.isSelected() && !pkgs.contains(app.getPckName())) {
								pkgs.add(app.getPckName());
							}
						}
						((IxdetroApplication) getApplication()).saveAppPkgs(pkgs);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		task.execute();
	}
}
