/*
 * Runs an OpenGL live wallpaper whose content is loaded from a folder holding an adklwp.lwp file,
 * and floats a draggable button panel over the home screen. The engine's Director renders the
 * scene, and LwEngine forwards touches to it and pauses or resumes it. On each surface change
 * LwEngine calls updateLwp, which queues runLwp on the GL thread to load the folder path stored in
 * LwPrefUtil. A Handler on the main thread runs self-rescheduling loops: a one-second check that
 * shows the overlay only while a home activity is on top, and a timer that steps through
 * getFolderList for automatic changes. Scripts in the wallpaper call methods here by name through
 * setupSelectors, and engines share one Director, counted by the static sRefCount.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.Native;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.MyToast;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;
import com.wiyun.engine.events.EventDispatcher;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.GLWallpaperService;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.utils.SelectorManager;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is also the touch listener for the overlay logo, which is how dragging the logo
 * works. onTouch returns false, so the logo's click listener still receives the gesture.
 */
public class LwService extends GLWallpaperService implements View.OnTouchListener {
    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    private static final int HANDLE_CHECK_ACTIVITY = 200;
    private static final int HANDLER_CHANGE_BUTTON_STATE = 201;
    private static final int HANDLER_AUTO_CHANGE_WALLPAPER = 202;
    private static final int HANDLER_IMGHEARTBEAT= 203;
    private static final int HANDLER_SWITCH_LWP=204;
    private static final int HANDLER_SHARE_LWP=205;
    private static final int HANDLER_SCREENSHOT_SUCC=206;
    private static final int HANDLER_FULLSCREEN = 207;
    /**
     * Heartbeat period: 5 × 60 × 1000 = 300,000 ms, or five minutes between HANDLER_IMGHEARTBEAT
     * runs.
     */
    private final int HEART_DUR = 5*60*1000;
    /**
     * Guards onSurfaceCreated so that changeBaseSize runs at most once per service instance, even
     * when several engines create surfaces.
     */
    private boolean initSurface=false;
    private Director director;
    private EventDispatcher eventDispatcher;
    /**
     * Holds the result of Native.loadLibraries from the static block. onCreate reads it and stops
     * the service before anything touches the engine if loading failed.
     */
    private static boolean FLAG_LIBLOAD = false;

    static {
        FLAG_LIBLOAD = Native.loadLibraries();
    }

    private GestureDetector gestureDetector;
    private long autoChangeWallpaperTime;
    private int currIndex = 0;
    private int mAutoChangePosition;
    private LwDbAdapter myWallpaperDb;
    private String[] minute;
    private long changeWallpaperTime;
    /**
     * Static count of live LwEngine instances, shared across service instances. Zero means the
     * next engine must set up the Director; when the count drops to one or below, the engine that
     * is being destroyed tears it down.
     */
    private static int sRefCount=0;
    private MyToast mToast;
    /**
     * float window logic
     */
    private View floatView = null;
    private static WindowManager windowManager;
    private ActivityManager activityManager;
    /**
     * Static, so one LayoutParams object carries the overlay's position across service instances.
     * createFloatView only allocates it when null and then overwrites every field it uses.
     */
    private static WindowManager.LayoutParams params;
    private ImageButton logoImg, goHomeImg, audioSwitchOn, audioSwitchOff;
    private TextView newest,newest2;
    private LinearLayout spreadLayout;
    private FrameLayout normalLayout;
    private LinearLayout oneKeyChangedLayout;
    private ImageView oneKeyChangedImg;
    /**
     * touchX/touchY are the finger offset inside the logo at ACTION_DOWN, and screenX/screenY are
     * the current raw point with the status bar removed. updateViewPosition combines them so the
     * logo does not jump under the finger while dragging.
     */
    private float touchX, touchY;
    private float screenX, screenY;
    /**
     * Raw press and release points. FloatWindowOnClickListener compares them to tell a tap from a
     * drag.
     */
    private float downX, downY;
    private float upX, upY;
    private CountDownTimer floatLeftCDT,floatRightCDT;
    private LayoutInflater inflater;
    /**
     * True only while floatView is attached to the WindowManager. Every addView and removeView in
     * this class checks or sets it, so the view is never added twice or removed while detached.
     */
    private boolean isAdded;
    /**
     * Created in a field initializer without a Looper, so it binds to the thread that builds the
     * service. All view changes and the periodic loops therefore run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CHECK_ACTIVITY:
                    // Polled once a second. The overlay is attached only while a home activity is
                    // on top and the engine has made the overlay visible; otherwise it is
                    // detached. Marking the wallpaper as started is tied to the first successful
                    // attach.
                    if (isHome() && floatWindowVisible) {
                        if (!isAdded) {
                            LwPrefUtil.setLwpStarted(LwService.this, true);
                            try {
                                windowManager.addView(floatView, params);
                                isAdded = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (isAdded) {
                            windowManager.removeView(floatView);
                            isAdded = false;
                        }
                    }
                    // Reschedules itself on every pass, so the loop keeps running until onDestroy
                    // removes the pending message.
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                    break;
                case HANDLER_AUTO_CHANGE_WALLPAPER:
                    boolean isAutoChangeWallpaper =LwPrefUtil.getAutoChangeLiveWallpaper(LwService.this);
                    if (isHome() && isAutoChangeWallpaper) {
                        if (director != null) {
                            List<String> folderList = getFolderList();
                            if(folderList.size() ==0){
                                // With no folders on disk, the loop still reschedules before
                                // returning, so the change can happen later once folders appear.
                                handler.sendEmptyMessageDelayed(HANDLER_AUTO_CHANGE_WALLPAPER,autoChangeWallpaperTime);
                                return;
                            }
                            // indexOf returns -1 when the saved path is not in the list, so the
                            // rotation starts at index 0. Example with three folders: current
                            // index 2 gives 3, which wraps to 0.
                            int nextIndex = folderList.indexOf(LwPrefUtil.getLwpPath(LwService.this))+1;
                            if (nextIndex>= folderList.size()) {
                                nextIndex = 0;
                            }
                            setWallpaperPath(folderList.get(nextIndex));
                        }
                    }
                    // The next change is always scheduled one full interval after this pass,
                    // whether or not this pass changed anything.
                    handler.sendEmptyMessageDelayed(HANDLER_AUTO_CHANGE_WALLPAPER,autoChangeWallpaperTime);
                    break;
                case HANDLER_IMGHEARTBEAT:
                    String filename=FileUtil.getFileNameWithoutSuffix(LwPrefUtil.getLwpPath(LwService.this));
                    // Reschedules every HEART_DUR ms; onDestroy clears it.
                    handler.sendEmptyMessageDelayed(HANDLER_IMGHEARTBEAT,HEART_DUR);
                    break;
                case HANDLER_CHANGE_BUTTON_STATE:
                    // Re-enables the one-key change button one second after a tap. The TimerTask
                    // posts here because the Timer thread must not touch views.
                    oneKeyChangedLayout.setEnabled(true);
                    break;
                case HANDLER_SWITCH_LWP:
                    Bundle data = msg.getData();
                    String runlwp = data.getString("name");
                    // The actual switch: oneKeyChange has already saved the new path, so updateLwp
                    // only needs to reload it on the GL thread.
                    updateLwp();
                    break;
                case HANDLER_SHARE_LWP:
                    // Sharing takes two steps: this asks the Director for a screenshot, and
                    // onDirectorScreenCaptured later posts HANDLER_SCREENSHOT_SUCC to send the
                    // saved file.
                    doScreenShot();
                    break;
                case HANDLER_FULLSCREEN:
                    doFullScreen();
                    break;
                case HANDLER_SCREENSHOT_SUCC:
                    doShareLwp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds names that scripts in the wallpaper use to methods of this service. The names must
     * match those scripts, and the method strings must match the method names and signatures
     * below, such as "vibrate(int)" for vibrate.
     */
    public void setupSelectors() {
        SelectorManager sm = SelectorManager.getInstance();
        sm.setSelector("home", new TargetSelector(this, "goPicassoHome"));
        sm.setSelector("change", new TargetSelector(this, "oneKeyChange"));
        sm.setSelector("share", new TargetSelector(this, "shareLwp"));
        sm.setSelector("version", new TargetSelector(this, "getVersion", 1));
        sm.setSelector("vibrate", new TargetSelector(this, "vibrate(int)"));
        sm.setSelector("fullscreen", new TargetSelector(this, "fullscreen"));
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(this,"onStartCommand");
        startForeground(0, new Notification());
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        LogUtil.i(this,"onCreate");
        super.onCreate();
        // Without the native libraries no engine can run, so the service shows a notice and stops
        // before touching the database, the overlay or the handler.
        if (!FLAG_LIBLOAD) {
            ToastUtil.showToast(this, R.string.not_support_engine);
            stopSelf();
            return;
        }
        // Crash-reporting start-up is wrapped for both Exception and Error, so a failure there
        // never prevents the wallpaper from starting.
        try {
            CrashlyticsUtil.startCrashlytic(this);
        } catch (Exception e) {
            e.printStackTrace();
        }catch(Error err){
            err.printStackTrace();
        }
        PrefUtil.putLong(this,"LAST_SETTING_WALLPAPER_TIME",System.currentTimeMillis());
        // Marks the stored folder as changed, so the first runLwp loads it instead of taking the
        // auto-change branch.
        LwPrefUtil.setLwpChanged(this, true);
        myWallpaperDb = LwDbAdapter.getInstance();
        // createFloatView attaches the panel right away. It is then hidden with GONE, and the
        // HANDLE_CHECK_ACTIVITY loop later decides whether it stays attached.
        createFloatView();
        floatView.setVisibility(View.GONE);
        // The interval must be set before the auto-change loop starts, because the loop
        // reschedules with this value.
        autoChangeWallpaperTime = getAutoChangeTime();
        // Removing pending copies first keeps exactly one message of each kind queued, so the
        // loops never run twice in parallel.
        handler.removeMessages(HANDLER_AUTO_CHANGE_WALLPAPER);
        handler.sendEmptyMessage(HANDLER_AUTO_CHANGE_WALLPAPER);
        handler.removeMessages(HANDLER_IMGHEARTBEAT);
        handler.sendEmptyMessage(HANDLER_IMGHEARTBEAT);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(this,"onDestroy");
        super.onDestroy();
        String currPath=LwPrefUtil.getLwpPath(this);
        String lwName=wallpaperMap.get(currPath);
        if(lwName==null) {
            String preheart = PrefUtil.getString(this, FileUtil.getFileNameWithoutSuffix(currPath), "");
        }

        // Clears every self-rescheduling loop so the handler stops posting after the service is
        // gone.
        handler.removeMessages(HANDLE_CHECK_ACTIVITY);
        handler.removeMessages(HANDLER_AUTO_CHANGE_WALLPAPER);
        handler.removeMessages(HANDLER_IMGHEARTBEAT);
        // Detaches the overlay only if it is attached, because removeView fails for a view the
        // WindowManager does not hold.
        if (isAdded) {
            windowManager.removeView(floatView);
            isAdded = false;
        }
        stopForeground(true);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        LogUtil.i(this,"onCreateEngine");
        // Keeps a reference to the latest engine; each call replaces it.
        engine=new LwEngine();
        return engine;
    }

    /**
     * Shows the newest-item count on both badges, one for the collapsed logo and one for the
     * expanded panel. A count of zero or less hides both badges.
     */
    private void setNewest() {
        int count = LwPrefUtil.getNewestCount(this);
        LogUtil.i("setNewest", "count = " + count);
        if (count > 0) {
            newest.setVisibility(View.VISIBLE);
            newest.setText("" + count);
            newest2.setVisibility(View.VISIBLE);
            newest2.setText("" + count);
        } else {
            newest.setVisibility(View.GONE);
            newest2.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the main app screen in a new task, or brings its existing task forward. The "start"
     * extra tells that screen the launch came from the floating panel.
     */
    public void goPicassoHome() {
        LogUtil.i(this,"goPicassoHome");
        Intent picassoIntent = new Intent(Intent.ACTION_MAIN);
        picassoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        picassoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        picassoIntent.setComponent(new ComponentName(
                                "com.shishizhuomian.zhuomain.com", "com.ixdetro.picasso.view.MainActivity"));
        picassoIntent.putExtra("start", "STfloat");
        this.startActivity(picassoIntent);
    }
    
    /**
     * Returns full paths of wallpaper folders that exist on disk, newest database row first,
     * because both cursors are walked from last row to first. With auto-change on it uses the
     * auto-change rows when that table exists and has rows; otherwise, or with auto-change off, it
     * uses every row through beforeDB. Database errors are logged and give a shorter or empty
     * list, not an exception.
     */
    private List<String> getFolderList(){
        List<String> folderList = new ArrayList<String>();
        File folder = new File(Const.Dir.LOCAL_LW);
        // Creates the base folder so the exists checks below run against a real directory even on
        // first use.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (LwPrefUtil.getAutoChangeLiveWallpaper(getApplicationContext())) {
            try {
                Cursor autocursor = myWallpaperDb.getAutoChangeAll(this);
                boolean flag = DbHelper.tabIsExist(
                        DbHelper.getInstance(getApplicationContext()).getWritableDatabase(),
                        LwDbAdapter.TABLE_NAME);
                if (flag && autocursor != null && autocursor.getCount()>0) {
                    LogUtil.i(this, "syncLocalData", "autocursor.getCount() = "
                            + autocursor.getCount());
                    String cid = null;
                    // moveToLast then moveToPrevious visits rows in reverse. Example: rows A, B, C
                    // give the order C, B, A, skipping any whose folder is missing.
                    if (autocursor.moveToLast()) {
                        cid = autocursor.getString(autocursor
                                .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
                        if (new File(Const.Dir.LOCAL_LW + File.separator + cid).exists()) {
                            folderList.add(Const.Dir.LOCAL_LW + File.separator + cid);
                        }
                    }
                    while (autocursor.moveToPrevious()) {
                        cid = autocursor.getString(autocursor
                                .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
                        if (new File(Const.Dir.LOCAL_LW + File.separator + cid).exists()) {
                            folderList.add(Const.Dir.LOCAL_LW + File.separator + cid);
                        }
                    }
                } else {
                    beforeDB(folderList);
                }
                CtxUtil.closeDBCursor(autocursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            beforeDB(folderList);
        }
        return folderList;
    }
    
    /**
     * Fills folderList from all stored wallpapers, newest row first, keeping only folders present
     * on disk. A failed query leaves the list unchanged, and the cursor is always closed in
     * finally.
     */
    private void beforeDB(List<String> folderList) {
        Cursor cursor = null;
        try {
            cursor = myWallpaperDb.findAll(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != cursor) {
            try {
                LogUtil.i(this, "syncLocalData", "cursor.getCount() = "
                        + cursor.getCount());
                String cid = null;
                if (cursor.moveToLast()) {
                    cid = cursor.getString(cursor
                            .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
                    if (new File(Const.Dir.LOCAL_LW + File.separator + cid).exists()) {
                        folderList.add(Const.Dir.LOCAL_LW + File.separator + cid);
                    }
                }
                while (cursor.moveToPrevious()) {
                    cid = cursor.getString(cursor
                            .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
                    if (new File(Const.Dir.LOCAL_LW + File.separator + cid).exists()) {
                        folderList.add(Const.Dir.LOCAL_LW + File.separator + cid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CtxUtil.closeDBCursor(cursor);
            }
        }
    }
    private HashMap<String,String> wallpaperMap=new HashMap<String,String>();
    /**
     * Ignores paths whose folder no longer exists, so the saved path always points at a folder
     * that existed when it was chosen.
     */
    private void setWallpaperPath(String path) {
            if (new File(path).exists()) {
                LwPrefUtil.setLwpPath(LwService.this, path);
                updateLwp();
            }
    }
    
    /**
     * Reads the chosen frequency position (default 3) into the string array of minute values and
     * converts it to milliseconds. Example: an entry of "30" gives 30 × 60 × 1000 = 1,800,000 ms.
     * Decimal entries work because the value is parsed as a double.
     */
    private long getAutoChangeTime() {
        minute = getResources().getStringArray(R.array.auto_change_frequency_value);
        mAutoChangePosition = PrefUtil.getInt(this, "LW_FREQUENCY_CHANGED", 3);
        return (long) (Double.parseDouble(minute[mAutoChangePosition]) * 60 * 1000);
    }
    
    /**
     * runLwp compares the time since this moment with the auto-change interval to decide whether a
     * change is overdue.
     */
    private void saveLastChangeWallpaperTime() {
        changeWallpaperTime = System.currentTimeMillis();
    }
    
    /**
     * Switches to the next folder in getFolderList order and wraps at the end. With exactly one
     * folder it shows a short notice and opens the app instead; with none it does nothing. The new
     * path is saved right away, and the reload is posted to the handler as HANDLER_SWITCH_LWP.
     */
    public void oneKeyChange() {
        List<String> folderList = getFolderList();
        int count = folderList.size();
        LogUtil.d("--oneKeyChange", "" + count);
        if (count == 1) {
            showToast("没有更多的壁纸可以更换", Toast.LENGTH_SHORT);
            goPicassoHome();
        } else if(count ==0){
            return;
        }else {
            // A path not in the list gives -1, so the increment selects index 0. Example with four
            // folders: current index 3 becomes 4 and wraps to 0.
            currIndex=folderList.indexOf(LwPrefUtil.getLwpPath(this));
            currIndex++;
            if (currIndex >= count) {
                currIndex = 0;
            }
            String path=folderList.get(currIndex);
            LwPrefUtil.setLwpPath(this,path);
            String lwId =FileUtil.getFileNameWithoutSuffix(path);
            String runlwp = "";
            LogUtil.i("lwId:", "" + lwId);
            Cursor cursor = null;
            try {
                cursor = myWallpaperDb
                        .findLiveWallpaper(this, lwId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads the name from the first matching row only; when the query failed, runlwp stays
            // the empty string.
            if (cursor != null){
                cursor.moveToFirst();
                runlwp = cursor.getString(cursor
                        .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_NAME));
                cursor.close();
            }
            Message msg = Message.obtain();
            msg.what = HANDLER_SWITCH_LWP;
            Bundle data = new Bundle();
            data.putString("name", runlwp);
            msg.setData(data);
            handler.sendMessage(msg);
        
        }
    }
    
    /**
     * Flips the stored mute flag and applies the new value to the engine's audio. The stored flag
     * is what onVisibilityChanged restores later.
     */
    public void switchMute() {
        boolean isMuted=PrefUtil.getBoolean(this, "IsMuted", false);
        PrefUtil.putBoolean(this, "IsMuted", !isMuted);
        AudioManager.setMute(!isMuted);
    }
    
    /**
     * Called by name from the wallpaper scripts. It only posts a message, so the screenshot
     * request runs on the handler's thread.
     */
    public void shareLwp() {
        LogUtil.d(this, "shareLwp");
        Message msg = Message.obtain();
        msg.what = HANDLER_SHARE_LWP;
        handler.sendMessage(msg);
    }

    public int getVersion() {
        int version = CtxUtil.getVersionCode(getApplicationContext());
        LogUtil.d(this, "getVersion", "version=" + version);
        return version;
    }

    /**
     * Vibrates for the given number of milliseconds. Scripts reach it through the "vibrate(int)"
     * selector.
     */
    public void vibrate(int milliseconds) {
        LogUtil.d(this, "vibrate", "milliseconds=" + milliseconds);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(milliseconds);
    }

    /**
     * Like shareLwp, this posts to the handler so the activity starts from the handler's thread.
     */
    public void fullscreen() {
        LogUtil.d(this, "fullscreen");
        Message msg = Message.obtain();
        msg.what = HANDLER_FULLSCREEN;
        handler.sendMessage(msg);
    }

    /**
     * Opens the full-screen preview for the current folder path. CLEAR_TOP reuses an existing
     * preview in the task instead of stacking another.
     */
    public void doFullScreen() {
        Intent intent = new Intent();
        intent.setAction("fullScreenPreview");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName("com.shishizhuomian.zhuomain.com", "com.ixdetro.picasso.view.livewallpaper.LwPreviewActivity"));
        intent.putExtra("folderPath",LwPrefUtil.getLwpPath(this));
        this.startActivity(intent);
    }

    /**
     * The Director writes the image to the given path and reports back through
     * onDirectorScreenCaptured. Without a Director nothing is captured and no share happens.
     */
    private void doScreenShot() {
        if (director != null) {
            director.makeScreenshot(Const.SHARE.SCREEN_SHOT_PATH);
        }
    }

    private void doShareLwp() {
        // The screenshot that onDirectorScreenCaptured wrote goes out through the system chooser,
        // as ShareToOther.share sends the app's other images.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // This file name and folder must match the file that onDirectorScreenCaptured writes;
        // changing one without the other shares a missing or stale image.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Const.Dir.APP, "share.jpg")));
        Intent chooser = Intent.createChooser(intent, getString(R.string.share_dialog_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }
    
    /**
     * A new MyToast is created for every message.
     */
    private void showToast(String message, int time) {
        LogUtil.i("showToast", message);
        mToast = new MyToast(1000);
        mToast.toast(this, message, time);
    }

    /**
     * Builds the overlay panel in its collapsed state and attaches it as a top-level window. The
     * logo gets the drag listener, the other buttons get the pressed-state listener, and every
     * button gets the tap handler. Mute icons start from the stored flag.
     */
    @SuppressWarnings("deprecation")
    private void createFloatView() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(R.layout.lw_floatwindow, null);
        spreadLayout = (LinearLayout) floatView.findViewById(R.id.spreadLayout);
        normalLayout = (FrameLayout) floatView.findViewById(R.id.normalLayout);
        spreadLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        logoImg = (ImageButton) floatView.findViewById(R.id.logoImg);
        goHomeImg = (ImageButton) floatView.findViewById(R.id.goHome);
        oneKeyChangedLayout = (LinearLayout) floatView.findViewById(R.id.oneKeyChangedLayout);
        oneKeyChangedImg = (ImageView) floatView.findViewById(R.id.oneKeyChangedImg);
        audioSwitchOn = (ImageButton) floatView.findViewById(R.id.audioSwitchOn);
        audioSwitchOff = (ImageButton) floatView.findViewById(R.id.audioSwitchOff);
        boolean isMuted=PrefUtil.getBoolean(this, "IsMuted", false);
        if (isMuted) {
            audioSwitchOn.setVisibility(View.GONE);
            audioSwitchOff.setVisibility(View.VISIBLE);
        } else {
            audioSwitchOn.setVisibility(View.VISIBLE);
            audioSwitchOff.setVisibility(View.GONE);
        }
        newest = (TextView) floatView.findViewById(R.id.newest);
        newest2 = (TextView) floatView.findViewById(R.id.newest2);
        logoImg.setOnTouchListener(this);
        goHomeImg.setOnTouchListener(new MyTouchListener());
        oneKeyChangedLayout.setOnTouchListener(new MyTouchListener());
        audioSwitchOn.setOnTouchListener(new MyTouchListener());
        audioSwitchOff.setOnTouchListener(new MyTouchListener());
        logoImg.setOnClickListener(new FloatWindowOnClickListener());
        goHomeImg.setOnClickListener(new FloatWindowOnClickListener());
        oneKeyChangedLayout.setOnClickListener(new FloatWindowOnClickListener());
        audioSwitchOn.setOnClickListener(new FloatWindowOnClickListener());
        audioSwitchOff.setOnClickListener(new FloatWindowOnClickListener());
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // params is static and survives service restarts. A fresh object is made only on first
        // use, and the values below reset it.
        if(params==null){
            params = new WindowManager.LayoutParams();
        }
        // TYPE_PHONE makes the panel an overlay above other apps. NOT_FOCUSABLE with
        // NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // Initial position is the left edge, one third down. Example: a 1920 px tall screen puts
        // the panel at y = 640.
        int screenHeight = metric.heightPixels;
        params.x = 0;
        params.y = screenHeight / 3;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An addView failure is logged and isAdded stays false, so the HANDLE_CHECK_ACTIVITY loop
        // tries again later.
        try {
            windowManager.addView(floatView, params);
            isAdded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Collects the class names of all activities that answer the HOME intent and checks whether
     * the top activity of the most recent task is one of them. Any failure, including an empty
     * task list, returns false.
     */
    public boolean isHome() {
        try {
            List<String> homeList = new ArrayList<String>();
            PackageManager packageManager = getPackageManager();
            Intent ii = new Intent(Intent.ACTION_MAIN);
            ii.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(ii, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : resolveInfo) {
                homeList.add(ri.activityInfo.name);
            }
            if (null == activityManager) {
                activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            }
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            return homeList.contains(taskInfo.get(0).topActivity.getClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw Y is measured from the top of the screen, while the window is placed below the
        // status bar. Subtracting the visible frame's top puts screenY in the window's coordinate
        // space.
        Rect frame = new Rect();
        floatView.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        screenX = event.getRawX();
        screenY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            // On release the panel snaps to the nearer edge. Example on a 1080 px wide screen: a
            // release at x = 400 is below 540 and sticks left, while 700 sticks right.
            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                upY = event.getRawY();
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                int halfWidth = dm.widthPixels / 2;
                if (upX < halfWidth) {
                    updateViewToLeft();
                } else {
                    updateViewToRight();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the logo's OnClickListener still runs,
        // and it uses downX and upX to ignore drags.
        return false;
    }

    /**
     * Shows the pressed drawable for the touched button on ACTION_DOWN. On ACTION_UP it resets all
     * three buttons at once, whichever was touched.
     */
    class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.oneKeyChangedLayout:
                            oneKeyChangedImg.setBackgroundResource(R.drawable.lw_change_pressed);
                            break;
                        case R.id.audioSwitchOn:
                            audioSwitchOn.setBackgroundResource(R.drawable.lw_voice_pressed);
                            break;
                        case R.id.audioSwitchOff:
                            audioSwitchOff.setBackgroundResource(R.drawable.mute_pressed);
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    oneKeyChangedImg.setBackgroundResource(R.drawable.lw_change_normal);
                    audioSwitchOn.setBackgroundResource(R.drawable.lw_voice_normal);
                    audioSwitchOff.setBackgroundResource(R.drawable.mute_normal);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    class FloatWindowOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap counts only if the finger moved at most 20 px on both axes. Example: down at x
            // 100 and up at 115 is a tap, while up at 130 is a drag and is ignored. The values
            // come from onTouch, which only the logo uses.
            if (Math.abs(downX - upX) <= 20 && Math.abs(downY - upY) <= 20) {
                switch (v.getId()) {
                    case R.id.goHome:
                        LogUtil.i("FloatWindowOnClickListener", "click goHome !!");
                        goPicassoHome();
                        break;
                    case R.id.logoImg:
                        DisplayMetrics dm = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(dm);
                        // The panel expands away from the edge it is stuck to: a press on the
                        // right half opens to the right, otherwise to the left.
                        if (downX >= dm.widthPixels / 2) {
                            spreadRight();
                        } else {
                            spreadLeft();
                        }
                        break;
                    case R.id.oneKeyChangedLayout:
                        LogUtil.i("FloatWindowOnClickListener", "click oneKeyChanged !!");
                        // Restarts the running collapse timer so the expanded panel stays open
                        // three seconds after this tap.
                        refreshCdt();
                        oneKeyChange();
                        // Disables the button for one second to block repeated taps. The Timer
                        // thread posts HANDLER_CHANGE_BUTTON_STATE so the main thread re-enables
                        // it, then cancels itself.
                        oneKeyChangedLayout.setEnabled(false);
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = HANDLER_CHANGE_BUTTON_STATE;
                                handler.sendMessage(msg);
                                timer.cancel();
                            }
                        }, 1000);
                        break;
                    case R.id.audioSwitchOn:
                        refreshCdt();
                        // The stored flag and the engine's mute state are set together so
                        // onVisibilityChanged restores the same state later.
                        PrefUtil.putBoolean(LwService.this, "IsMuted", true);
                        AudioManager.setMute(true);
                        audioSwitchOn.setVisibility(View.GONE);
                        audioSwitchOff.setVisibility(View.VISIBLE);
                        break;
                    case R.id.audioSwitchOff:
                        refreshCdt();
                        PrefUtil.putBoolean(LwService.this, "IsMuted", false);
                        AudioManager.setMute(false);
                        audioSwitchOn.setVisibility(View.VISIBLE);
                        audioSwitchOff.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Places the window's top-left corner so the finger keeps its original offset inside the logo,
     * moved back by the same 10 × density px used as padding in updateViewToLeft and
     * updateViewToRight. Example at density 2.0: raw 500 with touch 30 gives 500 - 30 - 20 = 450.
     */
    private void updateViewPosition() {
        float density = getDensity();
        int densityInt = (int) (density * 10);

        params.x = (int) (screenX - touchX - densityInt);
        params.y = (int) (screenY - touchY - densityInt);
        windowManager.updateViewLayout(floatView, params);
    }

    /**
     * Make float window stick right
     */
    private void updateViewToRight() {
        normalLayout.setBackgroundResource(R.drawable.float_logo_bg_right);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Padding of 10 density-independent px. Example: density 3.0 gives 30 px on every side.
        int dis = (int) (10 * dm.density);
        normalLayout.setPadding(dis, dis, dis, dis);
        // Setting x to the full screen width pushes the panel to the right edge.
        params.x = dm.widthPixels;
        windowManager.updateViewLayout(floatView, params);
    }

    /**
     * Make float window stick left
     */
    private void updateViewToLeft() {
        normalLayout.setBackgroundResource(R.drawable.float_logo_bg_left);
        float density = getDensity();
        int dis = (int) (10 * density);
        normalLayout.setPadding(dis, dis, dis, dis);
        params.x = 0;
        windowManager.updateViewLayout(floatView, params);
    }

    /**
     * Restarts only timers that are still set. Each timer is set to null when its panel collapses,
     * so this keeps an open panel open and leaves a closed one alone.
     */
    private void refreshCdt() {
        if (floatLeftCDT != null) {
            floatLeftCDT.cancel();
            floatLeftCDT.start();
        }
        if (floatRightCDT != null) {
            floatRightCDT.cancel();
            floatRightCDT.start();
        }
    }

    /**
     * Expands the panel with a slide-in animation, then collapses it after three seconds. Both
     * CountDownTimer arguments are 3000, so onTick has no work and onFinish fires once after three
     * seconds.
     */
    private void spreadLeft() {
        LogUtil.i("spreadLeft", "spreadLeft");
        startLeftOutAnim();
        floatLeftCDT = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startLeftInAnim();
            }
        };
        floatLeftCDT.start();

    }

    /**
     * Right-side expansion has no animation: the layouts swap at once and swap back when the
     * three-second timer ends. floatRightCDT is cleared there so refreshCdt no longer restarts it.
     */
    private void spreadRight() {
        LogUtil.i("spreadRight", "spreadRight");
        spreadLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        floatRightCDT = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                spreadLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                floatRightCDT = null;
            }
        };
        floatRightCDT.start();

    }

    private void startLeftOutAnim() {
        // Slides the expanded panel in from 120 density-independent px left of its place over 300
        // ms. Example: density 3.0 starts it at -360 px. It is made visible first so the animation
        // has something to draw.
        float leftMoveDis = -getDensity() * 120;
        TranslateAnimation taLeft = new TranslateAnimation(leftMoveDis, 0, 0, 0);
        taLeft.setDuration(300);
        spreadLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        taLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        spreadLayout.startAnimation(taLeft);
    }

    /**
     * Reverses startLeftOutAnim, sliding the panel 120 density-independent px left. The layouts
     * swap back and floatLeftCDT is cleared only when the animation ends.
     */
    private void startLeftInAnim() {
        float leftMoveDis = -getDensity() * 120;
        TranslateAnimation taLeft = new TranslateAnimation(0, leftMoveDis, 0, 0);
        taLeft.setDuration(300);
        taLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                spreadLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                floatLeftCDT = null;
            }
        });
        spreadLayout.startAnimation(taLeft);
    }

    /**
     * Wallpaper engine that forwards rendering and input to the shared Director and reports its
     * visibility to the service.
     */
    class LwEngine extends GLEngine implements Director.IDirectorLifecycleListener {

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            LogUtil.i(this, "onVisibilityChanged", "visible = " + visible + " LwService");
            // Gates onTouchEvent, so touches reach the scene only while the wallpaper is shown.
            mEngineVisible=visible;
            if (visible) {
                // Each time the wallpaper appears, the stored mute flag is reapplied and the panel
                // icons are synced. This undoes the forced mute from the hidden branch below.
                boolean mute = PrefUtil.getBoolean(LwService.this, "IsMuted", false);
                AudioManager.setMute(mute);
                AudioManager.resumeBackgroundMusic();
                if (mute) {
                    audioSwitchOn.setVisibility(View.GONE);
                    audioSwitchOff.setVisibility(View.VISIBLE);
                }else {
                    audioSwitchOn.setVisibility(View.VISIBLE);
                    audioSwitchOff.setVisibility(View.GONE);
                }
                if(!DeviceUtil.isSDCardMounted()) {
                    showToast("动态壁纸正在等待SD卡加载...", Toast.LENGTH_LONG);
                }
                if (director != null) {
                    // The floating scene and the overlay poll both depend on this flag, which is
                    // only set when a Director exists.
                    floatWindowVisible=true;
                    director.setShowFloatingScene(floatWindowVisible);
                }
                // Restarts the one-second overlay check with a single pending message.
                handler.removeMessages(HANDLE_CHECK_ACTIVITY);
                handler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
                if(isHome()){
                    AnalysisUtil.sendHeartVisit(LwService.this, AnalysisVisit.HeartType.LiveWallpaper,"lw_key_heart_day");
                }
                // Rereads the frequency setting on each show. The auto-change loop restarts only
                // when the interval differs from the last one used; mLastAutoWallpaperTime starts
                // at 0, so the first show with a nonzero interval restarts it.
                autoChangeWallpaperTime = getAutoChangeTime();
                if (autoChangeWallpaperTime != mLastAutoWallpaperTime) {
                    mLastAutoWallpaperTime = autoChangeWallpaperTime;
                    handler.removeMessages(HANDLER_AUTO_CHANGE_WALLPAPER);
                    handler.sendEmptyMessage(HANDLER_AUTO_CHANGE_WALLPAPER);
                }
            } else {
                // While hidden, music is paused and audio is muted without changing the stored
                // flag.
                AudioManager.pauseBackgroundMusic();
                AudioManager.setMute(true);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            LogUtil.i(this, "onCreate LwService this = " + System.identityHashCode(this));
            // The first engine creates and wires the Director, the gesture detector and the
            // selectors. Later engines block on this thread, polling every 100 ms until isRunning
            // shows that runLwp has finished once, and then share the same renderer.
            if(sRefCount==0) {
                director = Director.getInstance();
                director.attachContext(LwService.this);
                director.addLifecycleListener(this);
                setRenderer(director);
                eventDispatcher = EventDispatcher.getInstance();
                gestureDetector = new GestureDetector(LwService.this, eventDispatcher);
                gestureDetector.setIsLongpressEnabled(true);
                setupSelectors();
            }else{
                while (!isRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setRenderer(director);
            }
            setTouchEventsEnabled(true);
            // Counted after setup, so a second engine that arrives during the first one's setup
            // still sees zero.
            sRefCount++;
        }

        @Override
        public void onDestroy() {
            LogUtil.i(this, "onDestroy", "sRefCount=" + sRefCount + " LwService");
            // Only the last engine ends the native wallpaper and the Director, and it resets
            // isRunning so a future engine waits for a fresh load. Earlier engines only decrement
            // the count.
            if(sRefCount<=1) {
                LwPrefUtil.setLwpStarted(LwService.this, false);
                Native.endLwp();
                if (director != null) {
                    director.end();
                }
                sRefCount = 0;
                isRunning = false;
            }else{
                sRefCount--;
            }
            super.onDestroy();
        }

        @Override
        public void onResume() {
            LogUtil.i(this, "onResume LwService");
            if (director != null) {
                // Director resume and pause are queued on the GL thread before the base class
                // handles its own resume or pause.
                director.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        director.resume();
                    }
                });
            }
            super.onResume();
        }
        
        @Override
        public void onPause() {
            LogUtil.i(this, "onPause LwService");
            if (director != null) {
                director.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        director.pause();
                    }
                });
            }
            super.onPause();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if(mEngineVisible) {
                gestureDetector.onTouchEvent(event);
                // Passes a private copy to the dispatcher and recycles it after dispatch, leaving
                // the system's event untouched.
                MotionEvent evt = MotionEvent.obtain(event);
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e(this, "onTouchEvent", "ACTION_DOWN LwService");
                        eventDispatcher.touchesBegan(evt);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtil.e(this, "onTouchEvent", "ACTION_MOVE LwService");
                        eventDispatcher.touchesMoved(evt);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.e(this, "onTouchEvent", "ACTION_UP LwService");
                        eventDispatcher.touchesEnded(evt);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        LogUtil.e(this, "onTouchEvent", "ACTION_OUTSIDE LwService");
                        eventDispatcher.touchesCancelled(evt);
                        break;
                    default:
                        // Secondary-pointer actions carry the pointer index in their high bits, so
                        // they fail the plain cases above. Example: a second finger down gives
                        // 0x0105, and masking yields 5, ACTION_POINTER_DOWN.
                        switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_POINTER_DOWN:
                                eventDispatcher.touchesPointerBegan(evt);
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                eventDispatcher.touchesPointerEnded(evt);
                                break;
                            default:
                                break;
                        }
                }
                evt.recycle();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            LogUtil.i(this, "onOffsetsChanged", "xOffset = " + xOffset + ", xOffsetStep = " + xOffsetStep + " LwService");
        }

        @Override
        public void onSurfaceCreated() {
            LogUtil.i(this, "onSurfaceCreated LwService");
            // Sets the 480 × 800 base size once per service, on the first surface that has a
            // Director.
            if (director != null&&!initSurface) {
                director.changeBaseSize(480, 800);
                initSurface=true;
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            LogUtil.i(this, "onSurfaceChanged", "(" + width + "," + height + ") LwService");
            // Every size change requests a reload; runLwp itself decides whether anything must be
            // loaded.
            updateLwp();
        }

        @Override
        public void onSurfaceDestroyed() {
            LogUtil.i(this, "onSurfaceDestroyed LwService this = " + System.identityHashCode(this));
        }

        @Override
        public void onDirectorPaused() {
            LogUtil.i(this, "onDirectorPaused LwService");
        }

        @Override
        public void onDirectorResumed() {
            LogUtil.i(this, "onDirectorResumed LwService");
        }

        @Override
        public void onDirectorEnded() {
            LogUtil.i(this, "onDirectorEnded LwService");
        }

        @Override
        public void onDirectorScreenCaptured(String pathname) {
            LogUtil.i(this, "onDirectorScreenCaptured LwService path = " + pathname);
            // Scales the capture so it covers 480 × 800, centre-crops it to exactly that size, and
            // saves it as share.jpg. Example: 540 × 960 gives scale max(0.889, 0.833) = 0.889,
            // about 480 × 853, cropped from y = 26. Intermediate bitmaps are recycled only when
            // the helper returned a new object.
            Bitmap bmp = ImgUtil.loadBitmapFromFile(pathname, 2);
            if (null != bmp) {
                float scale = Math.max(480 / (float)bmp.getWidth(),
                        800 / (float)bmp.getHeight());
                Bitmap scaled = ImgUtil.getScaledBitmap(bmp, scale, scale, false);
                if (scaled != bmp) {
                    bmp.recycle();
                }
                if (null != scaled) {
                    Bitmap cropped = ImgUtil.getCroppedBitmap(scaled,
                            (int)((scaled.getWidth() - 480) / (float)2),
                            (int)((scaled.getHeight() - 800) / (float)2),
                            480, 800,false);
                    if (cropped != scaled) {
                        scaled.recycle();
                    }
                    if (null != cropped) {
                        float w = cropped.getWidth();
                        float h = cropped.getHeight();
                        File shareFile = new File(Const.Dir.APP, "share.jpg");
                        // The old file is deleted before saving so the share never picks up a
                        // previous capture.
                        if (shareFile.exists()) {
                            shareFile.delete();
                        }
                        ImgUtil.saveBitmap(cropped, shareFile, Bitmap.CompressFormat.JPEG, 60);
                        cropped.recycle();
                        Message msg=Message.obtain();
                        msg.what=HANDLER_SCREENSHOT_SUCC;
                        msg.obj=shareFile.getAbsolutePath();
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * true 时恢复 GLSurfaceView 的 Render 渲染
         * false 时暂停 GLSurfaceView 的 Render 渲染
         */
        public void changeOpenGlRunning(boolean isPauseRender) {
            if (isPauseRender) {
                resumeGl();
            } else {
                pauseGl();
            }
        }

        /**
         * Calls GLEngine's onResume directly, bypassing this class's override, so the Director is
         * not resumed with it.
         */
        public void resumeGl() {
            super.onResume();
        }

        /**
         * Calls GLEngine's onPause directly, so the Director's pause is skipped.
         */
        public void pauseGl() {
            super.onPause();
        }
    }
    /**
     * The interval in effect when onVisibilityChanged last restarted the auto-change loop.
     */
    private long mLastAutoWallpaperTime = 0;
    /**
     * Queues runLwp on the GL thread because native loading must run there. isRunning turns true
     * after the first load and releases any engine waiting in onCreate. Without a Director nothing
     * is queued.
     */
    private void updateLwp(){
        LogUtil.i(this, "updateLwp run on gl thread director = "+director);
        if (director!=null) {
            director.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    runLwp();
                    isRunning=true;
                }
            });
        }
    }
    /**
     * Volatile because the GL thread writes it while onCreate reads it in a polling loop on
     * another thread.
     */
    private volatile boolean isRunning;
    private void runLwp() {
        LogUtil.i(this,"runLwp start LwService");
        while (!DeviceUtil.isSDCardMounted()) {}
        // When the changed flag is set, the stored folder's adklwp.lwp is loaded with the scene
        // from getScene. Success clears the changed and force flags and records the load time. An
        // empty path or a missing file falls back to the built-in default wallpaper.
        if (LwPrefUtil.isLwpChanged(this)) {
            boolean success=false;
            String lwpDir = LwPrefUtil.getLwpPath(this);
            LogUtil.d(this, "runLwp", "lwpDir=" + lwpDir);
            if (lwpDir.length() > 0) {
                String strLwp = lwpDir + "/adklwp.lwp";
                LogUtil.d(this, "runLwp", "lwpPath=" + strLwp);
                File file=new File(strLwp);
                if(file.exists()){
                    Native.runLwp(file.getAbsolutePath(), getScene(lwpDir), false);
                    LwPrefUtil.setLwpChanged(this, false);
                    LwPrefUtil.setLiveWallpaperFocre(this, false);
                    success = true;
                    saveLastChangeWallpaperTime();
                    LogUtil.i(this,"runLwp", strLwp+"load successfully!");
                }else{
                    LogUtil.w(this,"runLwp", strLwp+"not exists!");
                }
            }
            if(!success) {
                Native.runDefaultLwp();
            }
        }else {
            // When nothing is pending, this checks whether an auto-change is overdue. Example:
            // with a 30-minute interval and the last load 40 minutes ago, the auto-change message
            // is sent at once, replacing the one already queued.
            if (LwPrefUtil.getAutoChangeLiveWallpaper(LwService.this)
                    && (System.currentTimeMillis() - changeWallpaperTime) > autoChangeWallpaperTime) {
                handler.removeMessages(HANDLER_AUTO_CHANGE_WALLPAPER);
                handler.sendEmptyMessage(HANDLER_AUTO_CHANGE_WALLPAPER);
            }
        }
    }

    private LwEngine engine;
    private boolean floatWindowVisible;

    /**
     * Reads the user_scene key from user.data in the folder. A missing file, invalid JSON, or an
     * absent or empty value all give "main".
     */
    private String getScene(String lwpDir) {
        String scene=null;
        File file_data = new File(lwpDir, "user.data");
        if(file_data.exists()) {
            try {
                JSONObject userdata = new JSONObject(FileUtil.readFile(file_data, "UTF-8", false));
                scene=userdata.optString("user_scene");
                LogUtil.i(this,"getScene", "scene = "+scene+" LwService ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(scene)) {
            scene="main";
        }
        return scene;
    }
    /**
     * Written by onVisibilityChanged and read by onTouchEvent.
     */
    boolean mEngineVisible = false;
}
