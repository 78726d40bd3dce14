/*
 * Creates a Facebook callback manager for this activity. Its onActivityResult must be forwarded
 * from the activity's own result callback, or login and share callbacks never fire.
 */
package com.calreren.sdk.ui.activity

import android.content.Intent
import com.calreren.sdk.report.JGOReport
import com.facebook.CallbackManager

/**
 * Holds the activity's Facebook callback manager, so login and share results started from this
 * activity reach their callbacks.
 */
class FacebookManager(activity: JGOMainActivity, report: JGOReport) {
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
