/*
 * Posts a HideKeyboardTask through runOnUiThread, so the keyboard is hidden on the activity's UI
 * thread.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity

/**
 * Hides the keyboard on the activity's UI thread once a scene switch has finished.
 */
object UiThreadHelper {
    @JvmStatic
    fun postToUiThread(activity: Activity) {
        activity.runOnUiThread(HideKeyboardTask(activity))
    }
}
