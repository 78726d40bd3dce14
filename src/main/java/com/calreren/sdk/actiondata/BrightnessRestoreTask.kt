/*
 * A Runnable that sets the given layout params to full brightness and reassigns them to the window
 * so the change applies; an exception is reported, not rethrown.
 */
package com.calreren.sdk.actiondata

import android.view.Window
import android.view.WindowManager
import com.calreren.sdk.infra.reportError

internal class BrightnessRestoreTask(private val params: WindowManager.LayoutParams, private val window: Window) : Runnable {
    override fun run() {
        try {
            params.screenBrightness = 1.0f
            window.attributes = params
        } catch (e: Exception) {
            reportError(e)
        }
    }
}
