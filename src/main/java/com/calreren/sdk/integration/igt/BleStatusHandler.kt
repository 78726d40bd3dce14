/*
 * Checks whether Bluetooth scanning can start and, when it can't, starts the matching system
 * request: enable Bluetooth, a location settings check, or a location permission request. Results
 * come back through the two listeners subscribed in init. They call connectCallback, which the
 * owner uses to retry its pending work. Together these form a loop: a failed readiness check
 * starts a request, and the request's result triggers another attempt.
 */
package com.calreren.sdk.integration.igt

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.igt.systems.cardlessconnect.sdk.CardlessConnectProcessor
import com.igt.systems.cardlessconnect.sdk.events.StatusCodes
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.PermissionManager

internal class BleStatusHandler(
    private val appDelegate: AppDelegate,
    internal val appContext: AppContext,
    internal val permissions: PermissionManager,
    internal val connectCallback: () -> Unit) {

    /**
     * Subscribing at construction means results are routed back only while this handler and its
     * delegate's event streams exist; the listeners hold this instance to reach connectCallback
     * and the prompt.
     */
    init {
        appDelegate.lifecycleEvents.subscribe(BleActivityResultListener(this))
        appDelegate.activityEvents.subscribe(BluetoothEnabledListener(this))
    }

    internal fun showLocationPrompt() {
        val activity = appDelegate.activity!!
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        // Either provider query may throw; a failure leaves that provider counted as off.
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }


        // Exactly one provider on (say GPS on, network off) means location works but not in
        // high-accuracy mode; both on or both off gets the general message.
        val message: String = if (gpsEnabled xor networkEnabled) {
            "Enable high accuracy location to continue."
        } else {
            "Enable location services to continue."
        }
        activity.runOnUiThread(LocationSettingsDialogRunnable(activity, message))
    }

    /**
     * Reading this property has side effects: unless the status is Enabled, it may launch a system
     * dialog and returns false. The caller is expected to wait for connectCallback rather than
     * poll it.
     */
    internal val isBluetoothReady: Boolean
        get() {
            val activity = appDelegate.activity!!
            when (CardlessConnectProcessor.checkBLEStatus(appContext.application)!!) {
                StatusCodes.BLEStatus.Disabled -> {
                    activity.startActivityForResult(
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        813)
                }
                StatusCodes.BLEStatus.LocationServicesDisabled -> {
                    val client = LocationServices.getSettingsClient(activity)
                    val builder = LocationSettingsRequest.Builder()
                    val request = LocationRequest.create()
                    request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    builder.addLocationRequest(request)
                    val task = client.checkLocationSettings(builder.build())
                    task.addOnCompleteListener(LocationSettingsCallback(this, activity))
                }
                StatusCodes.BLEStatus.NoPermission -> {
                    // Reuses request code 813; BluetoothEnabledListener picks up permission
                    // results by this code, separately from the activity-result path.
                    permissions.requestFineLocationPermission(813)
                }
                StatusCodes.BLEStatus.Enabled -> return true
                else -> Unit
            }
            return false
        }
}
