/*
 * Delegates to MultiProcessPreferences for its default store and returns its
 * MultiProcessSharedPreferences view; the class lock serializes concurrent getPref calls.
 */
package com.ixdetro.picasso.provider;

import android.annotation.SuppressLint;
import android.content.Context;

public class MultiProcessPrefUtil {
    private static final String TAG = MultiProcessPrefUtil.class.getSimpleName();

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public synchronized static MultiProcessPreferences.MultiProcessSharedPreferences getPref(Context context) {
        return MultiProcessPreferences.getDefaultSharedPreferences(context);
    }

}
