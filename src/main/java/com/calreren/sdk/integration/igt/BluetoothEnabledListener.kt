/*
 * Retries the pending connection when the permission result for request 813 arrives, but only if
 * coarse location permission is now held.
 */
package com.calreren.sdk.integration.igt

import com.calreren.sdk.ui.activity.ActivityPermissionResult
import com.calreren.sdk.util.Callback

internal class BluetoothEnabledListener(
    private val bleHelper: BleStatusHandler): Callback<ActivityPermissionResult> {

    override fun onData(data: ActivityPermissionResult) {
        // Location permission request
        if (data.requestCode != 813) {
            return
        }
        if (bleHelper.permissions.hasCoarseLocationPermission) {
            bleHelper.connectCallback()
        }
    }
}
