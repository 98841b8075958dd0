/*
 * The weak reference lets a destroyed activity be collected; getContext is null before setContext,
 * after releaseActivity or once the activity is gone, and FloatPopup then builds nothing.
 */
package com.dalnotor.overseasdk.floatingball;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity the floating ball is shown on, weakly.
 */
public class Util {
    private static WeakReference<Activity> activityRef;

    public static Activity getContext() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void setContext(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void releaseActivity() {
        activityRef = null;
    }
}
