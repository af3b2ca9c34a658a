/*
 * Builds the settings screen for automatic wallpaper changing, with a master switch, a frequency
 * picker, a night-mode switch and a custom-import switch that links to the import screen. Each
 * switch is an ImageView whose on/off state lives in a boolean field. setSwitchCheck updates that
 * field and the image, and once listeners exist it forwards real changes to them; the listeners
 * write PrefUtil keys and reschedule or notify AutoWallpaperReceiver. onCreateView finds the
 * views, then restores stored state while the listeners are still null, then attaches them, so
 * restoring never fires a listener. The public static changeAutoChangeStatus takes the state
 * before the change and returns whether auto change ends up open or closed.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.picasso.view.screenlocker.SlinitSettingActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.analytics.MobclickAgent;

public class WpAutoChangeConfigFragment extends BaseFragment {
	
	/**
	 * Only the row layouts get click handlers; the ImageViews just display the state held in the
	 * matching boolean field.
	 */
	private LinearLayout autoChange, frequency, nightMode, settings_autoChange_Custom, settings_wautoChange_Custom_from;
	private ImageView checkbox_autoChange, checkbox_nightMode, checkbox_autoChange_Custom;
	
	
	private ArrayAdapter<?> adapter;
	   
    /**
     * times holds the labels shown to the user and minute the matching numeric values, which are
     * parsed as doubles for the alarm. Both are indexed by mPosition, so the two arrays must match
     * in length and order.
     */
    private String[] times;
    private String[] minute;
    
    /**
     * Restored from WP_FREQUENCY_CHANGED with a default of index 3, and also read by onResume when
     * it reschedules the alarm.
     */
    private int mPosition;//换壁纸频率的选项位置
    private FunChangeActivity mActivity;
    
    private static final String TAG = WpAutoChangeConfigFragment.class.getSimpleName();
    private View mBackView;
    private TextView frequenttime,text_autoChange_op_import;
    private boolean Wallpapers_Custom;// 是否开启自定义导入
    private boolean hasWallpapers;//是否有壁纸
    

    /**
     * These stay null until setViewListener runs, which keeps setSwitchCheck from firing them
     * while initPreferences restores state.
     */
    private onCheckedChangeListener autoChangeCustomListener;
    private onCheckedChangeListener autoChangeListener;
    private onCheckedChangeListener nightModeListener;
    
    /**
     * setSwitchCheck is the only method that writes these flags, and it sets a flag before calling
     * its listener, so listener code already sees the new value.
     */
    private boolean autoChangeCustomIsChecked = false;
    private boolean autoChangeIsChecked = false;
    private boolean nightModeIsChecked = false;
    
    public static void launch(BaseActivity activity) {
        activity.launchFragment(new WpAutoChangeConfigFragment());
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the host is a FunChangeActivity; mActivity is
		// the Context for every preference read and write and owns the back stack popped by the
		// back row.
		mActivity =  (FunChangeActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.wp_auto_change_config_fragment, container,false);
		getFindViewById(mView);
		
		// Loading and listener setup share one try, so an exception in initPreferences also skips
		// setViewListener and leaves the rows without click handlers.
		try {
			initPreferences(mView);
			setViewListener(mView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/*
		 * 判断是否需要关闭自动换
		 */
		judgeCloseAutoChange();
		
		return mView;
	}
	
	
	
	/**
	 * Copies stored flags into the fields and sets the switch images. Because no listener exists
	 * yet, setSwitchCheck only changes fields and images here.
	 */
	private void initPreferences(View mView) {
		Wallpapers_Custom = PrefUtil.getBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", false);
		hasWallpapers = 	WpWallpaperUtil.isExistWallpapers(mActivity);
		
		mPosition = PrefUtil.getInt(mActivity, 	"WP_FREQUENCY_CHANGED",3);
		// The switch is shown on only when the stored flag is set and at least one wallpaper
		// exists, and the open-state panel is made visible to match.
		if (PrefUtil.getBoolean(mActivity, "WP_AUTO_CHANGED", false) && hasWallpapers) {
			if (PrefUtil.getBoolean(mActivity, "WP_AUTO_CHANGED", false)) {
				setSwitchCheck(true, checkbox_autoChange);
				mView.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.VISIBLE);
			} else {
				setSwitchCheck(false, checkbox_autoChange);
				PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			}
		} else {
			setSwitchCheck(false, checkbox_autoChange);
			if (!hasWallpapers) {//是否有壁纸
				checkbox_autoChange.setClickable(false);// 设置自动换壁纸不可用
				checkbox_autoChange.setEnabled(false);
				// Trace with no wallpapers: setSwitchCheck has just left autoChangeIsChecked
				// false, so checked becomes true, meaning "currently on". The no-wallpaper path
				// then cancels the alarm, stores WP_AUTO_CHANGED false, shows no toast and returns
				// CloseAutoChange.
				boolean checked =true;
				if (autoChangeIsChecked) {
					checked = false;
				} else {
					checked = true;
				}
				changeAutoChangeStatus(checked);
			}
		}
		// Fills the tip template with the label at mPosition; a stored index outside times throws,
		// and onCreateView's catch absorbs it.
		frequenttime.setText(String.format(getResources().getString(R.string.change_wallpaper_frequency_tip),times[mPosition]));
		if (PrefUtil.getBoolean(mActivity, "NIGHT_MODE", false)) {
			setSwitchCheck(true, checkbox_nightMode);
		} else {
			setSwitchCheck(false, checkbox_nightMode);
		}
		
		if (Wallpapers_Custom) {// 是否打开自定义
			setSwitchCheck(true, checkbox_autoChange_Custom);
			// The import row is enabled only when custom import and auto change are both on. With
			// custom import on and auto change off, the row keeps the state the layout gave it.
			if (autoChangeIsChecked) {
				text_autoChange_op_import.setTextColor(Color.BLACK);// 如果自定义壁纸可用，自动换可用
				settings_wautoChange_Custom_from.setEnabled(true);
			}
		} else {
			setSwitchCheck(false, checkbox_autoChange_Custom);
			text_autoChange_op_import.setTextColor(getResources().getColor(R.color.gray_mid));// 如果自定义壁纸不可用，自动换不可用
			settings_wautoChange_Custom_from.setEnabled(false);
		}
		
	}
	
	/**
	 * 状态改变且已设置监听时才回调监听，开关图片总跟随存下的状态
	 */
	private void setSwitchCheck(boolean isChecked, ImageView checkBox_) {
		// Picks the backing flag by view id. For example, true on checkBox_autoChange while the
		// flag is false sets the flag, calls autoChangeListener if one is set, and then shows
		// sm_sl_checked; repeating the same call only resets the image.
		switch (checkBox_.getId()) {
		case R.id.checkBox_autoChange:
			if (autoChangeIsChecked != isChecked) {
				autoChangeIsChecked = isChecked;
				if(autoChangeListener != null) {
					autoChangeListener.onCheckedChanged(checkBox_, isChecked);
					break;
				}
			}
			// Reached when the state is unchanged or no listener is set yet. The image still
			// follows the stored state, also during initPreferences.
			break;
		case R.id.checkBox_autoChange_Custom:
			if (autoChangeCustomIsChecked != isChecked) {
				autoChangeCustomIsChecked = isChecked;
				if(autoChangeCustomListener != null) {
					autoChangeCustomListener.onCheckedChanged(checkBox_, isChecked);
					break;
				}
			}
			break;
		case R.id.checkBox_nightMode:
			if (nightModeIsChecked != isChecked) {
				nightModeIsChecked = isChecked;
				if(nightModeListener != null) {
					nightModeListener.onCheckedChanged(checkBox_, isChecked);
					break;
				}
			}
			break;
		default:
			break;
		}
		
		if (isChecked) {
			checkBox_.setImageResource(R.drawable.sm_sl_checked);
		} else {
			checkBox_.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}
	
	private void getFindViewById(View mView) {
		autoChange = (LinearLayout) mView.findViewById(R.id.settings2_autoChange);
		checkbox_autoChange = (ImageView) mView.findViewById(R.id.checkBox_autoChange);
		frequency = (LinearLayout) mView.findViewById(R.id.settings2_frequency);
		// The adapter and times are both built from auto_change_frequency_entry.
		adapter = ArrayAdapter.createFromResource(mActivity,R.array.auto_change_frequency_entry, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nightMode = (LinearLayout) mView.findViewById(R.id.auto_change_night_mode);
		checkbox_nightMode = (ImageView) mView.findViewById(R.id.checkBox_nightMode);
		
		times = getResources().getStringArray(R.array.auto_change_frequency_entry);
	    minute = getResources().getStringArray(R.array.auto_change_frequency_value);
	    
	    mBackView = mView.findViewById(R.id.back_layout);
	    
	    frequenttime = (TextView) mView.findViewById(R.id.auto_change_frequency_tip);
	    //自定义
	    checkbox_autoChange_Custom = (ImageView) mView.findViewById(R.id.checkBox_autoChange_Custom);
	    settings_autoChange_Custom = (LinearLayout) mView.findViewById(R.id.settings_autoChange_Custom);
	    settings_wautoChange_Custom_from = (LinearLayout) mView.findViewById(R.id.settings_autoChange_Custom_from);
	    
	    text_autoChange_op_import = (TextView) mView.findViewById(R.id.text_autoChange_op_import);
	}
	
	
	/**
	 * 是否需要取消自动换
	 * @return true--表示取消任务， false--表示可以执行任务
	 */
	private boolean judgeCloseAutoChange() {
		// Returns true, after a toast and clearing WP_AUTO_CHANGED, when no SD card is mounted or
		// no wallpaper exists. The click handler treats true as a refusal to toggle the switch.
		if (!DeviceUtil.isSDCardMounted()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.not_found_sdcard_cannot_open_autochange), Toast.LENGTH_SHORT).show();
			checkbox_autoChange.setClickable(false);// 设置自动换壁纸不可用
			PrefUtil.putBoolean(mActivity, "WP_AUTO_CHANGED", false);
			return true;
		}
		
		if (hasWallpapers) {// 查看文件下是否有壁纸
			return false;//表示可以换壁纸
		} else if(!hasWallpapers) {
			Toast.makeText(mActivity, mActivity.getString(R.string.local_no_wallpaper_change), Toast.LENGTH_SHORT).show();
			checkbox_autoChange.setClickable(false);// 设置自动换壁纸不可用
			PrefUtil.putBoolean(mActivity, "WP_AUTO_CHANGED", false);
			return true;
		}
		return true;
	}
	
	/**
	 * 设置各控件的点击和开关监听
	 * @param root
	 */
	private void setViewListener(final View root) {
		// 自动换壁纸
		autoChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The SD card is checked again on every tap, but hasWallpapers keeps the value
				// read when the view was created.
				if(judgeCloseAutoChange()) {//如果成立
					return;
				}
				if (autoChangeIsChecked) {// 取消自动换壁纸
					setSwitchCheck(false, checkbox_autoChange);
				} else {//开启自动换壁纸
					// The first time auto change is turned on, setMiuiAutoLaunch runs, and the
					// auto_change_first flag stops it from running again.
					if (!PrefUtil.getBoolean(root.getContext(), "auto_change_first", false)) {
						SlinitSettingActivity.setMiuiAutoLaunch(root.getContext());
						PrefUtil.putBoolean(root.getContext(), "auto_change_first", true);
					}
					// Fires autoChangeListener, which stores the state and notifies the receiver.
					setSwitchCheck(true, checkbox_autoChange);
					
					// With custom import enabled, warns when fewer than two images have been
					// imported.
					if (getEnableCustomImportState(mActivity)) {
						ShowNoticeAboutCustomImportWallpaper(mActivity);
					}
					
					MobclickAgent.onEvent(getActivity(), "auto_change_switch");
				}
			}
			
		});
		
		// changeAutoChangeStatus expects the state before the change, so the argument is inverted.
		// isChecked true becomes false ("was off"), which opens auto change; the
		// setSwitchCheck(true) that follows finds the flag already true and does not call this
		// listener again.
		autoChangeListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageView buttonView, boolean isChecked) {
				// Reads the field, which setSwitchCheck has already made equal to isChecked.
				if (autoChangeIsChecked) {// 自动换壁纸已开启
					root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.VISIBLE);
				} else {// 自动换壁纸已关闭
					root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.GONE);
				}
				changeAutoChangeStatus(isChecked ? false : true);
			}
		};
		
		/*
		 * 自定义导入是否可用
		 */
		settings_autoChange_Custom.setOnClickListener(new View.OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				if (autoChangeCustomIsChecked) {// 取消开启自定义壁纸
					setSwitchCheck(false, checkbox_autoChange_Custom);
				} else {//开启自定义壁纸
					setSwitchCheck(true, checkbox_autoChange_Custom);
					
					MobclickAgent.onEvent(getActivity(), "auto_change_custom_import");
				}
						
			}
		});
		
		// Stores the new custom-import state and updates the import row through
		// changeCustomAbleStatus.
		autoChangeCustomListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageView buttonView, boolean isChecked) {
				changeCustomAbleStatus(isChecked);
			}
		};
		
		settings_wautoChange_Custom_from.setOnClickListener(new View.OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				// Opens the import screen only if DeviceUtil.hasEnoughSpace accepts 8192L;
				// otherwise shows the storage-full toast.
				if (DeviceUtil.hasEnoughSpace(8192L)) {
					WpAutoChangeHomeFragment.launch(mActivity);
				} else {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.sdcard_full), Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		
		frequency.setOnClickListener(new View.OnClickListener() {
			// Keeps the dialog most recently shown by this row so the OK handler can read the
			// selected index through getFlag. builder.show() assigns it before any button can be
			// tapped.
			CustomAlertDialog singleDialog = null;
				
			@Override
			public void onClick(View v) {
				
				// Half the display height goes to the choice list, with mPosition as the
				// preselected item.
				int height = DeviceUtil.getDisplayH(mActivity) /2;
				
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
				builder.setTitle(getString(R.string.change_wallpaper_frequency_title));
				builder.setSingleChoiceItems(times, mPosition,height);
				builder.setCancelable(true);
				builder.setPositiveButtonSelected(true);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves the chosen index, then schedules the alarm with the value at the
						// same index; for example, index 3 uses minute[3].
						mPosition = singleDialog.getFlag();
						PrefUtil.putInt(mActivity, "WP_FREQUENCY_CHANGED", mPosition);
						
						AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));
				         
						dialog.dismiss();
						// The dialog can outlive the fragment's attachment, and getResources
						// throws on a detached fragment, so the tip text is updated only while the
						// fragment is added.
						if (isAdded()) {
							frequenttime.setText(String.format(getResources().getString(R.string.change_wallpaper_frequency_tip),times[mPosition]));
						}
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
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
				if (nightModeIsChecked) {
					setSwitchCheck(false, checkbox_nightMode);
				} else {
					setSwitchCheck(true, checkbox_nightMode);
				}
			}
		});
		
		nightModeListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageView buttonView, boolean isChecked) {
				// The argument is inverted here too: isChecked true becomes checked false, which
				// stores NIGHT_MODE true. changeSetting is false because the switch has already
				// been moved.
				changeNightModeStatus(isChecked ? false : true, false);
			}
			
		};
		
	    mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
				
			}
		});
		
	}

	
	/**
	 * 开启自定义导入开关
	 * @param checked
	 */
	private void changeCustomAbleStatus(boolean checked) {
		// Turning it on stores the flag, enables the import row, warns when fewer than two images
		// exist, reschedules the alarm at the current frequency and sends an explicit broadcast to
		// AutoWallpaperReceiver. Turning it off stores the flag, greys and disables the row and
		// broadcasts without touching the alarm.
		if (checked) {
			PrefUtil.putBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", true);
			text_autoChange_op_import.setTextColor(Color.BLACK);// 如果自定义壁纸可用，自动换可用
			settings_wautoChange_Custom_from.setEnabled(true);
			
			ShowLessTwoPicture();
						
			// The alarm is cancelled before it is set again, so only one schedule at the current
			// frequency remains.
			AutoWallpaperReceiver.cancleAlarm(mActivity);
			AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));
			mActivity.sendBroadcast(new Intent(mActivity, AutoWallpaperReceiver.class));
	        
		} else {
			PrefUtil.putBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", false);
			text_autoChange_op_import.setTextColor(getResources().getColor(R.color.gray_mid));// 如果自定义壁纸不可用，自动换不可用
			settings_wautoChange_Custom_from.setEnabled(false);
			
			mActivity.sendBroadcast(new Intent(mActivity, AutoWallpaperReceiver.class));
			
		}
	}
	
	
	/**
	 * 是否开启夜间模式
	 * @param checked
	 */
	private void changeNightModeStatus(boolean checked, boolean changeSetting) {
		// checked is the state before the change: true stores NIGHT_MODE false and false stores
		// true. changeSetting true also moves the switch, which fires nightModeListener only if
		// the switch state actually differs.
		if (checked) {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			if (changeSetting) {
				setSwitchCheck(false, checkbox_nightMode);
			}
			
		} else {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", true);
			if (changeSetting) {
				setSwitchCheck(true, checkbox_nightMode);
			}
			
		}
	}
	
	
	private static void eventAutoChangeAnalysis(Context context, boolean checked) {
		MobclickAgent.onEvent(context, "SelectAutoChange");
	}
	
	private void changeAutoChangeStatus(boolean checked) {

		eventAutoChangeAnalysis(mActivity, checked);

		// needChange true makes the static path write WP_AUTO_CHANGED. Any result other than
		// CloseAutoChange turns off live-wallpaper auto change before the switch is shown on.
		if (WpAutoChangeConfigFragment.changeAutoChangeStatus(mActivity, checked, hasWallpapers, true) == AutoChangeType.CloseAutoChange) {
			setSwitchCheck(false, checkbox_autoChange);
		} else {
			closeLwAutoChange();
			setSwitchCheck(true, checkbox_autoChange);
		}
	}
	
	/**
	 * 关闭自动换动态壁纸
	 */
	private void closeLwAutoChange() {
		// Clears both the LW_AUTO_CHANGED preference and the LwPrefUtil live-wallpaper setting.
		PrefUtil.putBoolean(mActivity, "LW_AUTO_CHANGED", false);
		LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, false);
	}
	
	/**
	 * 改变自动换壁纸的状态
	 * @param ctx
	 * @param oldAutoChange
	 * @param hasWallpapers
	 * @param needChange
	 */
	public static AutoChangeType changeAutoChangeStatus(Context ctx, boolean oldAutoChange,boolean hasWallpapers, boolean needChange) {
		// Routing depends only on hasWallpapers. Without wallpapers the result is always
		// CloseAutoChange, whatever oldAutoChange is.
		if (hasWallpapers) {
			return hasWallpapersChangeStatus(ctx, oldAutoChange , needChange);
		} else {
			return noWallpapersChangeStatus(ctx, oldAutoChange, needChange);
		}
		
	}
	
	/**
	 * 没有壁纸可以换
	 * @param ctx
	 * @param oldAutoChange
	 * @param needChange//true表示界面操作，需要下次生效，反之不需要
	 */
	private static AutoChangeType noWallpapersChangeStatus(Context ctx, boolean oldAutoChange, boolean needChange) {
		// The alarm is cancelled in every case. With needChange false, the stored flag is left as
		// it was.
		AutoWallpaperReceiver.cancleAlarm(ctx);
		
		if (needChange) {
			PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", false);
		}
		
        // A toast appears only when the caller was trying to turn auto change on. It reports the
        // missing SD card, or the lack of wallpapers when the card is mounted.
        if (!oldAutoChange) {    // 想开启自动换时，提示无法开启的原因
			if (DeviceUtil.isSDCardMounted()) {
				Toast.makeText(ctx, ctx.getString(R.string.local_no_wallpaper_change), Toast.LENGTH_SHORT).show();
				
			} else {
				Toast.makeText(ctx, ctx.getString(R.string.not_found_sdcard), Toast.LENGTH_SHORT).show();
				
			} 
			
        }
        
        return AutoChangeType.CloseAutoChange;
	}
	
	
	private static AutoChangeType hasWallpapersChangeStatus(Context ctx, boolean autoChange, boolean needChange) {
		// Any existing alarm is cancelled first. Opening sets no alarm here; it only sends a
		// broadcast to AutoWallpaperReceiver.
		AutoWallpaperReceiver.cancleAlarm(ctx);
		
        // Example: autoChange true with needChange true stores false and returns CloseAutoChange,
        // while autoChange false stores true, broadcasts and returns OpenAutoChange.
        if (autoChange) {    // 如果自动换是打开的，关闭自动换壁纸
        	if (needChange) {
        		PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", false);
			}
        	return AutoChangeType.CloseAutoChange;
        } else {    // 如果自动换壁纸是未开启， 打开自动换。并开启
        	
    		if (needChange) {
    			PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", true);
			}
        	//开启自动换壁纸时候设置alarm
			ctx.sendBroadcast(new Intent(ctx, AutoWallpaperReceiver.class));
			
            return AutoChangeType.OpenAutoChange;
        }
	}

	private void sendAutoChangeStatusBroadcast() {}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume cancels the alarm and sets it again at the stored frequency, whether or not
		// auto change is on. A failure such as a non-numeric minute value is printed and ignored.
		try {
			AutoWallpaperReceiver.cancleAlarm(mActivity);
			AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/*
	 * 自定义壁纸提示
	 */
	private void ShowLessTwoPicture() {
		try {
			// Asks WpAutoChangeDbAdapter for the number of imported images. Under two shows
			// need_import_more_2image, and a failed query shows a generic retry message.
			int length = WpAutoChangeDbAdapter.getInstance().getSize(mActivity);
			if (length < 2) {
				Toast.makeText(mActivity, mActivity.getString(R.string.need_import_more_2image), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(mActivity, R.string.error_unknow_please_tryagain);
		}
	}
	
	
	/*
	 * 自定义导入提醒
	 */
	public static void ShowNoticeAboutCustomImportWallpaper(Context context) {
		try {
			// Same check as ShowLessTwoPicture, but it takes any Context and shows
			// no_custom_wallpaper instead.
			int length = WpAutoChangeDbAdapter.getInstance().getSize(context);
			if (length < 2) {
				Toast.makeText(context, context.getResources().getString(R.string.no_custom_wallpaper), Toast.LENGTH_SHORT).show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
		}
	}
	
	
	public static boolean getEnableCustomImportState(Context context) {
		// Returns false when the key has never been written.
		return PrefUtil.getBoolean(context, "AUTO_WALLPAPERS_CUSTOM", false);
	}
	
	/**
	 * Lets the ImageView switches report state changes in the way a CompoundButton listener would;
	 * setSwitchCheck is the only place that calls it.
	 */
	private interface onCheckedChangeListener {
		void onCheckedChanged(ImageView buttonView, boolean isChecked);
	}
}
