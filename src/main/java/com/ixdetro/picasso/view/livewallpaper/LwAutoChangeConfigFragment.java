/*
 * Settings screen for automatic live-wallpaper changing, with an on/off switch, a change frequency
 * and a night-mode switch. onCreateView finds the views and loads the saved state through
 * initPreferences before setViewListener installs the listeners, so the early setSwitchCheck calls
 * only set flags and icons. It then runs judgeCloseAutoChange, which turns the feature off when
 * there is no SD card or no local live wallpaper. Switch taps go through setSwitchCheck, which
 * updates the in-memory flag and calls the matching listener; the listeners save the change
 * through changeAutoChangeStatus or changeNightModeStatus. The static changeAutoChangeStatus
 * decides the new on/off state, can save it, and needs only a Context.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.livewallpaper.LiveWallpaperUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

/**
 * 动态壁纸自动更换设置页面
 */
public class LwAutoChangeConfigFragment extends BaseFragment {
    private static final String TAG = LwAutoChangeConfigFragment.class.getSimpleName();

    private ImageView checkbox_autoChange;

    private ImageView checkbox_nightMode;

    private BaseActivity mActivity;

    /**
     * In-memory state of the auto-change switch. setSwitchCheck compares requests against it, so
     * it has to match the icon on screen.
     */
    private boolean autoChangeIsChecked = false;
    private TextView mTitleView;
    private View mBackView;
    private TextView frequenttime;
    /**
     * In-memory state of the night-mode switch; it starts false and is compared the same way by
     * setSwitchCheck.
     */
    private boolean nightModeIsChecked;

    /**
     * Index into times for the chosen frequency. It is restored from LW_FREQUENCY_CHANGED with 3
     * (the fourth entry) as the default, and saved back when the dialog is confirmed.
     */
    private int mPosition;// 下标

    private ArrayAdapter<?> adapter;

    /**
     * Read once in initPreferences; it decides which of the two static status paths
     * changeAutoChangeStatus takes.
     */
    private boolean hasWallpapers;// 是否有本地动态壁纸

    private LinearLayout autoChange, frequency;

    private LinearLayout mAutoChangeLwOpen;

    private LinearLayout nightMode;

    /**
     * Entry texts and their values come from two parallel array resources, so one index selects
     * both.
     */
    private String[] times;
    private String[] minute;

    public static final void launch(BaseActivity activity) {
        activity.launchFragment(new LwAutoChangeConfigFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as BaseActivity for launchFragment and the support fragment manager; the cast
        // requires the host activity to be one.
        mActivity = (BaseActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lw_auto_change_config_fragment, container, false);
        getFindViewById(root);
        // A failure while loading state or installing listeners is printed and ignored, so the
        // screen is still returned, possibly with no listeners.
        try {
            initPreferences(root);
            setViewListener(root);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every view is set up. When there is no SD card or no local live wallpaper,
        // opening the screen shows a toast and saves the switch as off.
        judgeCloseAutoChange();
        return root;
    }

    /**
     * 初始数据
     *
     * @param root
     */
    private void initPreferences(View root) {
        hasWallpapers = LiveWallpaperUtil.isExistWp(mActivity);
        mPosition = PrefUtil.getInt(mActivity, "LW_FREQUENCY_CHANGED", 3);
        // The switch starts on only when the saved preference is on and local live wallpapers
        // exist. The row leading to the selection screen is shown with it.
        if (LwPrefUtil.getAutoChangeLiveWallpaper(mActivity) && hasWallpapers) {
            if (LwPrefUtil.getAutoChangeLiveWallpaper(mActivity)) {
                // setViewListener has not run yet, so autoChangeListener is null here: the flag
                // and the icon change.
                setSwitchCheck(true, checkbox_autoChange);
                root.findViewById(R.id.auto_change_wallpaper_open_lw).setVisibility(View.VISIBLE);
            } else {
                setSwitchCheck(true, checkbox_autoChange);
                PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
            }
        } else {
            setSwitchCheck(false, checkbox_autoChange);
            // With no local wallpapers the checkbox is disabled and changeAutoChangeStatus(true)
            // runs. With hasWallpapers false, that saves the feature as off, shows no toast
            // because true marks it as already on, and returns CloseAutoChange.
            if (!hasWallpapers) {
                checkbox_autoChange.setClickable(false);
                checkbox_autoChange.setEnabled(false);
                boolean newStatus = autoChangeIsChecked ? false : true;
                changeAutoChangeStatus(newStatus);
            }
        }
        // The tip is formatted with the entry text for the stored index; with the default index 3
        // it shows times[3].
        frequenttime.setText(String.format(getResources().getString(R.string.change_wallpaper_frequency_tip), times[mPosition]));
        // The listener is still null here, so restoring night mode only sets the flag and the
        // icon.
        if (PrefUtil.getBoolean(mActivity, "NIGHT_MODE", false)) {
            setSwitchCheck(true, checkbox_nightMode);
        } else {
            setSwitchCheck(false, checkbox_nightMode);
        }
    }

    private void getFindViewById(View root) {
        autoChange = (LinearLayout) root.findViewById(R.id.settings2_autoChange_lw);
        checkbox_autoChange = (ImageView) root.findViewById(R.id.checkBox_autoChange_lw);
        mAutoChangeLwOpen = (LinearLayout) root.findViewById(R.id.settings_autoChange_Custom_from_lw);

        frequency = (LinearLayout) root.findViewById(R.id.settings2_frequency_lw);
        adapter = ArrayAdapter.createFromResource(mActivity, R.array.auto_change_frequency_entry, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        nightMode = (LinearLayout) root.findViewById(R.id.auto_change_night_mode_lw);
        checkbox_nightMode = (ImageView) root.findViewById(R.id.checkBox_nightMode_lw);
        times = getResources().getStringArray(R.array.auto_change_frequency_entry);
        minute = getResources().getStringArray(R.array.auto_change_frequency_value);

        mBackView = root.findViewById(R.id.back_layout);
        mTitleView = (TextView) root.findViewById(R.id.TopBarTitle);

        frequenttime = (TextView) root.findViewById(R.id.auto_change_frequency_tip_lw);
    }

    /**
     * Callback that setSwitchCheck raises after a flag has actually changed.
     */
    private interface onCheckedChangeListener {
        void onCheckedChanged(ImageView view, boolean checked);
    }

    private onCheckedChangeListener autoChangeListener;

    private onCheckedChangeListener nightModeListener;


    /**
     * Updates the flag for the matching checkbox and then notifies its listener. Setting the same
     * state again does nothing. While a listener is null, only the flag and the icon change.
     */
    private void setSwitchCheck(boolean checked, ImageView view) {
        switch (view.getId()) {
            case R.id.checkBox_autoChange_lw:
                if (autoChangeIsChecked == checked)
                    return;
                autoChangeIsChecked = checked;
                // The flag is updated before the listener runs, so a listener that reads
                // autoChangeIsChecked sees the new state.
                if (autoChangeListener != null)
                    autoChangeListener.onCheckedChanged(view, checked);
                break;
            case R.id.checkBox_nightMode_lw:
                if (nightModeIsChecked == checked)
                    return;
                nightModeIsChecked = checked;
                if (nightModeListener != null)
                    nightModeListener.onCheckedChanged(view, checked);
                break;
        }

        // Reached whenever the stored state changed, or for a view id not listed above.
        if (checked) {
            view.setImageResource(R.drawable.sm_sl_checked);
        } else {
            view.setImageResource(R.drawable.sm_sl_unchecked);
        }

    }

    /**
     * 未找到sd卡或没有本地动态壁纸时，即使点击了自动更换壁纸按钮，仍然不能打开
     *
     * @return true 表示不能打开自动更换壁纸
     */

    private boolean judgeCloseAutoChange() {
        // The SD card is checked first. Either failure disables the checkbox view and saves the
        // feature as off. The click listener sits on the enclosing row, so each row tap runs this
        // check again and shows its toast again.
        if (!DeviceUtil.isSDCardMounted()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.not_found_sdcard_cannot_open_autochange), Toast.LENGTH_SHORT).show();
            checkbox_autoChange.setClickable(false);
            LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, false);
            return true;
        }
        if (!hasWallpapers) {
            Toast.makeText(mActivity, mActivity.getString(R.string.local_no_livewallpaper_change), Toast.LENGTH_SHORT).show();
            checkbox_autoChange.setClickable(false);
            LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, false);
            return true;
        }
        return false;
    }

    private void setViewListener(final View root) {
        autoChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the switch only when judgeCloseAutoChange allows it.
                if (!judgeCloseAutoChange()) {
                    if (autoChangeIsChecked) {
                        setSwitchCheck(false, checkbox_autoChange);
                    } else {
                        setSwitchCheck(true, checkbox_autoChange);
                    }
                }
            }
        });
        autoChangeListener = new onCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ImageView view, boolean checked) {
                // Reads the field, which setSwitchCheck has already set to the new state, to show
                // or hide the row that opens the selection screen.
                if (autoChangeIsChecked) {
                    root.findViewById(R.id.auto_change_wallpaper_open_lw).setVisibility(View.VISIBLE);
                } else {
                    root.findViewById(R.id.auto_change_wallpaper_open_lw).setVisibility(View.GONE);
                }
                // Passes the state before the toggle. Turning on calls
                // changeAutoChangeStatus(false), which with wallpapers saves it on and returns
                // OpenAutoChange. Turning off calls it with true, which saves it off.
                changeAutoChangeStatus(checked == true ? false : true);
            }
        };

        frequency.setOnClickListener(new View.OnClickListener() {

            // Holds the last shown dialog so the OK handler can read its choice. It is assigned
            // only when builder.show() returns.
            CustomAlertDialog singleDialog = null;

            @Override
            public void onClick(View v) {
                // Half the display height is passed to the single-choice list along with the
                // current index.
                int height = DeviceUtil.getDisplayH(mActivity) / 2;
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
                builder.setTitle(getString(R.string.change_wallpaper_frequency_title));
                builder.setSingleChoiceItems(times, mPosition, height);
                builder.setCancelable(true);
                builder.setPositiveButtonSelected(true);
                builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取选中的下标
                        mPosition = singleDialog.getFlag();
                        // The dialog's getFlag() value becomes the new index. It is saved, then
                        // used to refresh the tip text.
                        PrefUtil.putInt(mActivity, "LW_FREQUENCY_CHANGED", mPosition);
                        dialog.dismiss();
                        frequenttime.setText(String.format(getResources().getString(R.string.change_wallpaper_frequency_tip), times[mPosition]));
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                singleDialog = builder.show();
            }
        });

        nightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles night mode from the in-memory flag, not from the stored preference.
                if (nightModeIsChecked) {
                    setSwitchCheck(false, checkbox_nightMode);
                } else {
                    setSwitchCheck(true, checkbox_nightMode);
                }
            }
        });

        nightModeListener = new onCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ImageView view, boolean checked) {
                // Also passes the old state, so turning on calls changeNightModeStatus(false,
                // false), which saves NIGHT_MODE true. The false second argument keeps it from
                // calling setSwitchCheck again from inside the listener.
                changeNightModeStatus(checked == true ? false : true, false);
            }
        };

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        mAutoChangeLwOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection screen is added on top of this one rather than replacing it, so
                // this fragment and its views stay underneath.
                LwAutoChangeSelectFragment.launch(mActivity, false);
            }
        });

    }

    /**
     * checked is the state before the change, and the saved NIGHT_MODE value becomes its opposite.
     * With flag true the switch is also updated, and setSwitchCheck raises the listener only if
     * its flag differs.
     */
    private void changeNightModeStatus(boolean checked, boolean flag) {
        if (checked) {
            PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
            if (flag)
                setSwitchCheck(false, checkbox_nightMode);
        } else {
            PrefUtil.putBoolean(mActivity, "NIGHT_MODE", true);
            if (flag)
                setSwitchCheck(true, checkbox_nightMode);
        }
    }

    /**
     * checked is the state before the change. CloseAutoChange just sets the switch off.
     * OpenAutoChange shows a hint toast, sets WP_AUTO_CHANGED off, fills a default selection and
     * sets the switch on.
     */
    private void changeAutoChangeStatus(boolean checked) {
        if (changeAutoChangeStatus(mActivity, checked, hasWallpapers, true) == AutoChangeType.CloseAutoChange) {
            setSwitchCheck(false, checkbox_autoChange);
        } else {
            ToastUtil.showToast(mActivity, R.string.please_use_lw_wallpaper);
            closeWpAutoChange();
            defaultSelectAll();
            setSwitchCheck(true, checkbox_autoChange);
        }
    }

    /**
     * 还没有自动更换记录时，清空记录并默认全选所有本地动态壁纸
     */

    private void defaultSelectAll() {
        try {
            // Existing auto-change rows are left as they are. Only when there are none is the
            // table cleared and every row from findAll added by its cid. A failure anywhere is
            // printed, and the remaining steps are skipped.
            Cursor cursor = LwDbAdapter.getInstance().getAutoChangeAll(mActivity);
            if (cursor.getCount() <= 0) {
                LwDbAdapter.getInstance().clearAllAutoChange(mActivity);
                Cursor cursor2 = LwDbAdapter.getInstance().findAll(mActivity);
                while (cursor2.moveToNext()) {
                    LwDbAdapter.getInstance().addAutoChange(mActivity, cursor2.getString(cursor2.getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID)));
                }
                CtxUtil.closeDBCursor(cursor2);
            }
            CtxUtil.closeDBCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeWpAutoChange() {
        // Called only on the path that turns live-wallpaper auto change on; it saves
        // WP_AUTO_CHANGED as false.
        PrefUtil.putBoolean(mActivity, "WP_AUTO_CHANGED", false);
    }

    /**
     * Can run without this screen. oldAutoChange is the state before the change, hasWallpapers
     * selects the path, and persist controls whether LW_AUTO_CHANGED and the live-wallpaper
     * preference are written.
     */
    public static AutoChangeType changeAutoChangeStatus(Context ctx, boolean oldAutoChange, boolean hasWallpapers, boolean persist) {
        if (hasWallpapers) {
            return hasWallpapersChangeStatus(ctx, oldAutoChange, persist);
        } else {
            return noWallpapersChangeStatus(ctx, oldAutoChange, persist);
        }
    }

    /**
     * 没有找到任何本地壁纸，自动更换时
     *
     * @param ctx
     * @param oldAutoChangeStatus
     *            更改前的状态
     * @param persist
     *            是否需要保存状态
     * @return
     */
    private static AutoChangeType noWallpapersChangeStatus(Context ctx, boolean oldAutoChangeStatus, boolean persist) {
        // Without wallpapers the result is always CloseAutoChange, and when persisting, both flags
        // are saved off.
        if (persist) {
            PrefUtil.putBoolean(ctx, "LW_AUTO_CHANGED", false);
            LwPrefUtil.setAutoChangeLiveWallpaper(ctx, false);
        }
        // A toast appears only when the old state was off, that is, on an attempt to turn it on.
        // It names either a missing SD card or missing wallpapers.
        if (!oldAutoChangeStatus) {
            if (DeviceUtil.isSDCardMounted()) {
                Toast.makeText(ctx, ctx.getString(R.string.local_no_livewallpaper_change), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.not_found_sdcard), Toast.LENGTH_SHORT).show();
            }
        }
        return AutoChangeType.CloseAutoChange;
    }

    /**
     * 找到本地壁纸，自动更换时
     *
     * @param ctx
     * @param oldAutoChangeStatus
     *            更改前的状态
     * @param persist
     *            是否需要保存状态
     * @return
     */
    private static AutoChangeType hasWallpapersChangeStatus(Context ctx, boolean oldAutoChangeStatus, boolean persist) {
        // With wallpapers the state simply flips: on gives CloseAutoChange and off gives
        // OpenAutoChange, and the matching flags are saved when persist is true.
        if (oldAutoChangeStatus) {
            if (persist) {
                PrefUtil.putBoolean(ctx, "LW_AUTO_CHANGED", false);
                LwPrefUtil.setAutoChangeLiveWallpaper(ctx, false);
            }
            return AutoChangeType.CloseAutoChange;
        }
        if (persist) {
            PrefUtil.putBoolean(ctx, "LW_AUTO_CHANGED", true);
            LwPrefUtil.setAutoChangeLiveWallpaper(ctx, true);
        }
        return AutoChangeType.OpenAutoChange;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
