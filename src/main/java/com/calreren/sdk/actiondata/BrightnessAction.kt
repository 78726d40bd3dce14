/*
 * Saves the window's brightness when it is below full and posts a UI-thread task that raises it to
 * full; the action completes at once, without waiting for that task.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.prefs.SettingsStore

class BrightnessAction(params: ADParameters) : ActionData(params) {
    override fun equals(other: Any?) = other is BrightnessAction && super.equals(other)

    override fun execute(context: ActionContext) {
        // The !! throws when no activity is attached.
        val activity = context.appDelegate.activity!!
        val window = activity.window
        val attrs = window.attributes
        if (attrs.screenBrightness < 1.0) {
            SettingsStore.getInstance().setDensity(attrs.screenBrightness)
            context.appDelegate.runOnUiThread(BrightnessRestoreTask(attrs, window))
        }
        context.actionQueue.complete(this)
    }
}
