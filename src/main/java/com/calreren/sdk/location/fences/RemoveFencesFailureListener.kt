/*
 * Reports a failed geofence removal to the manager's error reporter, wrapped in a RuntimeException
 * that keeps the original cause.
 */
package com.calreren.sdk.location.fences

import com.google.android.gms.tasks.OnFailureListener

internal class RemoveFencesFailureListener(private val manager: GeofenceManager) : OnFailureListener {
    override fun onFailure(e: Exception) {
        manager.errors.report(RuntimeException("removeGeofences error", e))
    }
}
