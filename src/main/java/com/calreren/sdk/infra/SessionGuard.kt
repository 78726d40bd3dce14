/*
 * Restarts navigation once a stored timeout has passed, and controls when place-finder URLs ask
 * for a reset. Both methods share the tracking flag in SettingsStore: a timeout turns it on, and
 * the next place-finder URL turns it off again.
 */
package com.calreren.sdk.infra

import android.net.Uri
import android.os.SystemClock
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.prefs.SettingsStore

internal class SessionGuard(
    private val settings: SettingsStore,
    private val sceneStack: NavigationStack,
    private val actionQueue: ActionQueue
) {
    companion object
    
    /**
     * Reads and then clears the stored sync time, so only the first call after it is set can
     * report a timeout. A timeout holds when more seconds than the stored attempt count have
     * passed on the elapsedRealtime clock: start 10000 ms, now 16000 ms and count 5 give 6 > 5.
     * The stack is then reset to its first scene, and a replace-root navigation to that scene is
     * queued.
     */
    fun checkSessionTimeout(): Boolean {
        val startTime = settings.getLastSyncTime()
        val attemptCount = settings.getAttemptCount()
        settings.resetSyncTime()
        if (startTime > 0 && attemptCount > 0) {
            val elapsed = (SystemClock.elapsedRealtime() - startTime)
            if (elapsed / 1000.0 > attemptCount) {
                // Reset tracking.
                settings.setTrackingEnabled(true)
                // Clear the navigation stack
                val firstScreen = sceneStack.resetToFirst()
                actionQueue.resetThrottle()
                actionQueue.enqueue(NavigationAction(
                    JGOActionType.AT_REPLACE_ROOT_SCENE, JGOCauseType.CT_URL_SCHEME, sceneStack.peekTop(),
                    destinationScene = ValueWithTransition(
                        firstScreen?.primaryValue,
                        firstScreen?.secondaryValue
                    ),
                ))
                return true
            }
        }
        return false
    }

    fun resetPlaceFinderUrl(url: String): String {
        var url = url
        // Only the first place-finder URL while tracking is on gets reset=true. Later ones pass
        // through unchanged until a timeout turns tracking back on.
        if (url.contains("/placefinder") && settings.isTrackingEnabled) {
            // Disable tracking for future requests.
            settings.setTrackingEnabled(false)
            url = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("reset", "true").build().toString()
        }
        return url
    }
}
