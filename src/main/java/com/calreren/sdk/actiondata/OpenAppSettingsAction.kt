/*
 * Opens the system app-details settings screen for this app's package, then completes the action
 * right after starting the activity, without waiting for the user.
 */
package com.calreren.sdk.actiondata

import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal class OpenAppSettingsAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", context.appContext.packageName, null)
        context.appDelegate.startActivity(intent)
        context.actionQueue.complete(this)
    }

    override fun equals(other: Any?): Boolean {
        return (other is OpenAppSettingsAction) && super.equals(other)
    }
}
