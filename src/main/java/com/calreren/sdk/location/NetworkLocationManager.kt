/*
 * Runs a single fused-location subscription in one of two profiles: foreground (90 s interval, 30
 * s fastest, high accuracy) or background (5 min interval, 1 min fastest, balanced power). Each
 * start first removes the current subscription, checks fine-location permission, lazily creates
 * the client and callback, and delivers results on a fresh HandlerThread. Incoming fixes pass
 * through acceptLocation, which keeps only strictly newer ones by elapsed-realtime, stores them in
 * settings and reports them before the geofence manager sees them. A LifecycleHandler is
 * subscribed to app lifecycle events at construction.
 */
package com.calreren.sdk.location

import android.annotation.SuppressLint
import android.location.Location
import android.os.HandlerThread
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.PermissionManager
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.fences.GeofenceManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.SdkLog
import com.calreren.sdk.util.ObservableUtils

/**
 * Provides location updates. Uses different settings
 * depending on whether the app is in the foreground or background.
 */
class NetworkLocationManager internal constructor(
    private val settings: SettingsStore,
    private val appDelegate: AppDelegate,
    private val appPermissions: PermissionManager,
    private val geofences: GeofenceManager,
    private val report: JGOReport
) {

    /**
     * This callback is created once and reused across restarts, so stopLocationUpdates can remove
     * it by identity.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Starts true, so a restartUpdates call before any explicit start picks the foreground
     * profile.
     */
    private var isForeground = true
    private var savedLocation: Location? = null

    private var fusedClient: FusedLocationProviderClient? = null

    private var locationThread: HandlerThread? = null

    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, LifecycleHandler(this))
    }

    @Synchronized
    fun startForegroundUpdates() {
        // The previous request is removed first so only one is active. Without fine-location
        // permission, updates stay stopped after this call.
        stopLocationUpdates()

        if (!appPermissions.hasFineLocationPermission) {
            return
        }
        // When no Activity is available, ensureClients returns before creating anything,
        // fusedClient stays null and the request below is skipped.
        ensureClients()

        isForeground = true
        val rqst = LocationRequest()
        // Intervals are in milliseconds: 90000 is 90 s and 30000 is 30 s.
        rqst.interval = 90000
        rqst.fastestInterval = 30000
        rqst.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        try {
            // A new thread is started on each call, so callbacks run off the main thread; the
            // previous one is quit.
            locationThread?.quitSafely()
            val handlerThread = HandlerThread("networkFGLocThread")
            locationThread = handlerThread
            handlerThread.start()
            // Passing the new thread's looper makes the callback run on that thread instead of the
            // main thread.
            fusedClient?.requestLocationUpdates(rqst, locationCallback ?: return, handlerThread.looper)
        } catch (e: SecurityException) {
            reportError(e)
        }

    }

    @Synchronized
    private fun ensureClients() {

        // A last-location fetch happens only when the client or the callback is created here, as
        // on the first start. Later restarts skip it.
        var shouldRequestLocation = false

        if (fusedClient == null) {
            // The Activity may be null here; missing behavior is better than a crash.
            val activity = appDelegate.activity ?: return
            fusedClient = LocationServices.getFusedLocationProviderClient(activity)
            shouldRequestLocation = true
        }

        if (locationCallback == null) {
            locationCallback = NetworkLocationCallback(this)
            shouldRequestLocation = true
        }

        if (shouldRequestLocation) {
            requestLastLocation()
        }
    }

    @Synchronized
    private fun stopLocationUpdates() {
        // Nothing is removed when the client or the callback does not exist yet.
        fusedClient?.removeLocationUpdates(locationCallback ?: return)
    }

    @Synchronized
    fun startBackgroundUpdates() {
        stopLocationUpdates()

        if (!appPermissions.hasFineLocationPermission) {
            return
        }
        ensureClients()

        isForeground = false
        val rqst = LocationRequest()
        // 300000 ms is 5 minutes and 60000 ms is 1 minute, so background updates are sparser than
        // foreground ones.
        rqst.interval = 300000
        rqst.fastestInterval = 60000
        rqst.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        try {
            locationThread?.quitSafely()
            val handlerThread = HandlerThread("networkBGLocThread")
            locationThread = handlerThread
            handlerThread.start()
            fusedClient?.requestLocationUpdates(rqst, locationCallback ?: return, handlerThread.looper)
        } catch (e: SecurityException) {
            reportError(e)
        }

    }

    /**
     * Only fixes accepted as newer reach the geofence manager.
     */
    fun handleLocation(loc: Location?) {
        if (loc != null && acceptLocation(loc)) {
            geofences.onLocationUpdate(loc, 1)
        }
    }

    /** Saves the newest location and reports it. */
    @Synchronized
    internal fun acceptLocation(newLocation: Location?): Boolean {
        if (newLocation == null) {
            return false
        }
        val existingLoc = savedLocation
        // Only accept a location that is newer than the saved one.
        if (existingLoc != null && existingLoc.elapsedRealtimeNanos >= newLocation.elapsedRealtimeNanos) {
            SdkLog.d(TAG, "skip\n")
            return false
        }

        // The fix is stored before settings are updated. If settings refuse it, only an info entry
        // is logged; the fix is still reported and the method still returns true.
        savedLocation = newLocation

        if (!settings.updateLocation(newLocation)) {
            report.logInfo(
                JGOReportEventType.DEBUG_LOCATION_INFO,
                "new location is OLDER than the saved location, ignored"
            )
        }
        report.logLocation(newLocation, isForeground, true)
        return true
    }

    @Synchronized
    fun restartUpdates() {
        // Restarts in whichever profile was last started.
        if (isForeground) {
            startForegroundUpdates()
        } else {
            startBackgroundUpdates()
        }
    }

    /** Gets the last (possibly outdated) location. */
    @SuppressLint("MissingPermission")
    internal fun requestLastLocation() {
        // Needs an Activity. Without one, nothing is requested. An Activity-scoped success
        // listener is removed by the Task API when that Activity stops.
        fusedClient?.lastLocation?.addOnSuccessListener(appDelegate.activity ?: return,
            LocationSuccessListener(this))
    }

    companion object NetworkLocationCompanion {
        private val TAG = NetworkLocationManager::class.java.simpleName

        fun instance(): NetworkLocationManager {
            // Returns the shared manager held by the service container rather than creating one.
            return ServiceContainer.container.networkLocationManager
        }

        /** Returns the location's time in seconds, or -1 when there is no location. */
        fun timestampSeconds(location: Location?): Long {
            // Location.time is in milliseconds, and integer division truncates: 1699999 ms gives
            // 1699 s.
            return if (location == null) -1 else location.time / 1000
        }
    }
}
