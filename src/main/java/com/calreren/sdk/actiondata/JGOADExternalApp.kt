/*
 * Opens a URI in another app, falling back to a web URL when it cannot. execute runs on the UI
 * thread and tries openUri first. On ActivityNotFoundException it hands the fallback URL to
 * UrlAction.launchUrl. The action is then completed on either path.
 */
package com.calreren.sdk.actiondata

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.calreren.sdk.actiondata.JGOADExternalApp.Parameters.*
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType

class JGOADExternalApp internal constructor(
    private val params: ADParameters) : ActionData(params) {
    override fun equals(other: Any?) =
        other is JGOADExternalApp &&
                params == other.params &&
                super.equals(other)

    override fun execute(context: ActionContext) {
        val uri = params.getStringParam(URI)
        val fallbackUrl = params.getStringParam(FALLBACK_URL)

        val that = this
        context.appDelegate.runOnUiThread {
            try {
                openUri(uri, context)
            } catch (e: ActivityNotFoundException) {
                // A null or empty URI also lands here, because openUri throws the same exception
                // for it.
                UrlAction.launchUrl(box, fallbackUrl, context)
            }
            context.actionQueue.complete(that)
        }
    }

    enum class Parameters {
        URI,

        // opened instead when the URI cannot be launched
        FALLBACK_URL
    }

    /**
     * Logs the URI under JGOReport.KEY_URL, then launches it with ACTION_VIEW and a new-task flag.
     */
    private fun openUri(s: String?, context: ActionContext) {
        if (s == null || s.isEmpty()) {
            context.report.logError(JGOReportEventType.HTTP, "URL is invalid")
            // Throwing lets execute reuse its fallback path rather than handle an empty URI
            // separately.
            throw ActivityNotFoundException()
        } else {
            val params: HashMap<String, String> =
                HashMap<String, String>()
            params.put(JGOReport.KEY_URL, s)
            context.report.logInfoWithData(
                JGOReportEventType.HTTP,
                "launch uri",
                params
            )
            context.appDelegate.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse(s)))
        }
    }
}
