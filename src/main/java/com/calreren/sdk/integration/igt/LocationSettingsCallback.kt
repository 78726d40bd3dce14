/*
 * Handles the outcome of the high-accuracy location settings check started by BleStatusHandler.
 * Success, or settings that cannot be changed, falls back to the in-app location prompt. When a
 * resolution is required, the system dialog is launched under request code 815, and
 * BleActivityResultListener handles its result. Other failure codes are ignored.
 */
package com.calreren.sdk.integration.igt

import android.content.IntentSender
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.ui.activity.JGOMainActivity

internal class LocationSettingsCallback(
    private val bleHelper: BleStatusHandler,
    private val activity: JGOMainActivity
) : OnCompleteListener<LocationSettingsResponse?> {
    override fun onComplete(task: Task<LocationSettingsResponse?>) {
        try {
            // getResult rethrows the task's failure as ApiException, which moves control to the
            // status-code handling below.
            task.getResult(ApiException::class.java)
            bleHelper.showLocationPrompt()
        } catch (exception: ApiException) {
            when (exception.statusCode) {
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    bleHelper.showLocationPrompt()
                }

                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    val resolvable = exception as ResolvableApiException

                    resolvable.startResolutionForResult(activity, 815)
                } catch (e: IntentSender.SendIntentException) {
                    // Resolution failures are only reported; nothing retries the connection
                    // afterwards.
                    reportError(e)
                } catch (e: ClassCastException) {
                    reportError(e)
                }
            }
        }
    }
}
