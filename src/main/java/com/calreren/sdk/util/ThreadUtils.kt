package com.calreren.sdk.util

import android.os.Build
import android.os.Looper

class ThreadUtils {
    /**
     * Looper.isCurrentThread exists only from API 23; older versions compare thread objects.
     */
    fun isMainThread(): Boolean = if (Build.VERSION.SDK_INT >= 23) {
        Looper.getMainLooper().isCurrentThread
    } else {
        Thread.currentThread() == Looper.getMainLooper().thread
    }

    /** Uncaught exceptions go on to the handler that was installed before the SDK's. */
    fun forwardCrashes(): Boolean = true
}
