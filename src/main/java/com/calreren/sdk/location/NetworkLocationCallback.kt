/*
 * Hands each location in a fused-provider result to the manager in order, then asks the manager to
 * fetch the last known location again.
 */
package com.calreren.sdk.location

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class NetworkLocationCallback(private val manager: NetworkLocationManager) : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        for (location in locationResult.locations) {
            manager.handleLocation(location)
        }
        manager.requestLastLocation()
    }
}
