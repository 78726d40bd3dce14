/*
 * Opens an SMS app for the number in parameter 0, with parameter 1 as optional message text.
 * execute posts an SmsDispatchTask to the UI thread and does not complete the action. The
 * companion dispatch runs the private sendSms. A blank number is reported as an error and nothing
 * opens; otherwise the send is logged before the intent starts.
 */
package com.calreren.sdk.actiondata

import android.content.ActivityNotFoundException
import android.content.Intent
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.QueryParser

@Suppress("unused")
internal class SmsAction(private val params: ADParameters) : ActionData(params) {
    companion object {
        fun dispatch(action: SmsAction, context: ActionContext) {
            action.sendSms(context);
        }
    }

    val number: String? get() = params.getStringAt(0)
    val body: String? get() = params.getStringAt(1)

    private fun sendSms(context: ActionContext) {
        val n = number
        // Null, empty or whitespace-only numbers stop here, before any logging or intent.
        if (n.isNullOrBlank()) {
            context.report.logError(JGOReportEventType.SMS, "number is invalid")
            return
        }

        val bundle = HashMap<String, String>()
        bundle[JGOReport.KEY_SMS] = n
        context.report.logInfoWithData(JGOReportEventType.SMS, "send an SMS", bundle)

        val uri = QueryParser.smsUri(n)
        val b = body
        try {
            val smsIntent = Intent(Intent.ACTION_SENDTO, uri).also { smsIntent ->
                if (!b.isNullOrEmpty()) {
                    smsIntent.putExtra("sms_body", b)
                }
            }
            context.appDelegate.startActivity(smsIntent)
        } catch (ex: ActivityNotFoundException) {
            // When no activity handles the intent, reportError is called only on devices that have
            // telephony. On other devices the failure is logged as an SMS report error instead.
            if (context.appContext.application.packageManager.hasSystemFeature("android.hardware.telephony")) {
                reportError(ex)
            } else {
                context.report.logError(JGOReportEventType.SMS, "telephony package is not available on this device")
            }
        }
    }

    override fun execute(context: ActionContext) {
        context.appDelegate.runOnUiThread(SmsDispatchTask(this, context))
    }

    override val typeName: String get() = "EXTERNAL_TRIGGER>mSms:" + number

    override fun equals(other: Any?): Boolean {
        return other is SmsAction &&
                params == other.params &&
                super.equals(other)
    }
}
