/*
 * Satisfies the AltBeacon BeaconConsumer contract by returning the manager's application context,
 * while bindService returns false and the connect and unbind callbacks do nothing.
 */
package com.calreren.sdk.location.beacons

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

import org.altbeacon.beacon.BeaconConsumer

class BeaconConsumerAdapter(private val manager: BeaconFenceManager) : BeaconConsumer {
    override fun getApplicationContext(): Context {
        return manager.appContext.application
    }

    override fun onBeaconServiceConnect() {}

    override fun unbindService(connection: ServiceConnection) {}

    override fun bindService(intent: Intent, connection: ServiceConnection, flags: Int): Boolean {
        return false
    }
}
