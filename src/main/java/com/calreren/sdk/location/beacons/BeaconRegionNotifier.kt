/*
 * Turns AltBeacon region monitoring callbacks into inside or outside updates on the manager's
 * beacon trigger. Each callback looks up the beacon by the region's unique id and drops the event
 * when no beacon matches. Enter maps to true and exit to false.
 */
package com.calreren.sdk.location.beacons

import android.content.Context

import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.startup.BootstrapNotifier

internal class BeaconRegionNotifier(private val manager: BeaconFenceManager) : BootstrapNotifier {
    override fun didDetermineStateForRegion(state: Int, region: Region) {
        val beacon = manager.findBeacon(region.uniqueId)
        val beaconTrigger = manager.beaconTrigger
        if (beacon != null) {
            // A determined state counts as inside only when it equals MonitorNotifier.INSIDE; any
            // other value is passed as false.
            beaconTrigger.updateBeaconState(beacon, state == MonitorNotifier.INSIDE)
        }
    }

    override fun didEnterRegion(region: Region) {
        val beacon = manager.findBeacon(region.uniqueId)
        val beaconTrigger = manager.beaconTrigger
        if (beacon != null) {
            beaconTrigger.updateBeaconState(beacon, true)
        }
    }

    override fun didExitRegion(region: Region) {
        val beacon = manager.findBeacon(region.uniqueId)
        val beaconTrigger = manager.beaconTrigger
        if (beacon != null) {
            beaconTrigger.updateBeaconState(beacon, false)
        }
    }

    override fun getApplicationContext(): Context {
        return manager.appContext.application
    }
}
