/*
 * Holds one scene template parsed from its JSON definition: id, time-to-live, orientation, status
 * bar theme, root box JSON and scene variables. The dependent scene ids, the action names and the
 * static image URLs are each derived lazily, under the object's lock, by walking the root box JSON
 * recursively, and are then cached. isReadyToRender recursively checks that every dependent
 * template can be found through BoxEnvironment and is itself ready. isStale compares the fetch
 * time with the time-to-live, and invalidate forces the template to read as stale.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.BoxParamExpression
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.ui.activity.StatusBarTheme
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Scene template built from its JSON definition.
 */
class JGOSceneTemplate(
    json: JSONObject?,
    requestedSceneTemplateId: String,
    environment: BoxEnvironment
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L

        // The threshold by which point we display the loading spinner
        private var loaderThreshold = 1000L

        // extracts other scene identifiers that current scene is dependent on
        @Suppress("UNCHECKED_CAST")
        private fun collectActions(
            dependentsList: ArrayList<String>,
            actionsList: ArrayList<String>,
            json: JSONObject?
        ) {
            // Walks the whole JSON tree; keys are compared ignoring case.
            if (json == null) return
            // Keys are compared ignoring case. "include" adds a scene reference; "doneHandler" and
            // "actionHandler" add to both lists; "pressHandler" adds only to the actions list. Any
            // other object value is searched recursively, and arrays are searched only through
            // their object elements. The values of handler keys are not searched any further, and
            // null values are skipped.
            for (key in json.keys as Set<String>) {
                val jsonObj = JsonParser.getValue(json, key) ?: continue
                if (JsonEquality.equalsCaseSensitive(key, "include", caseSensitive = false)) {
                    collectIncludeRef(dependentsList, actionsList, jsonObj)
                } else if (JsonEquality.equalsCaseSensitive(key, "doneHandler", caseSensitive = false)
                    || JsonEquality.equalsCaseSensitive(key, "actionHandler", caseSensitive = false)
                ) {
                    collectHandlers(dependentsList, actionsList, jsonObj)
                } else if (JsonEquality.equalsCaseSensitive(key, "pressHandler", caseSensitive = false)) {
                    // Tap handlers only contribute actions, not dependencies.
                    collectHandlers(null, actionsList, jsonObj)
                } else if (jsonObj is JSONObject) {
                    collectActions(dependentsList, actionsList, jsonObj)
                } else if (jsonObj is JSONArray) {
                    for (index in 0 until jsonObj.size) {
                        val jsonArrayObj = JsonParser.getValueAt(jsonObj, index)
                        if (jsonArrayObj is JSONObject) {
                            collectActions(dependentsList, actionsList, jsonArrayObj)
                        }
                    }
                }
            }
        }

        // extracts other scene identifiers from handlers array
        private fun collectHandlers(
            dependentsList: ArrayList<String>?,
            actionsList: ArrayList<String>,
            handlersJson: Any?
        ) {
            // A handler value that is not an array contributes nothing.
            if (handlersJson !is JSONArray) return

            ServiceContainer.container.actionFactory.collectNames(
                handlersJson, dependentsList, actionsList
            )
        }

        // extracts other scene identifiers from "include": sceneId
        private fun collectIncludeRef(
            dependentsList: ArrayList<String>,
            actionsList: ArrayList<String>,
            includeObj: Any?
        ) {
            // A value that does not convert to a string ends the lookup here.
            var includeRef: String? = ValueConverter.asString(includeObj) ?: return

            // A dynamic reference is evaluated through a temporary string attribute that has no
            // node. If the result is null, is not a valid scene id, or is still dynamic, it is
            // ignored.
            if (BoxParamExpression.isDynamicValue(includeRef!!, JGONodeAttributeKey.NONE)) {
                // resolve a dynamic include reference to its rendered value
                val fakeAttr = JGONodeAttribute.createStringAttribute(null,
                    JGONodeAttributeValueType.NA_VT_STRING, includeRef, JGONodeAttributeKey.NONE)
                includeRef = ValueConverter.asString(fakeAttr.value)
            }

            if (includeRef == null
                || !SceneNavigator.isValidSceneId(includeRef)
                || BoxParamExpression.isDynamicValue(includeRef, JGONodeAttributeKey.NONE)
            ) {
                return
            }

            // Both lists are deduplicated here, so each id appears at most once in each.
            if (!dependentsList.contains(includeRef)) {
                dependentsList.add(includeRef)
            }

            if (!actionsList.contains(includeRef)) {
                actionsList.add(includeRef)
            }
        }

        @Suppress("ComplexCondition", "UNCHECKED_CAST")
        private fun collectImageSourcesFrom(json: JSONObject, imagesList: MutableSet<String>) {
            // Only string values under an "imgSrc" key (matched ignoring case) that are not
            // dynamic are collected, resolved through UrlBuilder. The set drops duplicate URLs.
            for (key in json.keys as Set<String>) {
                val jsonObj = JsonParser.getValue(json, key) ?: continue
                if (jsonObj is String && JsonEquality.equalsCaseSensitive(key, "imgSrc", false)) {
                    val value = jsonObj
                    if (!BoxParamExpression.isDynamicValue(value, JGONodeAttributeKey.NONE)) {
                        imagesList.add(UrlBuilder.resolveUrl(value))
                    }
                } else if (jsonObj is JSONObject) {
                    collectImageSourcesFrom(jsonObj, imagesList)
                } else if (jsonObj is JSONArray) {
                    for (index in 0 until jsonObj.size) {
                        val jsonArrayObj = JsonParser.getValueAt(jsonObj, index)
                        if (jsonArrayObj is JSONObject) {
                            collectImageSourcesFrom(jsonArrayObj, imagesList)
                        }
                    }
                }
            }
        }
    }

    val id: String
    val ttl: Long
    /**
     * Set when the template is constructed and reset to 0 by invalidate; isStale measures from
     * this value.
     */
    var lastFetched: Long
        private set
    /**
     * Stored as an ordinal; the orientation property maps it back through valueOf.
     */
    private val orientationLock: Int
    val statusBarTheme: StatusBarTheme?
    val variables = HashMap<String, JGOVariable>()
    /**
     * actionsList, dependentsList and imagesList are caches where null means "not computed yet".
     */
    private var actionsList: ArrayList<String>? = null
    private var dependentsList: ArrayList<String>? = null
    private var imagesList: LinkedHashSet<String>? = null
    private var rootBoxJsonObj: JSONObject?
    val rootBoxJson: String?
    var lastRenderTime: Long = 0L

    init {
        // Falls back to the requested id when the JSON has no "id".
        id = JsonParser.getString(json, "id", requestedSceneTemplateId)!!
        // Int.MIN_VALUE marks a missing "ttl", which defaults to 86400 seconds. A ttl of 60
        // becomes 60000 ms.
        var ttlSeconds = JsonParser.getLong(json, "ttl", Int.MIN_VALUE.toLong())
        if (ttlSeconds == Int.MIN_VALUE.toLong()) {
            ttlSeconds = 24 * 60 * 60  // One day (24 hours)
        }
        ttl = ttlSeconds * 1000 // In milliseconds
        lastFetched = System.currentTimeMillis()
        orientationLock =
            JGOOrientationType.getOrientationType(
                JsonParser.getString(json, "orientation", requestedSceneTemplateId)
            ).ordinal
        statusBarTheme = JsonParser.getEnum(json, "statusBarTheme", StatusBarTheme::class.java)
        // The string form is kept so that getRootBoxJsonObject can re-parse the object whenever
        // the field is null.
        rootBoxJsonObj = JsonParser.getJsonObject(json, "root_box")
        rootBoxJson = rootBoxJsonObj?.toString()

        // Parse variables
        val varsObj = JsonParser.getJsonObject(json, "variables")
        // Entries with null names, and entries for which createVariable returns null, are skipped.
        if (varsObj != null) {
            @Suppress("UNCHECKED_CAST")
            for (name in varsObj.keys as Set<String?>) {
                if (name != null) {
                    val varObj = JsonParser.getJsonObject(varsObj, name)
                    val variable = JGOVariable.createVariable(name, varObj, id, environment)
                    if (variable != null) {
                        addVariable(variable)
                    }
                }
            }
        }
    }

    /**
     * Both caches are replaced with fresh lists and filled from the root box. Invalid scene ids
     * are then removed from the dependents only, while the actions list keeps every name. It is
     * called only from the synchronized getters.
     */
    private fun collectDependencies(): Pair<ArrayList<String>, ArrayList<String>> {
        dependentsList = ArrayList()
        actionsList = ArrayList()

        // extracts other scene identifiers that current scene is dependent on
        collectActions(dependentsList!!, actionsList!!, getRootBoxJsonObject())
        val iterator = dependentsList!!.iterator()
        while (iterator.hasNext()) {
            if (!SceneNavigator.isValidSceneId(iterator.next())) {
                iterator.remove()
            }
        }
        return Pair(dependentsList!!, actionsList!!)
    }

    fun getRootBoxJsonObject(): JSONObject? {
        if (rootBoxJsonObj != null) return rootBoxJsonObj
        rootBoxJsonObj = JsonParser.parseJsonObject(rootBoxJson)
        return rootBoxJsonObj
    }

    fun destroy() {
        variables.clear()
        dependentsList?.clear()
        actionsList?.clear()
    }

    /**
     * Each list is computed at most once. destroy clears the lists but leaves them non-null, so
     * later calls return empty lists instead of recomputing them.
     */
    @Synchronized
    fun getActionsList() = actionsList ?: collectDependencies().second

    @Synchronized
    fun getDependentsList() = dependentsList ?: collectDependencies().first

    /**
     * Set of all known image sources (may be incomplete due to dynamics)
     */
    @Synchronized
    fun getKnownImageSources(): LinkedHashSet<String> {
        var result = imagesList
        if (result == null) {
            result = LinkedHashSet()
            imagesList = result
            rootBoxJsonObj?.let { rootObj ->
                collectImageSourcesFrom(rootObj, result)
            }
        }
        return result
    }

    val orientation get() = JGOOrientationType.valueOf(orientationLock)

    /**
     * processedIds is shared across the recursion so that cycles end: if A depends on B and B
     * depends on A, B skips A. The method returns false as soon as any dependent template is
     * missing or not ready.
     */
    fun isReadyToRender(processedIds: ArrayList<String>): Boolean {
        processedIds.add(id)

        var result = true
        for (id in getDependentsList()) {
            if (processedIds.contains(id)) continue

            val sceneTerminator = BoxEnvironment.getInstance().getSceneTemplate(id)
                ?: return false // Skip rendering if it misses some scene template

            if (!sceneTerminator.isReadyToRender(processedIds)) {
                result = false
                break
            }
        }
        return result
    }

    /**
     * With a ttl of 60000, a template fetched 70 s ago is stale. A negative ttl never goes stale.
     * After invalidate, any non-negative ttl reports stale.
     */
    val isStale: Boolean get() = ttl >= 0 && System.currentTimeMillis() - lastFetched >= ttl

    /**
     *  Used to determine if we should immediately draw the scene, or show a loading spinner
     */
    fun shouldShowLoader(): Boolean {
        // Returns true when no render time has been recorded, or when the recorded time is at
        // least 1000; a time of 1200 gives true and 400 gives false.
        return lastRenderTime == 0L || (lastRenderTime >= loaderThreshold)
    }

    fun invalidate() {
        lastFetched = 0L
    }

    /**
     * Empty names are ignored, and when a name repeats, the first variable registered keeps it.
     */
    private fun addVariable(variable: JGOVariable) {
        val name = variable.name
        if (name.isNotEmpty()) {
            if (variables[name] == null) {
                variables[name] = variable
            }
        }
    }
}
