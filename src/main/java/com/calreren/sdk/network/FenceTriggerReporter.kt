/*
 * Reports geofence enter and exit events in two ways: to the local report log with the fence id
 * and any dwell-time entries, and as a POST to the trigger API through the shared RequestManager.
 * The fence travels as the request's pass-through object, so the success and error callbacks can
 * log which fence and which direction a result belongs to. A fence data string of key=value pairs
 * separated by " ; " is parsed into a map and sent with the request.
 */
package com.calreren.sdk.network

import com.android.volley.Request
import com.android.volley.VolleyError
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import org.json.simple.JSONObject
import java.util.HashMap

class FenceTriggerReporter(
    private val report: JGOReport,
    private val networkQueue: RequestManager
) : ResponseCallback {
    fun reportFenceEnter(fence: JGOFence, fenceDataStr: String, dwellTime: HashMap<String, String>?) {
        val map = HashMap<String, String>()
        map[JGOReport.KEY_FENCE_ID] = fence.fenceId.toString()
        // Dwell-time entries are added after the fence id, so a dwell entry with the same key
        // would overwrite it in the logged map.
        if (dwellTime != null) {
            map.putAll(dwellTime)
        }

        report.logInfoWithData(
            JGOReportEventType.FENCE_ENTER,
            "enter ${fence.label};${fence.fenceId}",
            map
        )

        val fenceData = parseFenceData(fenceDataStr)

        networkQueue.makeRequest(
            this,
            fence,
            RequestManager.getTriggerParam(),
            Request.Method.POST,
            UrlBuilder.getApiUrl("trigger"),
            RequestManager.buildReportParams(dwellTime!!),
            fenceData,
            RequestManager.backoffRetryPolicy()
        )
    }

    fun reportFenceExit(fence: JGOFence, fenceDataStr: String, dwellTime: HashMap<String, String>?) {
        val map = HashMap<String, String>()
        map[JGOReport.KEY_FENCE_ID] = fence.fenceId.toString()
        if (dwellTime != null) {
            map.putAll(dwellTime)
        }

        report.logInfoWithData(
            JGOReportEventType.FENCE_EXIT,
            "exit ${fence.label};${fence.fenceId}",
            map
        )

        val fenceData = parseFenceData(fenceDataStr)

        networkQueue.makeRequest(
            this,
            fence,
            RequestManager.getTriggerParam(),
            Request.Method.POST,
            UrlBuilder.getApiUrl("trigger"),
            RequestManager.buildReportParams(dwellTime!!),
            fenceData,
            RequestManager.backoffRetryPolicy()
        )
    }

    /**
     * Splits on " ; " and then splits each pair on "=", so a pair without a value maps to an empty
     * string. For example, "a=1 ; b= ; c" gives a→1, b→"" and c→"". Anything after a second "=" is
     * dropped, so "a=1=2" gives a→1. Null or empty input returns null rather than an empty map.
     */
    private fun parseFenceData(fenceDataStr: String?): Map<String, String>? {
        if (fenceDataStr?.isNotEmpty() == true) {
            val delimiters = " ; "
            val kvPairs = fenceDataStr.split(delimiters).dropLastWhile { it.isEmpty() }
            return HashMap<String, String>()
                .also { map ->
                    if (kvPairs.isNotEmpty()) {
                        kvPairs.forEach { pair ->
                            if (pair.isNotEmpty()) {
                                val kv = pair.split("=").dropLastWhile { it.isEmpty() }
                                map[kv[0]] = if(kv.size > 1) kv[1] else ""
                            }
                        }
                    }
                }
        }
        return null
    }

    override fun onSuccess(response: JSONObject?, passThrough: Any?) {
        // passThrough is the fence handed to makeRequest; the nullable cast accepts null, and in
        // that case only the prefix is logged.
        val fence = passThrough as JGOFence?
        val sb = StringBuilder()
        sb.append("fence trigger successful: ")
        fence?.apply {
            sb.append(fenceId)
            // An inside status is logged as enter; any other value as exit.
            sb.append(if (fenceStatus == JGOFence.FENCE_STATUS_INSIDE) "(enter)" else "(exit)")
        }
        report.logInfo(JGOReportEventType.FENCE_TRIGGER, sb.toString())
    }

    override fun onError(error: VolleyError?, passThrough: Any?) {
        val fence = passThrough as JGOFence?
        val sb = StringBuilder()
        sb.append("fence trigger failed (")
        // The status code appears only when a response came back, as in "fence trigger failed
        // (404): 12(exit)"; otherwise the parentheses stay empty.
        error?.networkResponse?.let {
            sb.append(it.statusCode)
        }
        sb.append("): ")
        fence?.apply {
            sb.append(fenceId)
            sb.append(if (fenceStatus == JGOFence.FENCE_STATUS_INSIDE) "(enter)" else "(exit)")
        }
        report.logInfo(JGOReportEventType.DEBUG_FENCE_INFO, sb.toString())
    }

    companion object {
        private val TAG = FenceTriggerReporter::class.java.simpleName
        /**
         * Resolves through the service container on every access instead of holding a reference.
         */
        val instance get() = ServiceContainer.container.fenceTriggerReporter
    }
}
