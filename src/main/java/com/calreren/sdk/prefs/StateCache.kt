/*
 * Saves and restores the SDK's runtime state as separate named maps through the FileStore: scene
 * templates, variables, unused variables, image sizes, scroll data, geofences and beacons.
 * saveAll, onPause and saveState write every map, while saveBeacons and saveFences each write one.
 * restoreState reads the maps back into the environment and the two managers. Load and write
 * failures are logged or reported rather than thrown, and loadState turns a missing or unreadable
 * file into null.
 */
package com.calreren.sdk.prefs

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.beacons.BeaconFenceManager
import com.calreren.sdk.location.beacons.JGOBeacon
import com.calreren.sdk.location.fences.GeofenceManager
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.SdkLog
import java.io.IOException
import java.io.Serializable
import java.util.HashMap

class StateCache internal constructor(
    private val errors: JGOErrors,
    private val env: BoxEnvironment,
    private val fileStore: FileStore,
    private val report: JGOReport,
    private val geofences: GeofenceManager,
    private val beaconsManager: BeaconFenceManager
) {

    companion object Factory {
        private val logTag: String = StateCache::class.java.simpleName
        private var templatesKey = "templates"
        private var variablesKey = "variables"
        private var unusedVariablesKey = "unused_variables"
        private var imagesSizeKey = "images_size"
        private var scrollDataKey = "scroll_data"
        private var splitCacheKey = "split_cache"
        private var fencesKey = "fences"
        private var beaconsKey = "beacons"

        /**
         * create returns the instance held by ServiceContainer rather than building a new one.
         */
        @JvmStatic fun create(): StateCache = ServiceContainer.container.stateCache
    }

    /**
     * An IOException is only logged, while a ClassNotFoundException is also reported to errors.
     * Both return null, just as a missing file does.
     */
    @Synchronized private fun loadState(s: String): Map<String, Serializable>? {
        return try { fileStore.load(s) }
        catch (e: IOException) {
            SdkLog.warn(logTag, "Couldn't load '$s', error: ${e.message}")
            null
        }
        catch (e: ClassNotFoundException) {
            errors.report(e)
            SdkLog.warn(logTag, "Couldn't load '$s', error: ${e.message}")
            null
        }
    }

    private fun deleteSplitCache() {
        try { fileStore.delete(splitCacheKey) }
        catch (e: IOException) { SdkLog.warn(logTag, "Couldn't delete old split cache, error: ${e.message}") }
    }

    fun clearStore() {
        fileStore.clear()
    }

    fun saveState() {
        saveAll()
    }

    @Synchronized fun restoreState() {
        restoreFences("handleAppCreated()")
        // Beacons are replaced only when a file was read, so a null result keeps the manager's
        // current beacons. Templates, unused variables, image sizes and scroll data, by contrast,
        // are passed on even when null.
        val beaconsState = loadState(beaconsKey) as HashMap<String, JGOBeacon>?
        if(beaconsState != null) beaconsManager.beacons = beaconsState
        env.putSceneTemplates(loadState(templatesKey) as Map<String, JGOSceneTemplate>?)
        // The safe cast gives null when the stored object is not a Map, and in that case the
        // environment's variables are left untouched.
        val variables = loadState(variablesKey) as? Map<String, JGOVariable>
        if(variables != null) env.putVariables(variables)
        env.putUnusedVariables(loadState(unusedVariablesKey))
        env.putImagesSize(loadState(imagesSizeKey) as Map<String, IntArray>?)
        env.putScrollData(loadState(scrollDataKey) as Map<String, DoubleArray>?)
        // Each restore deletes the file under the split cache key, so that file is never read
        // back.
        deleteSplitCache()
    }

    fun onPause() {
        saveAll()
    }

    fun saveAll() {
        writeState(templatesKey, env.sceneTemplates)
        writeState(variablesKey, env.variables)
        writeState(unusedVariablesKey, env.unusedVariables)
        writeState(imagesSizeKey, env.imagesSize as Map<String, Serializable>)
        writeState(scrollDataKey, env.scrollData as Map<String, Serializable>)
        writeState(fencesKey, geofences.fences)
        writeState(beaconsKey, beaconsManager.beacons)
    }

    fun saveBeacons() {
        writeState(beaconsKey, beaconsManager.beacons)
    }

    fun saveFences() {
        writeState(fencesKey, geofences.fences)
    }

    fun restoreFences(source: String) {
        val fences = loadState(fencesKey)
        report.logInfo(
            JGOReportEventType.DEBUG_FENCE_INFO,
            "#saved_fences= ${fences?.size ?: 0}"
        )
        // With no saved fences, the geofence manager gets an empty map and the logged count is 0.
        geofences.setFences(fences as Map<String, JGOFence>? ?: hashMapOf())
    }

    /**
     * map!! throws on a null map, and the general catch then reports that exception to errors
     * instead of rethrowing it. Synchronizing on this serializes writes with loadState and
     * restoreState.
     */
    private fun writeState(s: String, map: Map<String, out Serializable>?) = synchronized(this) {
        try {
            fileStore.save(s, map!!)
        }
        catch (e: IOException) { SdkLog.warn(logTag, "Couldn't save '$s', error: ${e.message}") }
        catch (e: Exception) { errors.report(e) }
    }

}
