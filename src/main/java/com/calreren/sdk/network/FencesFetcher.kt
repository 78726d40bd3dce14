/*
 * Requests the fence list by POST, passes a successful response to the geofence manager for
 * parsing, and then tells the prefetch queue that the fences step is done. A paused flag set by
 * stopFences makes both callbacks ignore results that arrive after a stop or a reset.
 */
package com.calreren.sdk.network

import com.android.volley.Request
import com.android.volley.VolleyError
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.fences.GeofenceManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.JGOWirelessAndNetworkInfo
import org.json.simple.JSONObject

class FencesFetcher internal constructor(
    private val sceneDownloadQueue: ScenePrefetchQueue,
    private val networkQueue: RequestManager,
    private val geofences: GeofenceManager,
    private val report: JGOReport
) : LifecycleComponent(), ResponseCallback {

    /**
     * Reset by fetchFences, so a fetch restarted after a stop delivers its result normally.
     */
    private var paused = false

    fun fetchFences() {
        paused = false
        // TAG also serves as the request tag, which is what stopFences cancels by.
        networkQueue.makeRequest(
            this,
            null,
            TAG,
            Request.Method.POST,
            UrlBuilder.getApiUrl("fences"),
            RequestManager.shortRetryPolicy()
        )
    }

    fun stopFences() {
        paused = true
        networkQueue.cancelRequests(TAG)
    }

    override fun handleResetCalreren() {
        stopFences()
    }

    override fun onSuccess(response: JSONObject?, passThrough: Any?) {
        if (paused) return
        geofences.parseFences(response)
        sceneDownloadQueue.onFencesDone()
    }

    override fun onError(error: VolleyError?, passThrough: Any?) {
        if (paused) return
        if (error != null) {
            val errorMsg = error.message

            val errorBuilder = StringBuilder()
            errorBuilder.append("fences error= ")
            errorBuilder.append(errorMsg ?: "n/a")

            error.networkResponse?.let {
                errorBuilder.append(", statusCode= ")
                errorBuilder.append(it.statusCode)
            }
            errorBuilder.append(", ")
            errorBuilder.append(JGOWirelessAndNetworkInfo.wifiStatusText)

            report.logError(JGOReportEventType.DEBUG_FENCE_INFO, errorBuilder.toString())
        }
        // Marking the step done after an error too lets the prefetch queue move past fences
        // instead of stalling on it.
        sceneDownloadQueue.onFencesDone()
    }

    companion object {
        private val TAG = FencesFetcher::class.java.simpleName
        val instance get() = ServiceContainer.container.fencesFetcher
    }
}
