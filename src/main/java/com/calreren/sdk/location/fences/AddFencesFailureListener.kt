/*
 * Forwards a failed geofence registration to the manager's handleGeofenceError, which logs it and
 * reports it.
 */
package com.calreren.sdk.location.fences

import com.google.android.gms.tasks.OnFailureListener

internal class AddFencesFailureListener(private val manager: GeofenceManager) : OnFailureListener {
    override fun onFailure(e: Exception) {
        manager.handleGeofenceError(e)
    }
}
