/*
 * Builds an email from positional parameters (0 address, 1 subject, 2 body) and opens it through a
 * chooser. execute only posts a MailtoDispatchTask to the UI thread and does not complete the
 * action itself. The companion dispatch is the entry point that runs the private sendEmail. The
 * send is logged to the report before the intent starts, and a missing mail handler is passed to
 * reportError instead of being thrown.
 */
package com.calreren.sdk.actiondata

import android.content.ActivityNotFoundException
import android.content.Intent
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.QueryParser

@Suppress("unused")
internal class MailtoAction(private val params: ADParameters) : ActionData(params) {
    companion object {
        fun dispatch(action: MailtoAction, context: ActionContext) {
            action.sendEmail(context)
        }
    }

    val address: String? get() = params.getStringAt(0)
    val subject: String? get() = params.getStringAt(1)
    val body: String? get() = params.getStringAt(2)

    private fun sendEmail(context: ActionContext) {
        // A null address still opens the chooser, with an empty string used in both the report and
        // the URI.
        val addr = address ?: ""
        val bundle = HashMap<String, String>()
        bundle[JGOReport.KEY_MAILTO] = addr
        context.report.logInfoWithData(JGOReportEventType.MAILTO, "send an email", bundle)

        val uri = QueryParser.mailtoUri(addr, subject, body)

        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO).setData(uri)
            val intent = Intent.createChooser(emailIntent, "Send email")
            context.appDelegate.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            reportError(ex)
        }
    }

    override fun execute(context: ActionContext) {
        context.appDelegate.runOnUiThread(MailtoDispatchTask(this, context))
    }

    override val typeName: String get() = "EXTERNAL_TRIGGER>mMailto:" + address

    override fun equals(other: Any?): Boolean {
        return other is MailtoAction &&
                params == other.params &&
                super.equals(other)
    }
}
