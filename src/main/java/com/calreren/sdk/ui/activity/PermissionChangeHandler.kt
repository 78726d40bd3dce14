/*
 * Activity callbacks drive this class: onRequestPermissionsResult after a prompt,
 * snapshotPermissions on pause, and checkPermissionChanges on resume. The two nullable fields hold
 * the last seen grants and are shared by the last two calls. A camera prompt result also clears
 * the dispatcher's pending action, so a waiting scan acts on the new answer.
 */
package com.calreren.sdk.ui.activity

import android.content.pm.PackageManager
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.infra.ActionDispatcher
import com.calreren.sdk.infra.PermissionManager

/**
 * Keeps the location and camera environment variables in step with the runtime permissions: after
 * a permission prompt, and after the user changed a permission in the settings while the app was
 * paused.
 */
class PermissionChangeHandler(
    private val permissions: PermissionManager,
    private val environment: BoxEnvironment
) {
    /**
     * null means nothing has been recorded yet, which turns off the comparison for that
     * permission.
     */
    private var locationGranted: Boolean? = null
    private var cameraGranted: Boolean? = null

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, results: IntArray) {
        // An empty result array, as when the prompt is interrupted, counts as refused. A result
        // such as [GRANTED, DENIED] also gives false.
        val granted = results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }
        // Request codes other than location and camera are ignored.
        when (requestCode) {
            PermissionManager.locationPermissionRequestCode ->
                environment.setVariableValue(LOCATION_VARIABLE, granted)
            PermissionManager.cameraPermissionRequestCode -> {
                environment.setVariableValue(CAMERA_VARIABLE, granted)
                // A scan waiting for the camera tries again: it opens the scanner, or shows the
                // settings prompt when the camera was refused.
                ActionDispatcher.instance.clearPendingAction()
            }
        }
    }

    /**
     * Records the permissions as they are when the activity pauses.
     */
    fun snapshotPermissions() {
        locationGranted = permissions.hasFineLocationPermission
        cameraGranted = permissions.hasCameraPermission
    }

    /**
     * Compares the permissions with the ones recorded at the last pause; only a changed one updates
     * its variable. Nothing is compared before the first pause.
     */
    fun checkPermissionChanges() {
        val location = permissions.hasFineLocationPermission
        if (locationGranted != null && locationGranted != location) {
            environment.setVariableValue(LOCATION_VARIABLE, location)
        }
        val camera = permissions.hasCameraPermission
        if (cameraGranted != null && cameraGranted != camera) {
            environment.setVariableValue(CAMERA_VARIABLE, camera)
        }
        // Recording the values here means the next check compares against this call, even if there
        // is no pause in between.
        locationGranted = location
        cameraGranted = camera
    }

    companion object {
        private const val LOCATION_VARIABLE = "location_service_accepted"
        private const val CAMERA_VARIABLE = "camera_service_accepted"
    }
}
