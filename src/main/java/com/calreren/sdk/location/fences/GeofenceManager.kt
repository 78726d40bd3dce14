/*
 * Keeps the SDK's circle and polygon fences in a synchronized map and keeps the platform
 * geofencing client registered with at most 100 of them. parseFences first marks every fence
 * invalid. It then reparses the circles and polygons, keeping the existing object for an unchanged
 * fence, drops any fence that was not revalidated, saves, and calls addGeofences. addGeofences
 * ranks fences by distance from the stored location and sends one request tied to a broadcast
 * PendingIntent. Separately, onLocationUpdate checks each fence against a new location, reports
 * enter and exit events, and saves fences when one is inside or crossed.
 */
package com.calreren.sdk.location.fences

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.calreren.sdk.geometry.JGOCircle
import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.geometry.JGOPolygon
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.PermissionManager
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.beacons.BeaconFenceManager
import com.calreren.sdk.network.FenceTriggerReporter
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.SdkLog
import com.calreren.sdk.util.ObservableUtils
import com.calreren.sdk.util.StringUtils
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.util.Collections
import java.util.LinkedList

class GeofenceManager(
        private val appDelegate: AppDelegate,
        val appContext: AppContext,
        private val fencesTrigger: FenceTriggerReporter,
        private val propertyManager: JGOPropertyManager,
        private val beaconsManager: BeaconFenceManager,
        private val settings: SettingsStore,
        private val appPermissions: PermissionManager,
        private val report: JGOReport,
        internal val errors: JGOErrors
) {
    /**
     * Keyed by the fence id as a decimal string, e.g. "42". getFence lookups, geofence request ids
     * and stale-id removal all use this same form. Loops over the map take its lock, as a
     * synchronized map requires. setFences swaps in a new map object rather than changing this
     * one.
     */
    var fences: MutableMap<String, JGOFence> = Collections.synchronizedMap(HashMap())
        private set
    /**
     * Created lazily by addGeofences from the current activity. While it is null, the safe calls
     * skip both removals and registrations.
     */
    var geofencingClient: GeofencingClient? = null
    /**
     * While true, onLocationUpdate logs an error and ignores incoming locations.
     */
    var shuttingDown = false

    // state
    private var transitionPending = false
    /**
     * These flags describe only the latest location update. resetState clears them before each
     * checkFenceEvents pass. That pass then sets hasActiveFence when a fence is inside, sets
     * transitionPending on an enter or exit, and lowers minDistanceMiles to the nearest fence
     * distance in miles.
     */
    private var hasActiveFence = false
    private var minDistanceMiles = Double.MAX_VALUE

    init {
        // Subscribes at construction, so app lifecycle events reach this manager through
        // GeofenceLifecycleHandler from the moment it exists.
        ObservableUtils.subscribe(appDelegate.appCycleEvents, GeofenceLifecycleHandler(this))
    }

    /**
     * Chooses at most MAX_CLOSEST_FENCES fence ids to register. Without a stored location there
     * are no distances, so it takes circle fences first in map order, then fills any remaining
     * slots with polygons that have an enclosing circle. For example, 150 circles leave no room
     * for polygons. With a location, it ranks circles and polygons by distance in meters to their
     * circle and keeps the nearest.
     */
    private fun getClosestFenceIds(): ArrayList<Int> {
        val closestFences = arrayListOf<Int>()

        // An empty list here makes buildGeofencingRequest return null, so nothing is registered.
        if (fences.isEmpty()) return closestFences

        if (!settings.hasLocation()) {
            synchronized(fences) {
                for (fence in fences.values) {
                    if (fence.type != JGOFence.FENCE_TYPE_CIRCLE) continue
                    closestFences.add(fence.fenceId)
                    if (closestFences.size == MAX_CLOSEST_FENCES) {
                        break
                    }
                }
            }
            synchronized(fences) {
                for (fence in fences.values) {
                    if (fence.type != JGOFence.FENCE_TYPE_POLYGON) continue
                    val polygonFence = fence as JGOPolygonFence
                    if (polygonFence.polygon?.getSmallestEnclosingCircle() == null) continue
                    // Circles may already have filled every slot, in which case no polygon is
                    // added.
                    if (closestFences.size >= MAX_CLOSEST_FENCES) break
                    closestFences.add(fence.fenceId)
                    if (closestFences.size == MAX_CLOSEST_FENCES) {
                        break
                    }
                }
            }
            return closestFences
        }

        val currentLoc = JGOPoint.makePointWithLatLng(
                settings.getLatitude().toDouble(),
                settings.getLongitude().toDouble())

        // Holds the distance in meters per fence id. A fence without a circle keeps a NaN distance
        // and is left out of the ranking. Each measured distance is also stored on its fence.
        val closestFencesMap = HashMap<Int, Double>()
        synchronized(fences) {
            for (fence in fences.values) {
                var distance = Double.NaN
                when (fence.type) {
                    JGOFence.FENCE_TYPE_CIRCLE -> {
                        val circleFence = fence as JGOCircleFence
                        if (circleFence.circle != null)
                            distance = currentLoc.distanceToCircle_meters(circleFence.circle)
                    }
                    JGOFence.FENCE_TYPE_POLYGON -> {
                        val polygonFence = fence as JGOPolygonFence
                        val circle = polygonFence.polygon?.getSmallestEnclosingCircle()
                        if (circle != null)
                            distance = currentLoc.distanceToCircle_meters(circle)
                    }
                }

                if (!distance.isNaN()) {
                    fence.distanceToCurrentLocation = distance
                    closestFencesMap.put(fence.fenceId, distance)
                }
            }
        }

        // Sorted by ascending distance. For example, {7: 30.0, 3: 5.0, 9: 200.0} yields ids 3, 7,
        // 9, so the first MAX_CLOSEST_FENCES entries are the nearest.
        val sortedMap = GeofenceManager.sortByValue(closestFencesMap)
        for (entry in sortedMap.entries) {
            closestFences.add(entry.key)
            if (closestFences.size == MAX_CLOSEST_FENCES) {
                break
            }
        }

        return closestFences
    }

    /**
     * Every call uses the same target, action and request code 0, so with FLAG_UPDATE_CURRENT each
     * call yields a PendingIntent matching the earlier one. This match is what lets
     * removeGeofences unregister the geofences that addGeofences registered.
     */
    private fun getTransitionPendingIntent(): PendingIntent {
        val application = appContext.application
        val intent = Intent(application, JGOFenceTransitionsBroadcastReceiver::class.java)
        intent.action = JGOFenceTransitionsBroadcastReceiver.action
        return PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Turns the chosen fence ids into circular geofences, using a polygon's smallest enclosing
     * circle as its region. Returns null when no fence yields a circle with a positive radius.
     */
    private fun buildGeofencingRequest(): GeofencingRequest? {
        val builder = GeofencingRequest.Builder()

        // With an enter initial trigger, a device that is already inside a fence when it is
        // registered receives an enter transition.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)

        val geofenceList = arrayListOf<Geofence>()

        val closestFences = getClosestFenceIds()
        report.logInfo(
                JGOReportEventType.DEBUG_LOCATION_INFO,
                "closests fences: $closestFences")
        for (fenceId in closestFences) {
            val fence = getFence(fenceId.toString())
            if (fence == null) continue
            var c: JGOCircle? = null
            when (fence.type) {
                JGOFence.FENCE_TYPE_CIRCLE -> {
                    val circleFence = fence as JGOCircleFence
                    c = circleFence.circle
                }
                JGOFence.FENCE_TYPE_POLYGON -> {
                    val polygonFence = fence as JGOPolygonFence
                    c = polygonFence.polygon?.getSmallestEnclosingCircle()
                }
            }
            if (c == null) continue
            // The negated comparison skips a NaN radius as well as a zero or negative one.
            if (!(c.radius > 0)) continue

            // The request id is the fence id string, the same key as in the fences map, so a
            // transition's id leads back to its fence through getFence.
            geofenceList.add(
                    Geofence
                            .Builder()
                            .setRequestId(fenceId.toString())
                            .setCircularRegion(
                                    c.center.latitude,
                                    c.center.longitude,
                                    c.radius.toFloat())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(
                                    Geofence.GEOFENCE_TRANSITION_ENTER or
                                            Geofence.GEOFENCE_TRANSITION_EXIT)
                            .setNotificationResponsiveness(0)
                            .build()
            )
        }

        // A request is never built from an empty geofence list; addGeofences treats null as
        // nothing to register.
        if (geofenceList.size == 0) return null
        builder.addGeofences(geofenceList)

        return builder.build()
    }

    private fun resetState() {
        transitionPending = false
        hasActiveFence = false
        minDistanceMiles = Double.MAX_VALUE
    }

    /**
     * Unregisters every geofence tied to the shared transition PendingIntent, not just selected
     * ids. Failures go to RemoveFencesFailureListener.
     */
    private fun removeGeofences() {
        geofencingClient?.removeGeofences(getTransitionPendingIntent())
                ?.addOnFailureListener(
                        RemoveFencesFailureListener(this))
    }

    fun getActiveFenceIds(): String {
        val activeFenceIds = StringBuilder()
        // Copies the map under the lock, so the loop below works on a snapshot and does not hold
        // the lock.
        val clonedFences = synchronized(fences) { HashMap(fences) }
        for (entry in clonedFences.entries) {
            val fence = entry.value
            // An inside status marks an active fence; the result ends with a trailing comma, e.g.
            // "12,40,", or is empty when none are active.
            if (fence.status == JGOFence.FENCE_STATUS_INSIDE) {
                activeFenceIds.append(fence.fenceId)
                activeFenceIds.append(',')
            }
        }
        return activeFenceIds.toString()
    }

    fun clearFences() {
        // Going through setFences means an empty set is also logged as "has NO fences".
        setFences(HashMap())
        StateCache.create().saveFences()
    }

    /**
     * Builds a JGOPolygonFence from each entry of the "polys" array. Entries that are not objects
     * are skipped, and a missing "points" array yields a polygon with no points.
     */
    private fun parsePolygonFences(polygons: JSONArray?) {
        if (polygons == null) return
        val numPolygons = polygons.size
        for (polygonnIdx in 0 until numPolygons) {
            val polygonnObj = JsonParser.getObjectAt(polygons, polygonnIdx) ?: continue
            val fence = JGOPolygonFence()
            fence.status = JGOFence.FENCE_STATUS_UNKNOWN
            fence.type = JGOFence.FENCE_TYPE_POLYGON
            fence.fenceId = JsonParser.getInt(polygonnObj, "fence_id")
            fence.label = JsonParser.getString(polygonnObj, "label")
            fence.trigger = JsonParser.getString(polygonnObj, "url")
            fence.ttl = JsonParser.getInt(polygonnObj, "ttl")

            val polygon = JGOPolygon()
            val points = JsonParser.getArray(polygonnObj, "points")
            if (points != null) {
                val numPoints = points.size
                for (pointIdx in 0 until numPoints) {
                    val pointObj = JsonParser.getObjectAt(points, pointIdx) ?: continue
                    polygon.addPoint(JGOPoint.makePointWithLatLng(
                            JsonParser.getDouble(pointObj, "latitude"),
                            JsonParser.getDouble(pointObj, "longitude")))
                }
            }

            // The enclosing circle is computed here, before the fence is stored, because
            // getClosestFenceIds and buildGeofencingRequest read getSmallestEnclosingCircle rather
            // than the points.
            polygon.constructEnclosingCircle()
            fence.setPolygon(polygon)

            val fenceIdStr = fence.fenceId.toString()
            val oldFence = fences[fenceIdStr]
            // An equal fence with the same id and type keeps its existing object and is only
            // marked valid again, so its current status survives the reparse. For example, fence
            // 12 sent again with identical points stays inside if it was inside. A new or changed
            // fence replaces the old one, starting at FENCE_STATUS_UNKNOWN with isUpdated set.
            if (oldFence != null &&
                    oldFence.type == JGOFence.FENCE_TYPE_POLYGON &&
                    fence.equals(oldFence as JGOPolygonFence)) {
                oldFence.isValid = true
            } else {
                fence.isUpdated = true
                fence.isValid = true
                fences[fenceIdStr] = fence
            }
        }
    }

    /**
     * Stores a copy of the given map, so later changes to the caller's map do not reach this
     * manager.
     */
    fun setFences(fences: Map<String, JGOFence>) {
        if (fences.isEmpty()) {
            report.logInfo(JGOReportEventType.DEBUG_FENCE_INFO, "has NO fences")
        }
        this.fences = Collections.synchronizedMap(HashMap(fences))
    }

    fun getFence(fenceId: String?): JGOFence? {
        // A null or empty id returns null without a lookup.
        if (!StringUtils.isNotEmpty(fenceId)) return null
        return fences[fenceId]
    }

    /**
     * Reconciles the fence set with a server payload. Every fence is marked invalid, and the
     * circle and polygon parsers then revalidate or replace those still sent. The rest are removed
     * from the map and from the geofencing client before saving and registering again. A null
     * payload changes nothing, not even beacons.
     */
    fun parseFences(json: JSONObject?) {
        if (json == null) return

        // start with all fences marked invalid
        for (entry in fences.entries) {
            entry.value.setIsValid(false)
        }

        // When the active property does not support geofences, circles and polygons in the payload
        // are ignored and only beacons are updated below.
        if (propertyManager.activeProperty.supportGeofence()) {
            val newFences = JsonParser.getArray(json, "circles")
            parseCircleFences(newFences)

            val polygons = JsonParser.getArray(json, "polys")
            parsePolygonFences(polygons)

            // drop fences no longer present in the payload
            val staleIds = synchronized(fences) { fences.filterValues { !it.isValid }.keys.toList() }
            staleIds.forEach { fences.remove(it) }
            // Stale ids are the same strings used as request ids, so this unregisters exactly
            // those geofences.
            if (staleIds.isNotEmpty()) geofencingClient?.removeGeofences(staleIds)

            StateCache.create().saveFences()
            // These counts come from the payload arrays, not from the map after reconciliation.
            report.logInfo(
                    JGOReportEventType.DEBUG_FENCE_INFO,
                    "#fences: ${newFences?.size ?: 0} circles / ${polygons?.size ?: 0} polys")

            // add / update geofences
            addGeofences()
        }

        // Beacons are updated from the same payload whether or not geofences are supported.
        beaconsManager.updateBeacons(JsonParser.getArray(json, "beacons"))
    }

    /**
     * Builds a JGOCircleFence from each entry of the "circles" array, taking the radius in meters.
     * Entries that are not objects, or that lack a "center" object, are skipped. An unchanged
     * fence keeps its object, as in parsePolygonFences.
     */
    private fun parseCircleFences(newFences: JSONArray?) {
        // Without a "circles" array, all geofences tied to the transition PendingIntent are
        // removed. Polygon parsing still runs afterwards, and addGeofences registers again from
        // whatever fences remain.
        if (newFences == null) {
            removeGeofences()
            return
        }

        val numFences = newFences.size

        for (i in 0 until numFences) {
            val fenceObj = JsonParser.getObjectAt(newFences, i)
            if (fenceObj == null) continue

            val centerObj = JsonParser.getJsonObject(fenceObj, "center")
            if (centerObj == null) continue

            val radiusMeters = JsonParser.getDouble(fenceObj, "radius")
            val point = JGOPoint.makePointWithLatLng(
                    JsonParser.getDouble(centerObj, "latitude"),
                    JsonParser.getDouble(centerObj, "longitude"))
            val circle = JGOCircle(point, radiusMeters)

            val fence = JGOCircleFence(circle)
            fence.status = JGOFence.FENCE_STATUS_UNKNOWN
            fence.type = JGOFence.FENCE_TYPE_CIRCLE

            fence.fenceId = JsonParser.getInt(fenceObj, "fence_id")
            fence.label = JsonParser.getString(fenceObj, "label")
            fence.trigger = JsonParser.getString(fenceObj, "url")
            fence.ttl = JsonParser.getInt(fenceObj, "ttl")

            val fenceIdStr = fence.fenceId.toString()
            val oldFence = fences[fenceIdStr]
            if (oldFence != null &&
                    oldFence.type == JGOFence.FENCE_TYPE_CIRCLE &&
                    fence.equals(oldFence as JGOCircleFence)) {
                oldFence.isValid = true
            } else {
                fence.isUpdated = true
                fence.isValid = true
                fences[fenceIdStr] = fence
            }
        }
    }

    /**
     * Counts fences by type from a snapshot. For example, three circles and one polygon give
     * "circles=3;polys=1". Other types, such as beacons, are not counted.
     */
    fun getFenceSummary(): String {
        val summary = StringBuilder()
        val clonedFences = synchronized(fences) { HashMap(fences) }
        var circlesCount = 0
        var polysCount = 0
        for (fence in clonedFences.values) {
            val type = fence.type
            when (type) {
                JGOFence.FENCE_TYPE_CIRCLE -> circlesCount++
                JGOFence.FENCE_TYPE_POLYGON -> polysCount++
            }
        }
        summary.append("circles=").append(circlesCount).append(";")
        summary.append("polys=").append(polysCount)
        return summary.toString()
    }

    fun onLocationUpdate(location: Location, reason: Int) {
        if (shuttingDown) {
            report.logError(
                    JGOReportEventType.DEBUG_LOCATION_INFO,
                    "handleLocationUpdate while shutting down...")
            return
        }

        // The flags start cleared on every update, so a save below depends only on what this
        // update found.
        resetState()

        checkFenceEvents(location)

        // Saves only when a fence is inside or a crossing happened. An update far from every
        // fence, with none inside, saves nothing.
        if (hasActiveFence || transitionPending) {
            StateCache.create().saveFences()
        }
    }

    /**
     * For each circle or polygon fence, asks the fence for its event at this location, reports
     * enter and exit through fencesTrigger, and tracks the smallest distance in miles. The whole
     * loop, including the reporter calls, runs while holding the map's lock.
     */
    private fun checkFenceEvents(location: Location) {
        val lat = location.latitude
        val lon = location.longitude
        val currentLoc = JGOPoint.makePointWithLatLng(lat, lon)

        val locationExtra = settings.formatLocation(location)

        // Built once per pass and shared by every enter and exit report in it.
        val urlReportParams = HashMap<String, String>()
        urlReportParams.put(JGOReport.KEY_LOCATION, "$lat,$lon")
        urlReportParams.put(JGOReport.KEY_LOCATION_EXTRA, locationExtra)

        val logMessage = StringBuilder()

        synchronized(fences) {
            for (entry in fences.entries) {
                val fence = entry.value

                // beacon fences are not checked against the location
                if (fence.type == JGOFence.FENCE_TYPE_BEACON) continue

                // Fence types other than circle and polygon keep these defaults, so they report
                // nothing and never lower the minimum distance.
                var distance = Double.MAX_VALUE
                var crossing = JGOFence.FENCE_EVENT_NONE

                when (fence.type) {
                    JGOFence.FENCE_TYPE_CIRCLE -> {
                        val circleFence = fence as JGOCircleFence
                        crossing = circleFence.getFenceEventForLocation(lat, lon)
                        distance = currentLoc.distanceToCircle_miles(circleFence.getCircle())

                    }
                    JGOFence.FENCE_TYPE_POLYGON -> {
                        val polygonFence = fence as JGOPolygonFence
                        crossing = polygonFence.getFenceEventForLocation(lat, lon)
                        distance = currentLoc.distanceToPolygon_miles(polygonFence.getPolygon())
                    }
                }

                // This reads the status after getFenceEventForLocation, so hasActiveFence reflects
                // whatever status the fence holds after that call.
                if (fence.status == JGOFence.FENCE_STATUS_INSIDE) {
                    hasActiveFence = true
                }

                // = REPORT =
                logMessage.setLength(0)
                // One builder is reused for every fence. It is cleared first, so each message
                // carries only this fence's fields plus its event.
                logMessage
                        .append("fence_id=")
                        .append(fence.fenceId)
                        .append(" ; ")
                        .append("latitude=")
                        .append(lat)
                        .append(" ; ")
                        .append("longitude=")
                        .append(lon)
                        .append(" ; ")
                        .append("location-extra=")
                        .append(locationExtra)
                        .append(" ; ")

                // A crossing of none adds no event text and sends no report.
                when (crossing) {
                    JGOFence.FENCE_EVENT_ENTER -> {
                        logMessage.append("event=fence_enter")
                        transitionPending = true
                        fencesTrigger.reportFenceEnter(fence, logMessage.toString(), urlReportParams)
                    }
                    JGOFence.FENCE_EVENT_EXIT -> {
                        logMessage.append("event=fence_exit")
                        transitionPending = true
                        fencesTrigger.reportFenceExit(fence, logMessage.toString(), urlReportParams)
                    }
                }

                if (distance < minDistanceMiles) {
                    minDistanceMiles = distance
                }
            }
        }
    }

    /**
     * Registration needs fine location permission, at least one fence, and a current activity to
     * create the client. If any is missing, it returns without doing anything. The lint
     * suppression relies on the permission check below.
     */
    @SuppressLint("MissingPermission")
    fun addGeofences() {
        if (!appPermissions.hasFineLocationPermission) return

        if (fences.size == 0) return

        if (geofencingClient == null) {
            // Without an activity, the client stays null and the method returns; a later call can
            // create the client.
            geofencingClient = LocationServices.getGeofencingClient(appDelegate.activity ?: return)
        }

        // buildGeofencingRequest returns null when no fence has a usable circle; nothing is
        // registered then.
        val request = buildGeofencingRequest() ?: return
        // Registration failures arrive in AddFencesFailureListener, which passes them to
        // handleGeofenceError.
        geofencingClient?.addGeofences(request, getTransitionPendingIntent())
                ?.addOnFailureListener(AddFencesFailureListener(this))
    }

    /**
     * Logs registration failures and reports most of them. An ApiException with
     * GEOFENCE_NOT_AVAILABLE is logged at info level and not reported. Any other failure is logged
     * as an error and reported wrapped in a RuntimeException that keeps the original as its cause.
     */
    internal fun handleGeofenceError(e: Exception) {
        val message = when (e) {
            is ApiException -> {
                val msg = "Couldn't add fences: ${GeofenceStatusCodes.getStatusCodeString(e.statusCode)}"
                if (e.statusCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                    SdkLog.info(TAG, msg)
                    return
                }
                msg
            }
            else -> "Couldn't add fences: ${e.message}"
        }

        SdkLog.error(TAG, message)

        errors.report(RuntimeException(message, e))
    }

    companion object {
        private val TAG = GeofenceManager::class.java.simpleName

        /**
         * Caps how many geofences one request registers; the Play Services geofencing API allows
         * at most 100 active geofences per app.
         */
        private const val MAX_CLOSEST_FENCES = 100

        /**
         * Returns null when ServiceContainer has no instance.
         */
        fun getManager(): GeofenceManager? = ServiceContainer.getInstance()?.geofenceManager

        /**
         * Returns a LinkedHashMap in ascending value order. Collections.sort is stable, so equal
         * values keep the input map's iteration order.
         */
        private fun <K, V : Comparable<V>> sortByValue(map: Map<K, V>): Map<K, V> {
            val entries = LinkedList(map.entries)
            Collections.sort(entries) { first, second -> first.value.compareTo(second.value) }

            val result = LinkedHashMap<K, V>()
            for (entry in entries) {
                result[entry.key] = entry.value
            }
            return result
        }
    }
}
