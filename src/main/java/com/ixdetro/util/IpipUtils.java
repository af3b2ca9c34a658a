/*
 * A process-wide singleton schedules a delayed task on the main thread of the given context. The
 * task holds the context only weakly, so the pending callback does not keep it reachable. When the
 * task runs, it reads the context back inside a try/catch that prints any exception.
 */
package com.ixdetro.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class IpipUtils {

    /**
     * The nested holder class is initialised on its first access, which makes the instance lazy
     * and thread-safe.
     */
    private static class Holder {
        private static IpipUtils instance = new IpipUtils();
    }

    public static IpipUtils getInstance() {
        return Holder.instance;
    }

    /**
     * A null context schedules nothing, since there is no looper to post to.
     */
    public void start(@Nullable Context context, long delaylMillis) {
        if (context != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new IpipRunnable(context), delaylMillis);
        }
    }

    private static class IpipRunnable implements Runnable {
        private WeakReference<Context> contextRef;

        IpipRunnable(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // The context is held weakly and may already be gone here
            try {
                getValidContext(contextRef);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    private static Context getValidContext(WeakReference<Context> contextRef) {
        // This returns null both for a null reference and for a context that has already been
        // collected.
        return contextRef == null ? null : contextRef.get();
    }
}
