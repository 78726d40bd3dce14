package com.calreren.sdk.actiondata

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType

@Suppress("unused")
internal class UrlAction(private val params: ADParameters) : ActionData(params) {
    companion object {
        /**
         * box is only used to find the scene whose variables fill the vendor-tw payload, so a null
         * box still launches the URL.
         */
        fun launchUrl(box: JGOBox?, rawUrl: String?, context: ActionContext) {
            val target = rawUrl
            // Null, empty or whitespace-only URLs are logged as an HTTP error, and nothing starts.
            if (target.isNullOrBlank()) {
                context.report.logError(JGOReportEventType.HTTP, "URL is invalid")
                return
            }

            val params = HashMap<String, String>()
            params[JGOReport.KEY_URL] = target
            context.report.logInfoWithData(JGOReportEventType.HTTP, "launch url", params)

            // The active property code selects the foxw chooser branch and the ddaz fallback
            // below.
            val id = context.propertyManager.activePropertyCode
            val url = target
            // The bare scheme gets the patron's data appended as a Base64 JSON payload
            val correctedUrl = if (
                context.propertyManager.hasProperty("trop") &&
                "vendor-tw://" == target
            ) {
                // sceneId is null when the box or its scene is null. It qualifies each variable
                // name together with the server source.
                val sceneId = box?.scene?.templateId
                // A missing variable, or a value that is not a String after cast, becomes an empty
                // string in the payload.
                val patronId = context
                    .environment
                    .getVariableByKey(JGOVariable.qualifiedName("patronId", sceneId, JGOVariable.VariableSource.SERVER))
                    ?.let { it.cast(it.value) as? String } ?: ""
                val casinoId = context
                    .environment
                    .getVariableByKey(JGOVariable.qualifiedName("Casino", sceneId, JGOVariable.VariableSource.SERVER))
                    ?.let { it.cast(it.value) as? String } ?: ""
                val accountNumber = context
                    .environment
                    .getVariableByKey(JGOVariable.qualifiedName("AccNum", sceneId, JGOVariable.VariableSource.SERVER))
                    ?.let { it.cast(it.value) as? String } ?: ""
                val lastName = context
                    .environment
                    .getVariableByKey(JGOVariable.qualifiedName("LName", sceneId, JGOVariable.VariableSource.SERVER))
                    ?.let { it.cast(it.value) as? String } ?: ""
                // The payload always has these five keys, and source is always the fixed value
                // Vendor.
                val jsonData =
                    """{"userId":"$patronId","propId":"$casinoId","tropAdvID":"$accountNumber","lastName":"$lastName","source":"Vendor"}"""

                // Base64.NO_WRAP keeps the output on one line, and the value is percent-encoded
                // for the query.
                val base64Data = Base64.encode(jsonData.toByteArray(), Base64.NO_WRAP)
                url + "appLaunch?data=" + Uri.encode(String(base64Data))
            } else {
                url
            }

            var intent = Intent(Intent.ACTION_VIEW)
            // Android requires this flag when the starting context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(correctedUrl)
            // For property foxw, links containing the resort onelink host are replaced by the
            // intent that IntentChooser.createChooserExcluding builds for the com.example.resort
            // package.
            if ("foxw" == id && correctedUrl.contains("resort.onelink.example")) {
                val pm = context.appContext.application.packageManager
                intent =
                    IntentChooser.createChooserExcluding(pm, intent, "com.example.resort")
            }

            try {
                context.appDelegate.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                if ("ddaz" == id && correctedUrl.startsWith("slots://")) {
                    launchUrl(
                        box,
                        "https://play.google.com/store/apps/details?id=com.example.slots&hl=en",
                        context
                    )
                } else if (context.propertyManager.hasProperty("trop") && correctedUrl.startsWith("vendor-tw://appLaunch?")) {
                    // Fall back to the web link, keeping the query that follows the deep-link path
                    launchUrl(
                        box,
                        "http://campaign.rewards.example/462793601" + correctedUrl.substring(21),
                        context
                    )
                } else {
                    reportError(ex)
                }
            }
        }
    }

    /**
     * Read from parameter 0 on each access, and may be null.
     */
    val url: String? get() = params.getStringAt(0)

    override fun execute(context: ActionContext) {
        context.appDelegate.runOnUiThread(UrlLaunchTask(this, context))
    }

    /**
     * Built from url on each call, so a null URL shows as mUrl:null.
     */
    override val typeName: String get() = "EXTERNAL_TRIGGER>mUrl:" + url

    override fun equals(other: Any?): Boolean {
        return other is UrlAction &&
                params == other.params &&
                super.equals(other)
    }

}
