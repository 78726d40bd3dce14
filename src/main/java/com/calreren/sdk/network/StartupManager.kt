/*
 * Runs the session startup request and applies its result. start records the mode and sends one
 * request tagged TAG; its JSON reply is parsed into StartupResponse for handleResponse, and
 * failures go to handleError. Both handlers set finished and then stop while paused. A usable
 * reply stores the app id, registers server variables, prefetches audio and video files, sets
 * globals and long-poll values, then checks whether the home or start scene changed. In push mode
 * that result goes to sceneDownloadQueue and only a change continues; otherwise scene ids, timeout
 * and theme are stored and a replace-root navigation is queued.
 */
package com.calreren.sdk.network

import com.android.volley.VolleyError
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.box.VariableStore
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.NavigationStack
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.StatusBarTheme
import com.calreren.sdk.util.JGOWirelessAndNetworkInfo
import org.json.simple.JSONObject

// Handles session startup logic and error handling policy
class StartupManager internal constructor(
    private val appDelegate: AppDelegate,
    private val networkQueue: RequestManager,
    private val sceneDownloadQueue: ScenePrefetchQueue,
    private val settings: SettingsStore,
    private val variableMonitor: VariableManager,
    private val report: JGOReport,
    private val sceneStack: NavigationStack,
    private val actionQueue: ActionQueue,
    private val eagerFileCache: EagerFileCache,
    private val sceneGlobals: VariableStore,
    private val environment: BoxEnvironment,
    private val loading: LoadingManager,
    private val dialogs: DialogQueue) {

    /**
     * Holds the mode given to start; MODE_PREVIEW and MODE_PUSH select the branches in pause and
     * both handlers.
     */
    private var state = SceneFetcher.MODE_PREVIEW
    private var paused = false
    /**
     * Set by either handler even while paused, and reset only by start.
     */
    private var finished = false

    val isFinished get() = finished
    val isPaused get() = paused

    /**
     * Triggers a session initialization, requesting startup data from the box server
     */
    fun start(mode: Int) {
        paused = false
        finished = false

        state = mode

        val callback = JsonCallbackAdapter(
            { handleResponse(StartupResponse(it)) },
            { handleError(it) })

        // Tagging with TAG lets pause cancel this request by the same tag.
        networkQueue.makeRequest(callback,
            null,
            TAG,
            1,
            UrlBuilder.getApiUrl("startup"),
            RequestManager.defaultRetryPolicy())
    }

    fun pause() {
        paused = true
        // In other modes the request keeps running, and its result is dropped by the paused checks
        // in the handlers.
        if (state == SceneFetcher.MODE_PUSH) {
            // cancel push requests if need to interrupt startup
            networkQueue.cancelRequests(TAG)
        }
    }

    fun resume() {
        paused = false
    }

    private fun handleResponse(response: StartupResponse) {
        sceneDownloadQueue.markStartupDone()
        if (state == SceneFetcher.MODE_PREVIEW) {
            loading.clearFetchMessage()
        }

        finished = true

        // finished is already set and markStartupDone already called, so callers see the startup
        // as done even though its data is ignored.
        if (paused) {
            return // should not update state when paused
        }

        val data = response.data
        // Failure or a missing data object: push mode reports no change, and preview mode just
        // stops.
        if (!response.success || data == null) {
            if (state == SceneFetcher.MODE_PUSH) {
                sceneDownloadQueue.onPrefetchResult(false)
            }
            return
        }

        // store the app id
        settings.setAdId(data.appId)

        // Each entry pairs a trimmed variable name with its parsed value type.
        for ((first, second) in data.variables) {
            val variable = JGOVariable.createServerVariable(first, second, environment)
            variableMonitor.requestSceneVariable(variable, null)
        }

        eagerFileCache.prefetch(data.audios, EagerFileCache.Scope.AUDIO)
        eagerFileCache.prefetch(data.videos, EagerFileCache.Scope.VIDEO)

        // global variables
        data.globals?.let { sceneGlobals.setValues(it) }

        // configure long poll
        settings.setRefreshParams(data.longPollDelay, data.longPollThreshold)

        // set when either the home scene or the start scene has changed
        var isSceneChanged = true

        // if the home scene has changed, make it the root
        val isHomeChanged = settings.hasUserChanged(
            accountId = data.homeSceneId,
            displayName = data.homeContentId)
        // The home change wins; the start scene is compared only when the home scene is unchanged.
        // If the home scene is the same and the start scene differs, the stack resets to first and
        // isSceneChanged stays true; if both match, it becomes false.
        if (isHomeChanged) {
            report.logInfo(
                JGOReportEventType.DEBUG_STARTUP,
                "home_scene changed: (${data.homeSceneId},${data.homeContentId})")
            sceneStack.setRoot(data.homeSceneId, data.homeContentId)
        } else {
            // otherwise, if the start scene has changed, reset to it
            val isStartupSceneChanged = settings.hasRegionChanged(
                regionCode = data.startSceneId,
                city = data.startContentId)
            if (isStartupSceneChanged) {
                report.logInfo(
                    JGOReportEventType.DEBUG_STARTUP,
                    "start_scene changed: (${data.startSceneId},${data.startContentId})")
                sceneStack.resetToFirst()
            } else {
                isSceneChanged = false
            }
        }

        sceneDownloadQueue.markStartupDone()
        // Preview mode always goes on to store and navigate; push mode returns here when nothing
        // changed.
        if (state == SceneFetcher.MODE_PUSH) {
            sceneDownloadQueue.onPrefetchResult(isSceneChanged)
            if (!isSceneChanged) {
                return // nothing changed, keep the current scenes
            }
        }

        // store home/start scene info
        settings.setAccountId(data.homeSceneId)
        // These writes come after the hasUserChanged and hasRegionChanged checks, which were given
        // the same ids.
        settings.setDisplayName(data.homeContentId)
        settings.setRegionCode(data.startSceneId)
        settings.setCity(data.startContentId)

        // configure return timeout
        data.returnTimeout?.let { settings.setAttemptCount(it) }

        // set the preferred status bar theme
        settings.setStatusBarTheme(data.statusBarTheme)

        // navigate to the new scene
        actionQueue.enqueue(NavigationAction(
            JGOActionType.AT_REPLACE_ROOT_SCENE,
            JGOCauseType.CT_SERVER,
            null,
            ValueWithTransition(data.startSceneId, data.startContentId)))
    }

    private fun handleError(e: VolleyError?) {
        finished = true

        if (paused) {
            return
        }

        // Read once here and used both in the log text and to choose the branch below.
        val status = JGOWirelessAndNetworkInfo.wifiStatus
        e?.let {
            report.logError(JGOReportEventType.DEBUG_STARTUP, buildString {
                append("startup error= ")
                val message = e.message
                append(message ?: "n/a")
                // networkResponse is null when no HTTP response arrived, so the status code is
                // added only when one exists.
                if (e.networkResponse != null) {
                    append(", statusCode= ").append(e.networkResponse.statusCode)
                }
                append(", ").append(JGOWirelessAndNetworkInfo.wifiStatusText)
            })
        }

        when {
            // Preview mode always shows the message, whatever the wifi state; push mode ignores
            // the error while wifi is connecting and otherwise reports no change.
            state == SceneFetcher.MODE_PREVIEW -> {
                loading.clearFetchMessage()
                dialogs.enqueue(DialogRequest.Message(
                    msg = "Content Not Available"))
            }
            status == JGOWirelessAndNetworkInfo.WifiStatus.CONNECTING -> {
                // ignore startup failures while wifi is still connecting
            }
            else -> {
                // if the startup request fails/is unavailable
                // start prefetching as if the request failed
                sceneDownloadQueue.onPrefetchResult(false)
            }
        }
    }

    /**
     * success defaults to false, and data is null without a "data" object; handleResponse treats
     * either as failure.
     */
    private class StartupResponse(data: JSONObject) {
        val success = JsonParser.getBoolean(data, "success", false)
        val data = JsonParser.getJsonObject(data, "data")?.let { StartupData(it) }

        class StartupData(data: JSONObject) {
            val appId: String? = JsonParser.getString(data, "app_id")

            val startSceneId: String? = JsonParser.getString(data, "startSceneId")
            val startContentId: String? = JsonParser.getString(data, "startContentId")

            val homeSceneId: String? = JsonParser.getString(data, "homeSceneId")
            val homeContentId: String? = JsonParser.getString(data, "homeContentId")

            val statusBarTheme: StatusBarTheme? =
                JsonParser.getEnum(data, "statusBarTheme", StatusBarTheme::class.java)

            /**
             * Sent as a string: "15" becomes 15, while an empty or non-numeric value becomes null,
             * so setAttemptCount is skipped.
             */
            val returnTimeout = JsonParser.getString(data, "returnTimeout")
                ?.takeIf { !it.isNullOrEmpty() }
                ?.toIntOrNull()

            /**
             * Missing values fall back to 30.0 and 2.0.
             */
            val longPollThreshold = JsonParser.getDouble(data, "longPollThreshold", 30.0).toFloat()
            val longPollDelay = JsonParser.getDouble(data, "longPollDelay", 2.0).toFloat()

            /**
             * Comma-separated "name:type" entries. For "a:X,b," the trailing empty entry is
             * dropped, "a" maps to parse("X") and "b" to OBJECT; a missing field gives an empty
             * list.
             */
            val variables = JsonParser.getString(data, "variables")
                ?.split(",")
                ?.dropLastWhile { it.isEmpty() }
                ?.map {
                    val mapping = it
                        .split(":")
                        .dropLastWhile { mapping -> mapping.isEmpty() }

                    // An empty entry, as in "a,,b", splits to nothing after dropping empties, so
                    // it yields name "" with OBJECT; only the name is trimmed.
                    mapping.getOrElse(0) { "" }.trim() to if (mapping.size > 1) {
                            JGOVariable.VariableValueType.parse(mapping[1])
                        } else {
                            JGOVariable.VariableValueType.OBJECT
                        }
                } ?: listOf()

            /**
             * Each field is a JSON object encoded as a string, mapping file name to URL, and is
             * parsed by parseFileList below.
             */
            val audios = StartupDataParser.parseFileList(data, "audios")
            val videos = StartupDataParser.parseFileList(data, "videos")
            /**
             * Parsed the same way from a string field; a null result makes handleResponse skip
             * setValues.
             */
            @Suppress("UNCHECKED_CAST")
            val globals = JsonParser.parseJsonObject(JsonParser.getString(data, "globals")) as Map<String, Any?>?

            companion object StartupDataParser {
                // Each key becomes the item name and each value's toString its URL; a null parse
                // result gives an empty list.
                private fun parseFileList(json: JSONObject, key: String): List<EagerFileCache.CacheItem> =
                    JsonParser.parseJsonObject(JsonParser.getString(json, key))
                        ?.map { (key, value) ->
                            EagerFileCache.CacheItem(key.toString(), value.toString())
                        } ?: listOf()
            }
        }
    }

    companion object {
        private val TAG = StartupManager::class.java.simpleName

        @JvmStatic
        val instance get() = ServiceContainer.container.startupManager
    }
}
