/*
 * Keeps the active property's beacons from server JSON, turns them into AltBeacon regions, and
 * starts or stops region monitoring as Bluetooth, the fine location permission and the app
 * lifecycle change. updateBeacons marks every known beacon invalid, then re-parses the list: it
 * keeps unchanged beacons, replaces changed ones and drops the rest, then rebuilds regions. The
 * beacons and regions maps share the same identifier keys, and monitoring runs through a
 * RegionBootstrap fed by regionNotifier while beaconConsumer is bound. Bluetooth broadcasts drive
 * onBluetoothEnabled and onBluetoothDisabled; the latter reports exits for beacons that were
 * inside. Most entry points return early when the active property does not support beacons.
 */
package com.calreren.sdk.location.beacons

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.PermissionManager
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ObservableUtils
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.logging.LogManager
import org.altbeacon.beacon.powersave.BackgroundPowerSaver
import org.altbeacon.beacon.startup.RegionBootstrap
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * BeaconFenceManager uses the `AltBeacon` library to monitor the regions of the
 * beacons defined for the active property. Beacon definitions are kept as
 * `JGOBeacon` data models.
 */
class BeaconFenceManager(
    appDelegate: AppDelegate,
    private val interactionState: InteractionState,
    val appContext: AppContext,
    private val appPermissions: PermissionManager,
    private val settings: SettingsStore,
    internal val beaconTrigger: BeaconFenceTracker,
    private val propertyManager: JGOPropertyManager
) {

    /**
     * The parser added here decides which advertisements are recognised. The region exit period is
     * a static, process-wide setting, chosen once from the scroll-lock state when this manager is
     * built.
     */
    val beaconManager = BeaconManager.getInstanceForApplication(appContext.application).apply {
        beaconParsers.add(
            BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25")
        )

        // Background scan period in milliseconds, 5000 by default.
        backgroundScanPeriod = CHECK_PERIOD

        if (interactionState.isScrollLocked) {
            BeaconManager.setRegionExitPeriod(USER_SCROLL_LOCKED_REGION_EXIT_PERIOD)
        } else {
            BeaconManager.setRegionExitPeriod(REGION_EXIT_PERIOD)
        }
    }

    /**
     * Makes updateBluetoothState read the adapter only once; onBluetoothEnabled clears it so the
     * adapter is read again.
     */
    private var adapterChecked: Boolean = false
    /**
     *  bluetoothEnabled is not enabled until the value is observed
     */
    var bluetoothEnabled: Boolean = false
        private set
    /**
     * Non-null once startMonitoring has created it; stopMonitoring disables it and sets it back to
     * null.
     */
    internal var regionBootstrap: RegionBootstrap? = null
    var powerSaver: BackgroundPowerSaver? = null
    /**
     * Keyed by jgoBeaconIdentifier; a full reset swaps in a new empty map.
     */
    internal var beacons = HashMap<String, JGOBeacon>()

    /**
     * One Region per beacon, under the same key the beacon has in beacons.
     */
    private val regions = HashMap<String, Region>()

    val beaconConsumer = BeaconConsumerAdapter(this)
    internal val regionNotifier = BeaconRegionNotifier(this)
    val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra yields Integer.MIN_VALUE and lands in the else branch, as does
                // STATE_TURNING_ON.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF ->
                        onBluetoothDisabled()
                    BluetoothAdapter.STATE_ON -> onBluetoothEnabled()
                    else -> { /* do nothing */
                    }
                }
            }
        }
    }

    init {
        LogManager.setVerboseLoggingEnabled(false)
        ObservableUtils.subscribe(appDelegate.appCycleEvents, BeaconLifecycleHandler(this))
    }

    /**
     * The adapter state is read only while adapterChecked is false, and a null adapter leaves the
     * flag unchanged. A true flag is then lowered if the fine location permission is missing; for
     * example, an enabled adapter without the permission gives false.
     */
    fun updateBluetoothState() {
        if (!adapterChecked) {
            adapterChecked = true
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter != null) {
                bluetoothEnabled = adapter.isEnabled
            }
        }

        if (bluetoothEnabled) {
            // bluetooth is only usable for beacons with the fine location permission
            bluetoothEnabled = appPermissions.hasFineLocationPermission
        }
        // The notification setting mirrors the computed flag on every call.
        settings.setNotificationsEnabled(bluetoothEnabled)
    }

    /**
     * It is important
     * that handleBluetoothOff executes as an atomic action so it may not be preempted
     */
    @Synchronized
    private fun handleBluetoothOff() {
        if (!isBeaconSupported) {
            return
        }

        // Bluetooth may be back on by the time this runs; in that case nothing is torn down.
        if (bluetoothEnabled) {
            return
        }

        // Beacons that were inside their fence get an exit reported before every status is set
        // back to unknown.
        beacons.entries.forEach {
            val jsBeacon = it.value
            if (jsBeacon.fenceStatus == JGOFence.FENCE_STATUS_INSIDE) {
                beaconTrigger.updateBeaconState(jsBeacon, false)
            }

            jsBeacon.fenceStatus = JGOFence.FENCE_STATUS_UNKNOWN
        }

        // false keeps the beacon definitions while stopping monitoring and clearing regions, so
        // onBluetoothEnabled can rebuild the regions from them.
        resetBeacons(false)
    }

    /**
     * Removes beacons that were not returned from the
     * latest server fetch of beacons
     */
    private fun removeInvalidBeacons() {
        // IDs are collected and removed after the loop, because removing from a HashMap while
        // iterating it with forEach throws ConcurrentModificationException.
        val removes = mutableListOf<String>()
        beacons.entries.forEach { entry ->
            val beaconID = entry.key
            val beacon = entry.value
            if (!beacon.isValid) {
                removes.add(beaconID)
                // only remove the region if there isn't another group of beacons
                // using the same uuid and are still active
                var canRemove = true
                beacons.entries.forEach { entryInner ->
                    val innerBeacon = entryInner.value
                    // Another still-valid beacon with the same uuid keeps the shared region alive;
                    // the uuid comparison ignores case.
                    if (innerBeacon.isValid && innerBeacon !== beacon) {
                        if (JsonEquality.equalsCaseSensitive(innerBeacon.uuid, beacon.uuid, false)) {
                            canRemove = false
                        }
                    }
                }

                if (canRemove) {
                    stopMonitoringRegion(beacon.beaconRegionIdentifier)
                }
            }
        }

        removes.asSequence().forEach {
            beacons.remove(it)
        }
    }

    /**
     * Called with beacons that were just replaced and so are no longer in the map. A source's
     * region is stopped only when no valid beacon still in the map shares its uuid (ignoring
     * case), which is why no identity check is needed here.
     */
    private fun stopRegionsForBeacons(sources: MutableList<JGOBeacon>) {
        val iterator = sources.iterator()
        while (iterator.hasNext()) {
            val source = iterator.next()
            var canRemove = true
            beacons.entries.forEach { entryInner ->
                val beacon = entryInner.value
                if (beacon.isValid) {
                    if (JsonEquality.equalsCaseSensitive(beacon.uuid, source.uuid, false)) {
                        canRemove = false
                    }
                }
            }

            if (canRemove) {
                stopMonitoringRegion(source.beaconRegionIdentifier)
            }
        }
    }

    /**
     * Starts region monitoring for all defined JGOBeacon monitoring regions
     */
    fun startMonitoring() {
        // exit early if beacons are not supported by the active property
        if (!isBeaconSupported) {
            return
        }

        // Without fine location, monitoring is neither started nor changed.
        if (!appPermissions.hasFineLocationPermission) {
            return
        }

        // replace all monitored regions
        val monitoredRegions = regions.values.toMutableList()

        // No regions left means monitoring is torn down completely.
        if (monitoredRegions.size == 0) {
            stopMonitoring()
            return
        }

        var needsStartMonitoring = true

        val monitoredRegionList = beaconManager.monitoredRegions
        // A restart is skipped only when the counts match and every wanted region's uniqueId is
        // found among the monitored ones, ignoring case. For example, wanted {A, B} against
        // monitored {a, b} needs no restart unless the bootstrap is null.
        if (monitoredRegionList.size == monitoredRegions.size) {
            needsStartMonitoring = false
            for (i in monitoredRegions) {
                var isFound = false

                for (j in monitoredRegionList) {
                    if (JsonEquality.equalsCaseSensitive(i.uniqueId, j.uniqueId, false)) {
                        isFound = true
                        break
                    }
                }

                if (!isFound) {
                    needsStartMonitoring = true
                    break
                }
            }
        }

        // The old bootstrap is disabled before being replaced, so only one bootstrap drives
        // regionNotifier.
        if (needsStartMonitoring || regionBootstrap == null) {
            regionBootstrap?.disable()
            regionBootstrap = RegionBootstrap(regionNotifier, monitoredRegions)

            beaconManager.bind(beaconConsumer)
        }
    }

    /**
     * Stops region monitoring for all defined JGOBeacon monitoring regions
     */
    private fun stopMonitoring() {
        if (!isBeaconSupported) {
            return
        }

        // Per-region stop calls are made only while some consumer is bound. A RemoteException is
        // reported and the loop moves on to the next region.
        if (beaconManager.isAnyConsumerBound) {
            regions.values.forEach {
                try {
                    beaconManager.stopMonitoringBeaconsInRegion(it)
                } catch (e: RemoteException) {
                    reportError(e)
                }
            }
        }

        regionBootstrap?.disable()
        regionBootstrap = null
    }

    /**
     * Clears all beacons being tracked
     */
    private fun resetBeacons(resetRef: Boolean) {
        if (!isBeaconSupported) {
            return
        }

        stopMonitoring()

        // Only a full reset drops the beacon definitions; the Bluetooth-off path keeps them.
        if (resetRef) {
            beacons.clear()
            beacons = HashMap()
        }

        regions.clear()
        // The cached beacon state is saved after every reset.
        StateCache.create().saveBeacons()
    }

    /**
     * Generates list of active fence IDs
     */
    val activeFenceIds: String
        get() {
            // Yields fence IDs of inside beacons, each followed by a comma, in HashMap order. For
            // example, fences 3 and 7 inside gives "3,7,", and none inside gives an empty string.
            val sb = StringBuilder()
            beacons.values.forEach { beacon ->
                if (beacon.fenceStatus == JGOFence.FENCE_STATUS_INSIDE) {
                    sb.append(beacon.fenceId).append(",")
                }
            }

            return sb.toString()
        }

    /**
     * The flag and the setting are cleared even when the property does not support beacons.
     */
    fun onBluetoothDisabled() {
        bluetoothEnabled = false
        settings.setNotificationsEnabled(false)

        if (!isBeaconSupported) {
            return
        }
        handleBluetoothOff()
    }

    fun onBluetoothEnabled() {
        // Forces updateBluetoothState to read the adapter again instead of keeping the value it
        // had while off.
        adapterChecked = false

        updateBluetoothState()

        if (!isBeaconSupported) {
            return
        }

        if (!bluetoothEnabled) {
            return
        }

        // false only adds regions for beacons kept through the Bluetooth-off reset, before
        // monitoring restarts.
        updateRegions(false)

        startMonitoring()
    }

    val isBeaconSupported: Boolean
        get() {
            // Read from the active property on every access, so the answer follows property
            // switches.
            return propertyManager.activeProperty.supportBeacon
        }

    /**
     * Clears all beacons being tracked
     */
    fun reset() {
        resetBeacons(true)
    }

    fun updateBeacons(json: JSONArray?) {
        if (!isBeaconSupported) {
            return
        }

        if (json == null) {
            return
        }

        // Every beacon starts invalid; only entries found again in this response are marked valid.
        beacons.entries.forEach { entry ->
            val beacon = entry.value
            beacon.setIsValid(false)
        }

        val removes = mutableListOf<JGOBeacon>()
        var isChanged = false

        json.size.also { n ->
            for (i in 0 until n) {
                // Entries that are not objects are skipped.
                val beaconJSON: JSONObject = JsonParser.getObjectAt(json, i) ?: continue
                val jsBeacon = JGOBeacon()
                jsBeacon.fenceStatus = JGOFence.FENCE_STATUS_UNKNOWN
                jsBeacon.fenceType = JGOFence.FENCE_TYPE_BEACON

                jsBeacon.fenceId = JsonParser.getInt(beaconJSON, "id")
                jsBeacon.label = JsonParser.getString(beaconJSON, "label")
                jsBeacon.trigger = JsonParser.getString(beaconJSON, "url")
                jsBeacon.ttl = JsonParser.getInt(beaconJSON, "ttl")
                jsBeacon.major = JsonParser.getInt(beaconJSON, "major")
                jsBeacon.minor = JsonParser.getInt(beaconJSON, "minor")
                jsBeacon.uuid = JsonParser.getString(beaconJSON, "uuid")
                // Position is optional; without it the beacon keeps no position.
                var positionJSON: JSONObject? = JsonParser.getJsonObject(beaconJSON, "position")
                if (positionJSON != null) {
                    val lat = JsonParser.getDouble(positionJSON, "latitude")
                    val lng = JsonParser.getDouble(positionJSON, "longitude")
                    jsBeacon.position = JGOPoint.makePointWithLatLng(lat, lng)
                }

                val newBeaconID = jsBeacon.jgoBeaconIdentifier
                val oldBeacon = findBeacon(newBeaconID)
                if (oldBeacon != null) {
                    // An equal beacon keeps the stored object, including its fence status, and is
                    // only revalidated. A different one replaces it under the same key with status
                    // unknown, and the old object is queued so its region can be stopped.
                    if (jsBeacon.equals(oldBeacon)) {
                        oldBeacon.setIsValid(true)
                    } else {
                        removes.add(oldBeacon)
                        jsBeacon.setIsUpdated(true)
                        jsBeacon.setIsValid(true)
                        putBeacon(newBeaconID, jsBeacon)
                        isChanged = true
                    }
                } else {
                    jsBeacon.setIsValid(true)
                    putBeacon(newBeaconID, jsBeacon)
                    isChanged = true
                }
            }
        }

        // Drops beacons missing from this response, stopping their regions unless a valid beacon
        // shares the uuid.
        removeInvalidBeacons()

        // stop the region monitors of replaced beacons
        if (isChanged) {
            stopRegionsForBeacons(removes)
            removes.clear()

            // clear the regions list and rebuild
            updateRegions(true)

            // Monitoring is restarted from here only in the scroll-locked state.
            if (interactionState.isScrollLocked) {
                startMonitoring()
            }
        }

        // The cached beacon state is saved whether or not anything changed.
        StateCache.create().saveBeacons()
    }

    /**
     * A null ID yields null without a map lookup.
     */
    fun findBeacon(fenceID: String?): JGOBeacon? {
        return if (fenceID == null) {
            null
        } else beacons[fenceID]
    }

    private fun putBeacon(beaconID: String, beacon: JGOBeacon) {
        beacons[beaconID] = beacon
    }

    /**
     * Stops only the first region whose key matches, ignoring case, then returns. The entry stays
     * in regions.
     */
    private fun stopMonitoringRegion(uuid: String) {
        if (!isBeaconSupported) {
            return
        }

        regions.entries.forEach { entry ->
            val regionUUID = entry.key
            val region = entry.value

            if (JsonEquality.equalsCaseSensitive(uuid, regionUUID, false)) {
                try {
                    beaconManager.stopMonitoringBeaconsInRegion(region)
                } catch (e: RemoteException) {
                    reportError(e)
                }
                return
            }
        }
    }

    /**
     * Adds the region for the JGOBeacon to the monitoring regions dictionary if not exists
     *
     * @param clearRegions flag to indicate whether regions must be cleared to be refreshed
     */
    fun updateRegions(clearRegions: Boolean) {
        if (!isBeaconSupported) {
            return
        }

        if (clearRegions) {
            regions.clear()
        }

        beacons.values.forEach { beacon ->
            val uuid = beacon.uuid
            val beaconID = beacon.jgoBeaconIdentifier
            // Existing entries are kept unless cleared beforehand, so a false flag only adds
            // regions for new beacons.
            if (!regions.containsKey(beaconID)) {
                val major = beacon.major
                val minor = beacon.minor

                regions[beaconID] = Region(
                    beaconID, Identifier.parse(uuid), Identifier.fromInt(major),
                    Identifier.fromInt(minor)
                )
            }
        }
    }

    /**
     * Gives "beacon=<beacons>;<regions>", for example "beacon=4;3".
     */
    fun getStatusSummary(): String {
        return "beacon=" + beacons.size + ";" + regions.size
    }

    companion object {
        private val TAG = BeaconFenceManager::class.java.simpleName
        /**
         * Read only while beaconManager is initialised, so changing it afterwards does not affect
         * an existing manager; the value is in milliseconds.
         */
        @JvmField
        var REGION_EXIT_PERIOD = 20000L
        private const val USER_SCROLL_LOCKED_REGION_EXIT_PERIOD = 10000L
        private var CHECK_PERIOD = 5000L

        /**
         * Resolves the shared manager from ServiceContainer on every access.
         */
        val instance: BeaconFenceManager
            get() = ServiceContainer.container.beaconFenceManager
    }
}
