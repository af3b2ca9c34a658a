/*
 * Hands a live wallpaper file path to this app's wallpaper engine through preferences, opens a
 * system screen where the user can apply it, and repeats a prompt toast while that screen is up.
 * gotoPreview resets the toast counters, sets a transparent static wallpaper after a recorded
 * engine failure, stores the path with a changed flag, then tries the direct preview intent, then
 * the generic live wallpaper chooser, then a helper intent. Each toast chain runs on a Timer whose
 * callbacks decrement a counter and post a message to the Handler, which shows the toast. The
 * singleton keeps this state between calls, and resumeToastView stops any chain still pending.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.livewallpaper.LwHelpUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.livewallpaper.LwViewUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态壁纸设置管理类
 */
public class LwSetManager {
    private static final String TAG = "SetLiveWallpaperManager";

    /**
     * Created lazily by getInstance with double-checked locking, so every caller shares the same
     * counters, timers and handler.
     */
    private static LwSetManager instance = null;

    /**
     * Remaining rounds for each toast chain, set by gotoPreview to 5 and 2. Each exec call
     * decrements before testing, so 5 gives four shows 3 seconds apart (4, 3, 2, 1), and 2 gives a
     * single show.
     */
    private int lowToastCount;
    private int highToastCount;

    /**
     * A fresh Timer is created each round and the previous one is cancelled, so only one pending
     * task per chain is kept.
     */
    private Timer lowTimer;
    private Toast lowToast;

    private Timer highTimer;
    private Toast highToast;

    /**
     * Message codes that the timer threads post to handleShowToast, picking which toast to show.
     */
    private static final int LOW_TOAST = 1;
    private static final int HIGH_TOAST = 2;

    private LwSetManager() {
    }

    public static LwSetManager getInstance() {
        if (instance == null) {
            synchronized (LwSetManager.class) {
                if (instance == null) {
                    instance = new LwSetManager();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before execLowToast, because the handler calls lowToast.show() without a null
     * check.
     */
    public void initLowToast(Context context) {
        lowToast = new Toast(context);
        lowToast.setView(LwViewUtil.createPromptView(context));
        lowToast.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT, 0, 0);
        lowToast.setDuration(Toast.LENGTH_SHORT);
    }

    /**
     * Synchronized so that timer callbacks and callers on other threads do not interleave the
     * counter update and timer swap. The timer threads never show the toast themselves; the show
     * is always posted through the handler.
     */
    private synchronized void execLowToast(){
        if (null != lowTimer) {
            lowTimer.cancel();
        }
        lowToastCount--;
        if (lowToastCount > 0) {
            handleShowToast.sendEmptyMessage(LOW_TOAST);
            lowTimer = new Timer();
            lowTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    execLowToast();
                }
            }, 3000);
        }
    }

    /**
     * The layout is inflated without a parent and no gravity is set, so the toast uses the
     * platform's default position.
     */
    public void initHighToast(Context context) {

        LogUtil.i(this, "initHighToast");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.lw_high_prompt, null);
        highToast = new Toast(context);
        highToast.setView(layout);
        highToast.setDuration(Toast.LENGTH_SHORT);
    }

    /**
     * Works exactly like execLowToast but for the high toast and its counter.
     */
    private synchronized void execHighToast(){
        if (null != highTimer) {
            highTimer.cancel();
        }

        LogUtil.i(this, "execHighToast");

        highToastCount--;
        if (highToastCount > 0) {
            handleShowToast.sendEmptyMessage(HIGH_TOAST);
            highTimer = new Timer();
            highTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    execHighToast();
                }
            }, 3000);
        }
    }

    /**
     * Cancels the visible toast and its pending timer for each chain that has both. The counters
     * are left alone; gotoPreview overwrites them right after this call.
     */
    public synchronized void resumeToastView(){
        if (null != highToast && null != highTimer) {
            highToast.cancel();
            highTimer.cancel();
        }
        if (null != lowToast && null != lowTimer) {
            lowToast.cancel();
            lowTimer.cancel();
        }
    }

    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that first built the singleton. Timer threads reach the toasts only through this
     * handler.
     */
    private Handler handleShowToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOW_TOAST:
                    lowToast.show();
                    break;
                case HIGH_TOAST:
                    highToast.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * JELLY_BEAN is required for ACTION_CHANGE_LIVE_WALLPAPER and EXTRA_LIVE_WALLPAPER_COMPONENT
     * used below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void gotoPreview(Context context, String lwpPath, boolean goSystemFlag) {
        // Counters are reset under the same lock the exec methods hold, after any earlier chain
        // has been cancelled.
        synchronized (this) {
            resumeToastView();
            lowToastCount = 5;
            highToastCount = 2;
        }
        LogUtil.i(context, "gotoPreview", "lwpPath = " + lwpPath);

        boolean isEngineException = PrefUtil.getBoolean(context, "isEngineException", false);
        if (isEngineException) {
            /**
             * 如果之前加载动态壁纸的时候引擎加载发生了异常，则先设置一张透明的静态壁纸
             */
            Bitmap conversionBmp;
            // A fully transparent 2x2 bitmap. The flag is cleared only when setWallpaper succeeds,
            // so an IOException leaves it set and this step runs again on the next call.
            conversionBmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(conversionBmp);
            canvas.drawColor(Color.argb(0, 0, 0, 0));
            try {
                context.setWallpaper(conversionBmp);
                PrefUtil.putBoolean(context, "isEngineException", false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 将lwp的存放路径传入进引擎准备;
         * 错误处理:无法直接设置时,依次尝试动态壁纸选择器和其他设置壁纸的入口
         */
        LwPrefUtil.setLwpPath(context, lwpPath);
        // Both preferences are written before any picker opens, so the engine can read the new
        // path when it starts.
        LwPrefUtil.setLwpChanged(context, true);

        // When the engine is already running and goSystemFlag is true, the method shows a done
        // toast and returns without opening any picker.
        if (LwPrefUtil.isLwpStarted(context)) {
            if(goSystemFlag) {
                ToastUtil.showToast(context, R.string.set_lwp_done);
                return;
            }
        }
        // First attempt: preview this app's LwService directly. On success the high toast is shown
        // once.
        try {
            Intent intent = new Intent();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context.getPackageName(), LwService.class.getName()));
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            context.startActivity(intent);
            initHighToast(context);
            execHighToast();
        } catch (android.content.ActivityNotFoundException ex) {
            // Second attempt: the generic live wallpaper chooser, with the low toast repeated four
            // times.
            ex.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                context.startActivity(intent);

                initLowToast(context);
                execLowToast();
            } catch (ActivityNotFoundException ex2) {
                // Last attempt: the helper intent, started for result. A null intent does nothing,
                // and a context that is not an Activity fails the cast and lands in the catch
                // below.
                try {
                    Intent intent = LwHelpUtil.chooseIntent(context);
                    if (null != intent) {
                        ((Activity) context).startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, R.string.op_failed);
                    CrashlyticsUtil.logException(e);
                }
            }
        }  catch (Exception e) {
            // Any other failure of the first attempt is only printed; no fallback is tried.
            e.printStackTrace();
        }
    }

    /**
     * 版本升级提示
     */
    private void isUpgrade(final Context context, String lwpPath) {
        //判断当前集成引擎是否存在更新
        boolean isUpdate = CtxUtil.checkEngineNeedUpdate(context, lwpPath);

        // The dialog appears only when the engine check reports an update, and both buttons
        // dismiss it.
        if (isUpdate) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.update);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.alert_option_version_update_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DeviceUtil.isSDCardMounted();
                        }
                    });
            builder.setNegativeButton(R.string.alert_option_version_update_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
