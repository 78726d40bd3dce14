/*
 * Reports whether camera, location and storage permissions are granted, treating every check as
 * granted below API 23, where runtime permissions don't exist. It also asks the current activity
 * for them with fixed request codes. applyRequestedPermissions reads segment names from a
 * SplitStringsAction and records in SettingsStore that each prompt was shown. It then requests the
 * permission or marks it accepted in the box environment. Finally it hands the action to
 * ActionQueue.executeNow so the scheduled actions carry on.
 */
package com.calreren.sdk.infra

import android.Manifest
import android.annotation.TargetApi
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.calreren.sdk.actiondata.SplitStringsAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.util.JsonEquality

/**
 * Checks and requests Android runtime permissions.
 */
class PermissionManager(
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    private val env: BoxEnvironment,
    private val actionQueue: ActionQueue,
    private val settings: SettingsStore
) {

    /**
     * Request codes passed to requestPermissions. The public getters expose them so callers can
     * match a result to the permission that was asked for.
     */
    companion object {
        private const val cameraRequestCode = 1337
        private const val locationRequestCode = 1338
        private const val storageRequestCode = 1339

        val instance: PermissionManager
            get() = ServiceContainer.container.permissionManager

        val cameraPermissionRequestCode: Int
            get() = cameraRequestCode

        val locationPermissionRequestCode: Int
            get() = locationRequestCode

        val storagePermissionRequestCode: Int
            get() = storageRequestCode
    }

    /**
     * Each has* property returns true below API 23. hasPermission repeats the same version check.
     */
    @get:TargetApi(Build.VERSION_CODES.M)
    val hasCameraPermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            hasPermission(Manifest.permission.CAMERA)

    val hasCoarseLocationPermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    val hasFineLocationPermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    @get:TargetApi(Build.VERSION_CODES.M)
    val hasStoragePermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Acts only when the camera is not granted and Android reports that no rationale should be
     * shown, which is also the case before the first request. It then offers a dialog that opens
     * app settings; no permission is requested here. Throws NullPointerException if no activity is
     * set.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestCameraPermissionWithRationale() {
        if (!hasCameraPermission) {
            val activity: JGOMainActivity = appDelegate.activity!!
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("Please enable the Camera permission in app settings.")
                builder.setPositiveButton(
                    "APP SETTINGS",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            activity.openAppSettings()
                        }
                    },
                )
                builder.setNegativeButton("CANCEL", null)
                builder.show()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun requestCameraPermission() {
        // Does nothing below API 23 or when there is no activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appDelegate.activity?.requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                cameraPermissionRequestCode,
            )
        }
    }

    /**
     * Requests fine location under locationPermissionRequestCode. requestFineLocationPermission
     * does the same with a code the caller supplies.
     */
    private fun requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appDelegate.activity?.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                locationPermissionRequestCode,
            )
        }
    }

    fun requestFineLocationPermission(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appDelegate.activity?.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                requestCode,
            )
        }
    }

    /**
     * Segment names are compared with caseSensitive = false, and unknown names are ignored.
     * Example: segments ["Camera", "push"] with both flags false on API 23+ set the debug-mode
     * flag and request the camera. They then set the deferred flag and push_service_accepted. A
     * second call finds both flags set and prompts for nothing.
     */
    internal fun applyRequestedPermissions(action: SplitStringsAction?) {
        if (action != null) {
            val segments = action.segments
            if (segments != null) {
                for (value in segments) {
                    // make sure that we only prompt for permissions that haven't been accepted yet
                    if (JsonEquality.equalsCaseSensitive(value, "push", caseSensitive = false)) {
                        // save the fact that the user has received the prompt and updates the env variable
                        if (!settings.isDeferred) {
                            settings.setDeferred(true)
                            env.setVariableValue("push_service_accepted", true)
                        }
                    } else if (JsonEquality.equalsCaseSensitive(value, "location", caseSensitive = false)) {
                        // save the fact that the user has received the prompt and updates the env variable
                        if (!settings.isAnalyticsEnabled) {
                            settings.setAnalyticsEnabled(true)
                            // if api version is < 23, permissions are granted at install
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestLocationPermission()
                            } else {
                                env.setVariableValue("location_service_accepted", true)
                            }
                        }
                    } else if (JsonEquality.equalsCaseSensitive(value, "camera", caseSensitive = false)) {
                        // save the fact that the user has received the prompt and updates the env variable
                        if (!settings.isDebugMode) {
                            settings.setDebugMode(true)
                            // if api version is < 23, permissions are granted at install
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestCameraPermission()
                            } else {
                                env.setVariableValue("camera_service_accepted", true)
                            }
                        }
                    }
                }
            }
        }

        // Runs even for a null action or no segments, so the scheduled queue is always drained.
        // Permission results arrive later and asynchronously.
        actionQueue.executeNow(action)
    }

    /**
     * Uses the application context, so it works without an activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun hasPermission(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            appContext.application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
