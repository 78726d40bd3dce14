/*
 * Opens the system dialer for the phone number in the action's TEL parameter. execute posts the
 * work to the UI thread. There, placeCall rejects an empty number, logs the call, builds a "tel:"
 * URI and starts an ACTION_DIAL intent only when the device reports telephony. The action is
 * completed on the queue after placeCall on every path, whether dialing happened or not.
 */
package com.calreren.sdk.actiondata

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType

internal class JGOADExternalDialer(private val params: ADParameters) : ActionData(params) {
    internal enum class Parameters {
        TEL
    }

    private fun placeCall(context: ActionContext) {
        val number = this.params.getStringParam(Parameters.TEL, "")
        if (number.isNullOrEmpty()) {
            context.report.logError(JGOReportEventType.TEL, "number is invalid")
            return
        }
        val params = hashMapOf<String, String>()
        params.put(JGOReport.KEY_TEL, number)
        context.report.logInfoWithData(JGOReportEventType.TEL, "make a phone call", params)

        // A bare number such as "5551234" becomes "tel:5551234"; a value already starting with
        // "tel:" is used unchanged.
        val uriStr = if (!number.startsWith("tel:")) "tel:$number" else number
        val uri = Uri.parse(uriStr)

        if (context.appContext.application.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            try {
                val callIntent = Intent(Intent.ACTION_DIAL, uri)
                // A missing dialer app is reported rather than thrown, so the completion call in
                // execute still runs.
                context.appDelegate.startActivity(callIntent)
            } catch (e: ActivityNotFoundException) {
                reportError(e)
            }
        } else
            context.report.logError(JGOReportEventType.TEL, "telephony package is not available on this device")
    }

    override val typeName: String get() {
        return "EXTERNAL_TRIGGER>mTel:" + this.params.getStringParam(Parameters.TEL)
    }

    override fun equals(other: Any?): Boolean {
        // Equal only to another dialer action with equal parameters that also passes the
        // base-class equality check.
        return other is JGOADExternalDialer &&
                this.params == other.params &&
                super.equals(other)
    }

    override fun execute(context: ActionContext) {
        AppDelegate.instance.runOnUiThreadOrPost {
            placeCall(context)
            // This runs after placeCall even when placeCall returned early, so the queue always
            // advances.
            context.actionQueue.complete(this)
        }
    }
}
