package com.calreren.sdk.ui.activity

import android.content.Intent
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Holds the activity's Facebook callback manager, so login and share results started from this
 * activity reach their callbacks.
 */
class FacebookManager(activity: JGOMainActivity, private val report: JGOReport) {
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                report.logInfo(JGOReportEventType.FACEBOOK_CONNECT, "login")
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                report.logError(JGOReportEventType.FACEBOOK_CONNECT, error.message)
            }
        })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
