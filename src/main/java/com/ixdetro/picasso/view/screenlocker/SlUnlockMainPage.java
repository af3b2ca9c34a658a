package com.ixdetro.picasso.view.screenlocker;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.adapter.screenlocker.EnhancedListAdapter;
import com.ixdetro.picasso.model.bean.screenlocker.MessageBean;
import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.screenlocker.WeatherUtil;
import com.ixdetro.picasso.view.common.FragmentFactory;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.VerUtil;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.lovebizhi.wallpaper.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SlUnlockMainPage extends Fragment implements SlLockActivity.OnUnlockListener {
    private static final Uri CALL_CONTENT_URI = CallLog.Calls.CONTENT_URI;
    public static final String ACTION_INTENT_NOTIFICATION_ADD = "com.telrara.screenlocker.notification.ADD";
    public static final String ACTION_INTENT_NOTIFICATION_REMOVE = "com.telrara.screenlocker.notification.REMOVE";
    private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
    private static final String TAG = SlUnlockMainPage.class.getSimpleName();

    private static final int MSG_UPDATE_MISSED_CALL = 5;
    private static final int MSG_UPDATE_UNREAD_SMS = 6;
    private static final int MSG_ALARM_RING = 7;
    private static final int MSG_UPDATE_DATE_TIME = 8;
    private static final int MSG_UPDATE_BATTERY = 9;
    private static final FragmentFactory sFactory = new FragmentFactory() {
        @Override
        public Fragment createPage() {
            return new SlUnlockMainPage();
        }
    };
    private View rootView;
    private String[] PROJECT_CALL = new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE};
    private String[] PROJECT_SMS = new String[]{Telephony.Sms.Inbox.ADDRESS, Telephony.Sms.Inbox.PERSON, Telephony.Sms.Inbox.BODY};
    private LocationManagerProxy mAMapLocManager = null;
    private ContentObserver mCallObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.d(this, "mCallObserver onChange", "selfChange=" + selfChange);
            Cursor cursor = null;
            try {
                cursor = mActivity.getContentResolver().query(CALL_CONTENT_URI, PROJECT_CALL, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != cursor && cursor.moveToNext()) {
                int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                if (callType == CallLog.Calls.MISSED_TYPE) {
                    String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    long currtTime = new Date().getTime();
                    String hour = sdf.format(currtTime);

                    if (!TextUtils.isEmpty(cachedName)) {
                        cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    } else {
                        cachedName = getResources().getString(R.string.notification_un_dial);
                    }
                    LogUtil.e(this, "未接电话", "name = " + cachedName + ",number=" + number + ",time=" + hour);
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_MISSED_CALL;
                    Bundle bundle = new Bundle();
                    bundle.putString("call_name", cachedName);
                    bundle.putString("call_number", number);
                    bundle.putString("call_time", hour);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private ImageView mBatteryView;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_MISSED_CALL:
                    LogUtil.i(this, "handleMessage", "MSG_UPDATE_MISSED_CALL");
                    SlPrefs.setMissedCall(mActivity, CtxUtil.getMissedCallCount(mActivity));
                    Bundle callBundle = msg.getData();
                    mActivity.callBdl = callBundle;
                    updateMissedCall(callBundle);
                    break;
                case MSG_UPDATE_UNREAD_SMS:
                    LogUtil.i(this, "handleMessage", "MSG_UPDATE_UNREAD_SMS");
                    SlPrefs.setUnReadMsg(mActivity, CtxUtil.getUnreadSmsCount(mActivity));
                    Bundle smsBundle = msg.getData();
                    mActivity.smsBdl = smsBundle;
                    updateUnreadSms(smsBundle);
                    break;
                case MSG_ALARM_RING:
                    LogUtil.i(this, "handleMessage", "MSG_ALARM_RING");
                    SlService.stopRelocking(mActivity);
                    break;
                case MSG_UPDATE_DATE_TIME:
                    updateDateTime();
                    break;
                case MSG_UPDATE_BATTERY:
                    updateBattery(msg.getData());
                    break;
                default:
                    break;
            }
        }
    };
    private TextView mAlarmTv;
    private LinearLayout mAlarm;
    private LinearLayout mMainPage;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(context, "onReceive", "action=" + action);
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_BATTERY;
                msg.setData(intent.getExtras());
                mHandler.sendMessage(msg);
            } else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                mHandler.sendEmptyMessage(MSG_UPDATE_DATE_TIME);
            }
        }
    };
    private TextView mTime;
    private TextView mDate;
    private TextView mWeek;
    private TextView mTempStatus;
    private ImageView mTempIcon;
    private TextView mSmsTime;
    private TextView mSmsContent;
    private TextView mSmsName;
    private TextView mCallName;
    private TextView mCallNum;
    private TextView mCallTime;
    private ListView mListView;
    private ContentObserver mSmsObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.d(this, "mSmsObserver onChange", "selfChange=" + selfChange);
            Cursor cursor = null;
            try {
                cursor = mActivity.getContentResolver().query(SMS_CONTENT_URI, PROJECT_SMS, null, null, "date DESC");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != cursor && cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(Telephony.Sms.Inbox.ADDRESS));
                String person = cursor.getString(cursor.getColumnIndex(Telephony.Sms.Inbox.PERSON));
                String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.Inbox.BODY));
                LogUtil.e(this, "未读短信", "name = " + person);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                long currtTime = new Date().getTime();
                String hour = sdf.format(currtTime);

                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_UNREAD_SMS;
                Bundle bundle = new Bundle();
                bundle.putString("sms_number", number);
                bundle.putString("sms_name", person);
                bundle.putString("sms_body", body);
                bundle.putString("sms_time", hour);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private SlLockActivity mActivity;
    private LinearLayout mNotificationLayout;
    public EnhancedListAdapter mAdapter;
    public NotificationReceiver mNotificationReceiver;
    private EnhancedListAdapter.OnSlideListener mOnSlideListener;
    private NotifyHorScroll mCallScroll;
    private NotifyHorScroll mSmsScroll;
    private View mNotifyBg;
    private LinearLayout mCallLayout;
    private LinearLayout mSmsLayout;
    private OpenSystemAppListener mOpenSystemAppListener;

    public SlUnlockMainPage() {
        super();
    }

    public static FragmentFactory getFactory() {
        return sFactory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SlLockActivity) getActivity();
        registerObserver();
        mActivity.addUnlockListener(this);
        registerNotifycationReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sl_unlock_main_page, container, false);
        initView(rootView);
        initEnhancedListAdapter();
        initNormalNotifyView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mMainPage = (LinearLayout) view.findViewById(R.id.fragment_mainpage);
        Typeface fontCentry = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/CenturyGothic.TTF");
        mTime = (TextView) view.findViewById(android.support.v4.R.id.time);
        mTime.setTypeface(fontCentry);
        mDate = (TextView) view.findViewById(R.id.date);
        mDate.setTypeface(fontCentry);
        mWeek = (TextView) view.findViewById(R.id.week);
        mBatteryView = (ImageView) view.findViewById(R.id.batIcon);
        mTempIcon = (ImageView) view.findViewById(R.id.tempIcon);
        mTempStatus = (TextView) view.findViewById(R.id.tempStatus);
        mAlarm = (LinearLayout) view.findViewById(R.id.alarmLayout);
        mAlarmTv = (TextView) view.findViewById(R.id.alarmText);
        mNotifyBg = view.findViewById(R.id.notify_bg);
        // the shortcuts picked in SlShortcutActivity: a tap unlocks and opens the app
        for (final AppItem app : AppItem.readJson(mActivity)) {
            if (TextUtils.isEmpty(app.getPkgName())) {
                continue;
            }
            View shortcut = LayoutInflater.from(mActivity).inflate(R.layout.sl_unlock_tool_panel_item, mMainPage, false);
            ((TextView) shortcut.findViewById(R.id.toolText)).setText(app.getName());
            try {
                ((ImageView) shortcut.findViewById(R.id.toolImg)).setImageDrawable(mActivity.getPackageManager().getActivityIcon(new ComponentName(app.getPkgName(), app.getActivityName())));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.requestUnlock(new Intent(Intent.ACTION_MAIN).setClassName(app.getPkgName(), app.getActivityName()));
                }
            });
            mMainPage.addView(shortcut);
        }
    }

    private void initNormalNotifyView(View view) {
        mNotificationLayout = (LinearLayout) view
                .findViewById(R.id.sl_notificationLayout);
        mListView = (ListView) view.findViewById(R.id.list);

        LayoutInflater mInflater = mActivity.getLayoutInflater();
        View notify_call = mInflater.inflate(R.layout.sl_unlock_notify_call, null);
        View notify_sms = mInflater.inflate(R.layout.sl_unlock_notify_sms, null);

        mCallScroll = (NotifyHorScroll) notify_call.findViewById(R.id.call_scroll);
        mCallLayout = (LinearLayout) notify_call.findViewById(R.id.call_item);
        mCallName = (TextView) notify_call.findViewById(R.id.call_name);
        mCallNum = (TextView) notify_call.findViewById(R.id.call_number);
        mCallTime = (TextView) notify_call.findViewById(R.id.call_time);

        mSmsScroll = (NotifyHorScroll) notify_sms.findViewById(R.id.sms_scroll);
        mSmsLayout = (LinearLayout) notify_sms.findViewById(R.id.sms_item);
        mSmsName = (TextView) notify_sms.findViewById(R.id.sms_name);
        mSmsContent = (TextView) notify_sms.findViewById(R.id.sms_content);
        mSmsTime = (TextView) notify_sms.findViewById(R.id.sms_time);

        mListView.addHeaderView(notify_call);
        mListView.addHeaderView(notify_sms);

        mCallScroll.setVisibility(View.GONE);
        mSmsScroll.setVisibility(View.GONE);

        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = DeviceUtil.getDisplayW(mActivity) - (int) (40.0f * mActivity.getResources().getDisplayMetrics().density + 0.5f);
        ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        mCallLayout.setLayoutParams(lp);
        mSmsLayout.setLayoutParams(lp);

        mCallScroll.setOnSlideListener(new NotifyHorScroll.onSlideListener() {
            @Override
            public void onSlidLeft(NotifyHorScroll notifyHorScroll) {
                SlPrefs.setMissedCall(mActivity, 0);
                mCallScroll.setVisibility(View.GONE);
                checkCallSlideGone();
            }

            @Override
            public void onSlidRight(NotifyHorScroll notifyHorScroll) {
                SlPrefs.setMissedCall(mActivity, 0);
                mCallScroll.setVisibility(View.GONE);
                if (null != mOpenSystemAppListener) {
                    mOpenSystemAppListener.openCall();
                }
                checkCallSlideGone();
            }
        });

        mSmsScroll.setOnSlideListener(new NotifyHorScroll.onSlideListener() {

            @Override
            public void onSlidLeft(NotifyHorScroll notifyHorScroll) {
                SlPrefs.setUnReadMsg(mActivity, 0);
                mSmsScroll.setVisibility(View.GONE);
                checkSmsSlideGone();
            }

            @Override
            public void onSlidRight(NotifyHorScroll notifyHorScroll) {
                SlPrefs.setUnReadMsg(mActivity, 0);
                mSmsScroll.setVisibility(View.GONE);
                if (null != mOpenSystemAppListener) {
                    mOpenSystemAppListener.openSms();
                }
                checkSmsSlideGone();
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }

        });
    }

    public void setMainPageBgAlpha(int alpha) {
        if (mNotifyBg != null) {
            mNotifyBg.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    private void setMainPageBg() {
        setMainPageBgAlpha(76);
        LogUtil.i(this, "testSlMainAlpha", "setMainPageBg");
        if (null != onViewBgChangeListener) {
            onViewBgChangeListener.onChangeBg(0.3f);
        }
        if (null != onViewBgChangeUnlockViewListener) onViewBgChangeUnlockViewListener.onChangeBg(0.3f);
    }

    private void clearMainPageBg() {
        setMainPageBgAlpha(0);
        LogUtil.i(this, "testSlMainAlpha", "clearMainPageBg");
        if (null != onViewBgChangeListener) onViewBgChangeListener.onChangeBg(0.0f);
        if (null != onViewBgChangeUnlockViewListener) onViewBgChangeUnlockViewListener.onChangeBg(0.0f);
    }

    private void checkCallSlideGone() {
        if (null != mSmsScroll && mSmsScroll.getVisibility() == View.GONE && null != mAdapter && mAdapter.getCount() == 0) {
            clearMainPageBg();
        }
    }

    private void checkCallSlideVisible() {
        setMainPageBg();
    }

    private void checkSmsSlideGone() {
        if (null != mCallScroll && mCallScroll.getVisibility() == View.GONE && null != mAdapter && mAdapter.getCount() == 0) {
            clearMainPageBg();
        }
    }

    private void checkSmsSlideVisible() {
        setMainPageBg();
    }

    private void checkEnhancedListEmpty() {
        if (null != mCallScroll && mCallScroll.getVisibility() == View.GONE && null != mSmsScroll && mSmsScroll.getVisibility() == View.GONE) {
            clearMainPageBg();
        }
    }

    private void checkEnhancedListHasContent() {
        setMainPageBg();
    }

    private void initEnhancedListAdapter() {
        mAdapter = new EnhancedListAdapter(mActivity);
        mAdapter.setOnSlideListener(mOnSlideListener);
        mAdapter.setOnCountChangeListener(new EnhancedListAdapter.OnCountChangeListener() {
            @Override
            public void onCountChange(boolean isZero) {
                if (isZero) {
                    checkEnhancedListEmpty();
                } else {
                    checkEnhancedListHasContent();
                }
            }
        });
    }

    @Override
    public void onResume() {
        LogUtil.d(this, "onResume", "SlUnlockMainPage");
        super.onResume();

        registerReceiver();
        updateDateTime();
        updateAlarm();
        updateUnreadSms(null);
        updateMissedCall(null);
        mActivity.mEnterCall = false;
        mActivity.mEnterSms = false;
        isUnlocked = false;

        showWeather(false, System.currentTimeMillis());

        mMainPage.setVisibility(View.VISIBLE);
        mNotificationLayout.setVisibility(View.VISIBLE);
        if (null != mAdapter) mAdapter.notifyDataSetChanged();
    }

    private void showWeather(boolean toUnLock, long currentTimeMillis) {
        String status = SlPrefs.getWeatherStatus(mActivity);
        String temp = SlPrefs.getWeatherTemp(mActivity);
        if ((NetUtil.isNetworkAvailable(mActivity) && currentTimeMillis - SlPrefs.getLocationLastTime(mActivity) > 10800000)) {
            SlPrefs.setLocationLastTime(mActivity, currentTimeMillis);
            init(toUnLock);
        } else {
            if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(temp) && !toUnLock) {
                updateWeathers(temp, status);
            }
        }
    }

    private void updateWeathers(String temp, String status) {
        LogUtil.e(this, "updateWeathers", "temp=" + temp + ",status=" + status);
        if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(temp)) {
            mTempStatus.setText(temp + "°");
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
            long currtTime = new Date().getTime();
            String hour = sdf.format(currtTime);
            boolean isNight = false;
            int h = Integer.parseInt(hour);
            if (h >= 6 && h < 18) {
                isNight = false;
            } else {
                isNight = true;
            }
            mTempIcon.setImageDrawable(getResources().getDrawable(WeatherUtil.getWeatherTypeResId(status, isNight)));
        }
    }

    private void init(final boolean toUnLock) {
        mAMapLocManager = LocationManagerProxy.getInstance(mActivity);
        mAMapLocManager.setGpsEnable(false);
        mAMapLocManager.requestWeatherUpdates(
                1, new AMapLocalWeatherListener() {
                    @Override
                    public void onWeatherForecaseSearched(AMapLocalWeatherForecast arg0) {
                    }

                    @Override
                    public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
                        if (aMapLocalWeatherLive != null && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
                            String Temperature = aMapLocalWeatherLive.getTemperature();
                            String weather = aMapLocalWeatherLive.getWeather();
                            LogUtil.i(TAG, "weather = " + weather + " Temperature = " + Temperature);
                            if (!toUnLock) {
                                updateWeathers(Temperature, weather);
                            }
                            SlPrefs.setWeatherTemp(mActivity, Temperature);
                            SlPrefs.setWeatherStatus(mActivity, weather);
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        unregisterReceiver();

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        mActivity.removeUnlockListener(this);
        unregisterNotifycationReceiver();
    }

    private void registerNotifycationReceiver() {
        if (VerUtil.sdkSupport(18)) {
            if (mNotificationReceiver == null) {
                mNotificationReceiver = new NotificationReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_INTENT_NOTIFICATION_ADD);
            intentFilter.addAction(ACTION_INTENT_NOTIFICATION_REMOVE);
            mActivity.registerReceiver(mNotificationReceiver, intentFilter);
        }
    }

    private void unregisterNotifycationReceiver() {
        if (VerUtil.sdkSupport(18)) {
            if (mNotificationReceiver != null) {
                mActivity.unregisterReceiver(mNotificationReceiver);
                mNotificationReceiver = null;
            }
        }
    }

    private void registerObserver() {
        if (null != mActivity) {
            ContentResolver res = mActivity.getContentResolver();
            if (null != res) {
                try {
                    res.registerContentObserver(CALL_CONTENT_URI, true, mCallObserver);
                    res.registerContentObserver(SMS_CONTENT_URI, true, mSmsObserver);
                } catch (Exception e) {
                    CrashlyticsUtil.logException(e);
                }
            }
        }
    }

    private void unregisterObserver() {
        if (null != mActivity) {
            ContentResolver res = mActivity.getContentResolver();
            if (null != res) {
                try {
                    res.unregisterContentObserver(mCallObserver);
                    res.unregisterContentObserver(mSmsObserver);
                } catch (Exception e) {
                    CrashlyticsUtil.logException(e);
                }
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mReceiver);
    }

    public void updateDateTime() {
        Date date = new Date();
        Locale locale = Locale.getDefault();
        LogUtil.d(this, "updateDateTime", "date=" + date);
        mTime.setText(String.format(locale, "%tR", date));
        mTime.postInvalidate();
        mDate.setText(String.format(locale, "%tD ", date, date).substring(0, 5));
        mDate.postInvalidate();
        mWeek.setText(String.format(locale, "%tA", date, date));
        mWeek.postInvalidate();
    }

    public void updateBattery(Bundle data) {
        try {
            if (isAdded() && data != null) {
                int level = data.getInt("level", 0);
                int scale = data.getInt("scale", 100);
                int status = data.getInt("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                LogUtil.d(this, "updateBattery", "level=" + level + ", scale=" + scale);
                int percent = level * 100 / scale;
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
                try {
                    TypedArray typedArray = getResources().obtainTypedArray(
                            isCharging ? R.array.battery_charging_images : R.array.battery_normal_images);
                    mBatteryView.setImageResource(typedArray.getResourceId(Math.min(4, percent / 20), 0));
                    typedArray.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void updateMissedCall(Bundle bundle) {
        LogUtil.e(this, "mainpage updateMissedCall");
        if (null != mSmsScroll) {
            mCallScroll.reset();
            if (mActivity.mEnterCall) {
                SlPrefs.setMissedCall(mActivity, 0);
            }
            int callsNum = SlPrefs.getMissedCall(mActivity);
            mActivity.callNum = callsNum;

            if (callsNum > 0 && null != bundle) {
                mCallScroll.setVisibility(callsNum > 0 ? View.VISIBLE : View.GONE);
                checkCallSlideVisible();

                if (callsNum <= 1) {
                    mCallName.setText(bundle.getString("call_name"));
                    mCallNum.setText(bundle.getString("call_number"));
                } else {
                    mCallName.setText(getResources().getString(R.string.notification_un_dial));
                    mCallNum.setText(String.format(getResources().getString(R.string.notification_un_dial_count), callsNum));
                }

                mCallTime.setText(bundle.getString("call_time"));
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateUnreadSms(Bundle bundle) {
        LogUtil.e(this, "mainpage updateUnreadSms");
        if (null != mSmsScroll) {
            mSmsScroll.reset();
            if (mActivity.mEnterSms) {
                SlPrefs.setUnReadMsg(mActivity, 0);
            }
            int smsNum = SlPrefs.getUnReadMsg(mActivity);
            mActivity.smsNum = smsNum;

            if (smsNum > 0 && null != bundle) {
                mSmsScroll.setVisibility(smsNum > 0 ? View.VISIBLE : View.GONE);
                checkSmsSlideVisible();

                String smsName = bundle.getString("sms_name");
                String smsNumber = bundle.getString("sms_number");
                String smsBody = bundle.getString("sms_body");
                String smsTime = bundle.getString("sms_time");

                if (smsNum > 1) {
                    mSmsName.setText(getResources().getString(R.string.notification_un_sms));
                    mSmsContent.setText(String.format(getResources().getString(R.string.notification_un_sms_count), smsNum));
                } else {
                    if (SlPrefs.isSmsReviewEnabled(getActivity())) {
                        if (TextUtils.isEmpty(smsName)) {
                            mSmsName.setText(smsNumber);
                        } else {
                            mSmsName.setText(smsName);
                        }

                        mSmsContent.setText(smsBody);
                    } else {
                        mSmsName.setText(getResources().getText(R.string.notification_default_sms_title));
                        mSmsContent.setText(getResources().getText(R.string.notification_default_sms_content));
                    }
                }

                mSmsTime.setText(smsTime);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateAlarm() {
        String nextAlarm = getNextAlarm();
        LogUtil.i(this, "updateAlarm", "result = " + nextAlarm);
        if (TextUtils.isEmpty(nextAlarm)) {
            mAlarm.setVisibility(View.GONE);
        } else {
            mAlarm.setVisibility(View.VISIBLE);
            mAlarmTv.setText(nextAlarm);
        }
    }

    private String getNextAlarm() {
        try {
            DateFormatSymbols symbols = new DateFormatSymbols();
            Map<String, Integer> weekdayMap = new HashMap<String, Integer>();
            String[] weekdays = symbols.getShortWeekdays();
            //  Calendar.SUNDAY is static constant and equal to 1
            weekdayMap.put(weekdays[1], 7);
            weekdayMap.put(weekdays[2], 1);
            weekdayMap.put(weekdays[3], 2);
            weekdayMap.put(weekdays[4], 3);
            weekdayMap.put(weekdays[5], 4);
            weekdayMap.put(weekdays[6], 5);
            weekdayMap.put(weekdays[7], 6);

            String nextAlarm = Settings.System.getString(mActivity.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
            LogUtil.i(this, "getNextAlarm", "nextAlarm = " + nextAlarm);
            if (TextUtils.isEmpty(nextAlarm)) {
                return null;
            } else {
                try {
                    String nextAlarmDay;
                    String nextAlarmTime;
                    if (VerUtil.sdkVer() >= 20) {
                        nextAlarmDay = nextAlarm.substring(0, 2);
                        nextAlarmTime = nextAlarm.substring(2, nextAlarm.length());
                    } else {
                        nextAlarmDay = nextAlarm.split(" ")[0];
                        nextAlarmTime = nextAlarm.split(" ")[1];
                    }
                    if (TextUtils.isEmpty(nextAlarmDay)) {
                        return "";
                    }
                    if (TextUtils.isEmpty(nextAlarmTime)) {
                        return "";
                    }
                    LogUtil.i(TAG, "nextAlarmDay = " + nextAlarmDay);
                    int diff = weekdayMap.get(nextAlarmDay)
                            - weekdayMap.get(new SimpleDateFormat("EE", Locale.getDefault()).format(new Date()));

                    if (diff < 0) {
                        diff += 7;
                    }
                    String result = null;
                    switch (diff) {
                        case 0:
                            result = nextAlarmTime + getString(R.string.alarm_today);
                            break;
                        case 1:
                            result = nextAlarmTime + getString(R.string.alarm_tomorrow);
                            break;
                        case 2:
                            result = nextAlarmTime + getString(R.string.alarm_acquired);
                            break;
                        default:
                            break;
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Bitmap getBitmapFromMsgBundle(Bundle bundle, String pkgName) {
        try {
            Bitmap iconBitmap = (Bitmap) bundle.getParcelable("android.largeIcon");
            if (iconBitmap != null) {
                return iconBitmap;
            }
            iconBitmap = (Bitmap) bundle.getParcelable("android.icon");
            if (iconBitmap == null) {
                return ((BitmapDrawable) mActivity.getPackageManager().getApplicationIcon(pkgName)).getBitmap();
            }
            return iconBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 返回默认icon
        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
    }

    @Override
    public void onGrabbed() {
    }

    @Override
    public void onReleased() {
    }

    @Override
    public boolean onUnlock() {
        isUnlocked = true;
        return true;
    }

    public void darkenMainItems(boolean darken) {
        final float alpha = (darken) ? 0.2f : 1;
        mDate.setAlpha(alpha);
        mTime.setAlpha(alpha);
        mWeek.setAlpha(alpha);
        mBatteryView.setAlpha(alpha);

        mTempStatus.setAlpha(alpha);
        mTempIcon.setAlpha(alpha);

        mAlarm.setAlpha(alpha);
        mAlarmTv.setAlpha(alpha);
    }

    public static boolean isUnlocked = false;

    public View getRootView() {
        return rootView;
    }

    public void setOnSlideListener(EnhancedListAdapter.OnSlideListener l) {
        mOnSlideListener = l;
    }

    public void setOpenSystemAppListener(OpenSystemAppListener l) {
        mOpenSystemAppListener = l;
    }

    public interface OpenSystemAppListener {
        void openCall();

        void openSms();
    }

    public static onViewBgChangeListener onViewBgChangeListener;
    public static onViewBgChangeListener onViewBgChangeUnlockViewListener;

    public interface onViewBgChangeListener {
        void onChangeBg(float alpha);
    }

    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mAdapter && null != intent) {
                String action = intent.getAction();
                if (isUnlocked) {
                    if (action.equals(ACTION_INTENT_NOTIFICATION_REMOVE)) {
                        String packageName = intent.getStringExtra("packageName");
                        List<String> list = ((IxdetroApplication) mActivity.getApplication()).getMyAppPkgs();
                        if (null != list) {
                            if (!list.isEmpty()) {
                                if (list.contains(packageName)) {
                                    List<MessageBean> msgBeans = mAdapter.getAllMsg();
                                    if (msgBeans != null) {
                                        for (int i = 0; i < msgBeans.size(); i++) {
                                            MessageBean messageBean = msgBeans.get(i);
                                            String pkgName = messageBean.getPackageName();
                                            if (pkgName.equals(packageName)) {
                                                mAdapter.removeItem(messageBean);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (action.equals(ACTION_INTENT_NOTIFICATION_ADD)) {
                        Bundle bundle = intent.getExtras();
                        String pkgName = intent.getStringExtra("packageName");
                        Bitmap icon = getBitmapFromMsgBundle(bundle, pkgName);
                        String title = bundle.getString(Notification.EXTRA_TITLE);
                        String content = bundle.getString(Notification.EXTRA_TEXT);
                        List<String> list = ((IxdetroApplication) mActivity.getApplication()).getMyAppPkgs();
                        if (null != list) {
                            if (!list.isEmpty()) {
                                if (list.contains(pkgName)) {
                                    final MessageBean mb = new MessageBean();
                                    mb.setIcon(icon);
                                    mb.setTitle(title);
                                    mb.setText(content);
                                    mb.setPackageName(pkgName);
                                    if (!TextUtils.isEmpty(title)) {
                                        List<MessageBean> msgMetas = mAdapter.getAllMsg();
                                        if (msgMetas != null) {
                                            List<String> list2 = new ArrayList<String>();
                                            if (!msgMetas.isEmpty()) {
                                                for (int i = 0; i < msgMetas.size(); i++) {
                                                    list2.add(msgMetas.get(i).getPackageName());
                                                }
                                            }
                                            int size = msgMetas.size();
                                            if (size == 0) {
                                                mAdapter.add(mb);
                                            } else {
                                                int index = list2.indexOf(pkgName);
                                                if (index != -1) {
                                                    MessageBean msg = msgMetas.get(index);
                                                    msg.setIcon(icon);
                                                    msg.setTitle(title);
                                                    msg.setText(content);
                                                    mAdapter.notifyDataSetChanged();
                                                } else {
                                                    mAdapter.add(mb);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
