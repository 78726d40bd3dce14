/*
 * Routes activity results from the Bluetooth-enable, location and location-resolution flows back
 * to BleStatusHandler. When the user has done what was asked, it calls connectCallback so that the
 * parked connection is retried. Request 813 needs RESULT_OK. Request 814 re-checks the live BLE
 * status instead of the result code. Request 815 retries on OK and shows the location prompt again
 * on cancel.
 */
package com.calreren.sdk.integration.igt

import android.app.Activity
import com.igt.systems.cardlessconnect.sdk.CardlessConnectProcessor
import com.igt.systems.cardlessconnect.sdk.events.StatusCodes
import com.calreren.sdk.ui.activity.ActivityResult
import com.calreren.sdk.util.Callback

internal class BleActivityResultListener(
    private val bleHelper: BleStatusHandler): Callback<ActivityResult> {
    override fun onData(data: ActivityResult) {
        when(data.requestCode) {
            // Bluetooth enable request
            813 -> {
                if (data.resultCode != Activity.RESULT_OK) {
                    return
                }
                bleHelper.connectCallback()
            }
            814 -> {
                // Retries unless location services are still reported off; any other status,
                // including Disabled, still calls connectCallback.
                val mode = CardlessConnectProcessor.checkBLEStatus(bleHelper.appContext.application)!!
                if (mode == StatusCodes.BLEStatus.LocationServicesDisabled) {
                    return
                }
                bleHelper.connectCallback()
            }
            // Location settings resolution
            815 -> {
                when (data.resultCode) {
                    Activity.RESULT_OK -> bleHelper.connectCallback()
                    // Result codes other than OK or CANCELED are ignored, so nothing is retried.
                    Activity.RESULT_CANCELED -> bleHelper.showLocationPrompt()
                }
            }
        }
    }
}
