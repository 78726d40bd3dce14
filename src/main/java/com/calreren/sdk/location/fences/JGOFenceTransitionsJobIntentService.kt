/*
 * Handles geofence transitions taken from the job queue: it unpacks the GeofencingEvent, keeps
 * only enter and exit transitions, and passes them to a synchronized handler. That handler gives
 * the triggering location to the network location manager, builds a location message and extra
 * parameters shared by all fences, and logs a debug summary. Each triggering geofence is looked up
 * by request id and sent, by fence type, to a circle or polygon handler. That handler compares the
 * transition with the fence's stored status, updates the status and reports enter or exit. The
 * handlers return whether a status changed, and fence state is saved once at the end if any did.
 */
package com.calreren.sdk.location.fences

import android.content.Context
import android.content.Intent
import android.os.SystemClock

import androidx.core.app.JobIntentService

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.network.FenceTriggerReporter
import com.calreren.sdk.location.NetworkLocationManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType

/**
 * Handles geofence transition events and reports fence enter / exit.
 */
class JGOFenceTransitionsJobIntentService : JobIntentService() {

    companion object JobServiceCompanion {

        private val TAG = JGOFenceTransitionsJobIntentService::class.java.simpleName

        /**
         * JobIntentService expects the same job id for all work enqueued to this service class, so
         * every enqueue uses this one value.
         */
        var jobId: Int = 24
            get() = field

        fun enqueue(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                context,
                JGOFenceTransitionsJobIntentService::class.java,
                jobId,
                intent
            )
        }
    }

    /**
     * When the intent yields no geofencing event, the work is dropped without any logging.
     */
    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        if (geofencingEvent != null) {

            if (geofencingEvent.hasError()) {
                GeofenceErrorMessages.getErrorMessage(this, geofencingEvent.errorCode)
            } else {
                val geofenceTransition = geofencingEvent.getGeofenceTransition()

                // Other transition types, such as dwell, are ignored.
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT || geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    handleGeofencingEvent(geofencingEvent)
                }
            }
        }

    }

    /**
     * Locks on this service instance, so two calls on the same instance cannot interleave their
     * fence status checks and updates.
     */
    @Synchronized
    private fun handleGeofencingEvent(event: GeofencingEvent) {

        // a location reported more than a minute ago gets the current time; an event without a
        // location is dropped
        val loc = event.triggeringLocation ?: return
        // The age is in whole seconds because the integer division truncates. For example, a fix
        // 90.7 s old gives 90 and is replaced, while one 60.9 s old gives 60 and is kept, since
        // the test is strictly greater than 60.
        val reportedTimeSeconds = (SystemClock.elapsedRealtimeNanos() - loc.elapsedRealtimeNanos).div(1_000_000_000)

        if (reportedTimeSeconds > 60) {
            val msg = String.format("reported time is %d seconds ago, using now()\n", (SystemClock.elapsedRealtimeNanos() - loc.elapsedRealtimeNanos).div(
                1_000_000_000))
            ServiceContainer.container.report.logError(JGOReportEventType.ERROR, msg)
            // The location object itself is changed, so acceptLocation below receives the
            // refreshed timestamp.
            loc.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }

        // The fix is handed over before any fence is processed, even if no fence ends up matching.
        NetworkLocationManager.instance().acceptLocation(loc)

        var locationMessage = ""

        var lat = loc.latitude
        var lng = loc.longitude
        val locationExtra = SettingsStore.getInstance().formatLocation(loc)
        // This prefix is shared by every report message, and the handlers append the fence part.
        // An example is "latitude=1.5 ; longitude=2.5 ; location-extra=E ; fence_id=F ;
        // event=fence_enter".
        locationMessage += "latitude=" + lat + " ; " +
                "longitude=" + lng + " ; "

        locationMessage += "location-extra=" + locationExtra + " ; "

        // A null list of triggering geofences is treated as empty, so the loop below does nothing
        // and nothing is saved.
        val triggeringGeofences = event.triggeringGeofences.orEmpty()

        val buf = StringBuilder()

        // onHandleWork only calls this for enter or exit, so one of these prefixes is always
        // written.
        if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
            buf.append("enter(")
        else if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            buf.append("exit(")

        // The summary ends like "enter(1.5,2.5,E):a,b," with a comma after every request id,
        // including the last one.
        buf.append("$lat,$lng,$locationExtra):")

        for (tg in triggeringGeofences) {
            buf.append(tg.requestId).append(',')
        }

        ServiceContainer.container.report.logInfo(JGOReportEventType.DEBUG_FENCE_INFO, buf.toString())

        var changed = false
        // The same map instance is passed to every fence reported for this event.
        val extraParams = hashMapOf<String, String>(
            JGOReport.KEY_LOCATION to "$lat,$lng",
            JGOReport.KEY_LOCATION_EXTRA to locationExtra
        )

        for (fence in triggeringGeofences) {
            // A missing manager ends the loop at once, so none of the remaining fences is handled.
            val geofenceManager = GeofenceManager.getManager() ?: break

            val targetFence = geofenceManager.getFence(fence.requestId)
            if (targetFence != null) {
                // Types other than circle and polygon match no branch and leave changed as it was.
                when (targetFence.type) {
                    // A circle or polygon type must hold the matching subclass, or the cast throws.
                    JGOFence.FENCE_TYPE_CIRCLE -> changed = handleCircleFence(targetFence as JGOCircleFence, event, extraParams, locationMessage) || changed
                    // The handler call sits to the left of ||, so it still runs for every fence
                    // after an earlier one has set changed.
                    JGOFence.FENCE_TYPE_POLYGON -> changed = handlePolygonFence(targetFence as JGOPolygonFence, event, extraParams, locationMessage) || changed
                }
            }
        }
        // Fences are saved at most once per event, and only when at least one handler reported a
        // status change.
        if (changed) {
            StateCache.create().saveFences()
        }
    }

    private fun handleCircleFence(
        fence: JGOCircleFence,
        event: GeofencingEvent,
        extraParams: HashMap<String, String>,
        locationMessage: String
    ): Boolean {
        val enter = (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
        // An exit sets OUTSIDE and an enter sets INSIDE, whatever the previous status was, unless
        // the guards below return first.
        val newStatus = if (enter) JGOFence.FENCE_STATUS_INSIDE else JGOFence.FENCE_STATUS_OUTSIDE
        val message: StringBuilder = StringBuilder()

        when {
            // only fire enter if not already inside
            enter -> when {
                // A repeated enter returns false, so there is no report and no save. Any other
                // status, including INSIDE_ENCLOSING_CIRCLE, is overwritten with INSIDE.
                fence.status == JGOFence.FENCE_STATUS_INSIDE -> {
                    return false
                }
                else -> {
                    fence.status = newStatus
                    message.append(locationMessage).append("fence_id=").append(fence.fenceId)
                        .append(" ; ").append( "event=fence_enter")
                    FenceTriggerReporter.instance.reportFenceEnter(fence, message.toString(), extraParams)
                }
            }
            // only fire exit if not already outside
            else -> when {
                fence.status == JGOFence.FENCE_STATUS_OUTSIDE -> {
                    return false
                }
                else -> {
                    fence.status = newStatus
                    message.append(locationMessage).append("fence_id=").append(fence.fenceId)
                        .append(" ; ").append( "event=fence_exit")
                    FenceTriggerReporter.instance.reportFenceExit(fence, message.toString(), extraParams)
                }
            }
        }
        // Reaching this line means the status was changed and a report was sent.
        return true
    }

    private fun handlePolygonFence(
        fence: JGOPolygonFence,
        event: GeofencingEvent,
        extraParams: HashMap<String, String>,
        locationMessage: String
    ): Boolean {
        // For example, OUTSIDE plus an enter whose location lies outside the polygon moves to
        // INSIDE_ENCLOSING_CIRCLE with no report. A later exit then moves the fence back to
        // OUTSIDE and reports an exit.
        val enter = (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
        val message = StringBuilder()

        when {
            // INSIDE_ENCLOSING_CIRCLE means inside the enclosing circle but not the polygon.
            enter -> when {
                // That status also blocks a later enter event, so the polygon is only checked on
                // the first enter into the circle.
                fence.status == JGOFence.FENCE_STATUS_INSIDE ||
                        fence.status == JGOFence.FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE -> {
                    return false
                }
                else -> {
                    //inner circle, now need to test for the actual polygon
                    val triggeringLocation = event.triggeringLocation ?: return false
                    val poly = fence.polygon
                    // The test point is built from the event's own triggering location, with
                    // latitude first and then longitude.
                    if (poly.contains(JGOPoint.makePointWithLatLng(triggeringLocation.latitude, triggeringLocation.longitude))){
                        fence.status = JGOFence.FENCE_STATUS_INSIDE
                        message.append(locationMessage).append("fence_id=").append(fence.fenceId)
                            .append(" ; ").append( "event=fence_enter")
                        FenceTriggerReporter.instance.reportFenceEnter(fence, message.toString(), extraParams)
                    }
                    else {
                        fence.status = JGOFence.FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE
                        // Only a debug log is written here, and no enter is reported for the
                        // enclosing circle.
                        ServiceContainer.container.report.logInfo(JGOReportEventType.DEBUG_FENCE_INFO, "enter enclosed circle of Poly= " + fence.fenceId + "," + fence.label + "," + locationMessage)
                    }
                    // Returns true since the status changed, so polygon changes trigger
                    // saveFences.
                    return true
                }
            }
            else -> when {
                // An exit from inside or from the enclosing circle resets to outside; leaving the
                // enclosing circle still reports an exit.
                fence.status == JGOFence.FENCE_STATUS_OUTSIDE -> {
                    return false
                }
                else -> {
                    fence.status = JGOFence.FENCE_STATUS_OUTSIDE
                    message.append(locationMessage).append("fence_id=").append(fence.fenceId)
                        .append(" ; ").append( "event=fence_exit")
                    FenceTriggerReporter.instance.reportFenceExit(fence, message.toString(), extraParams)
                }
            }
        }
        // This line is reached only after a reported exit, because both enter branches return
        // earlier.
        return true
    }
}
