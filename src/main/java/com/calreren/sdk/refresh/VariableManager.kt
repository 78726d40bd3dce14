/*
 * Tracks one VariableRefresher per variable name, and only names registered through
 * requestSceneVariable or the listener methods can be requested. requestVariable puts a request
 * map into batchRequestsQueue, which is shared with EventSendTask on the single sender thread.
 * pendingRequests keeps a name from being queued twice until dispatchResults, cancelPendingRequest
 * or clearAllQueues releases it. Answers come back through applyVariables, which writes on the UI
 * thread, and through dispatchResults, which reschedules each name. contentIds attaches a stored
 * content id to every later request for that name.
 */
package com.calreren.sdk.refresh

import android.os.Handler
import com.android.volley.VolleyError
import com.calreren.sdk.actiondata.JGOADSetVariable
import com.calreren.sdk.actiondata.MarkContentReadAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.network.ResponseCallback
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.ObservableUtils
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Keeps the server variables of the shown scenes and of startup fresh. A request for a variable
 * joins the current batch, which EventSendTask posts to the variables endpoint; BatchResponseListener
 * hands the answer back here. Each variable is then scheduled again after its ttl, or sooner when
 * the server asked for long polling.
 */
class VariableManager(
    private val environment: BoxEnvironment,
    networkManager: RequestManager,
    val appDelegate: AppDelegate,
    val settings: SettingsStore,
    private val actionQueue: ActionQueue,
    val report: JGOReport,
    private val errors: JGOErrors
) : LifecycleComponent() {

    /** Receives the values of each successful batch before they are applied. */
    interface Callback {
        fun onResult(values: JSONObject?)
    }

    /**
     * Environment variables that this manager sets; each change is sent to subscribers.
     */
    inner class EnvVariables : EventQueue<JGOVariable>() {
        /**
         * The environment's variable is posted to subscribers after the write. If the environment
         * has no variable of that name, nothing is posted.
         */
        fun setVariableValue(name: String, value: Any?) {
            environment.setVariableValue(name, value)
            environment.getVariable(name)?.let { post(it) }
        }
    }

    val networkQueue: RequestManager = networkManager
    val envVariables = EnvVariables()
    /**
     * Shared with the sender thread. Any read-then-act on it, such as add-and-size or filtered
     * removal, locks the list itself.
     */
    val batchRequestsQueue: MutableList<Map<String, Any>> = Collections.synchronizedList(ArrayList())
    var callback: Callback? = null
    var isReady = false
    var isPaused = false
    var handler: Handler? = null
    /**
     * Batch size used by requestVariable to decide when a new send starts; batchCount goes back to
     * 0 through resetBatchFor.
     */
    var batchLimit = 16
    var batchCount = 0

    private val variableEntries = ConcurrentHashMap<String, VariableRefresher>()
    private val contentIds = ConcurrentHashMap<String, String>()
    /**
     * Names that are queued or awaiting a batch answer.
     */
    private val pendingRequests = Collections.synchronizedSet(HashSet<String>())
    /**
     * A plain HashMap, so every access locks on the map itself.
     */
    private val sceneVariables = HashMap<SceneInstance, MutableSet<JGOVariable>>()

    /** One thread, so batches go out in the order they were started. */
    private val sender = Executors.newSingleThreadExecutor()

    init {
        // Subscribing lets the lifecycle handlers below receive the app's start, pause and reset
        // events.
        ObservableUtils.subscribe(appDelegate.appCycleEvents, this)
    }

    override fun handleStartCalreren() = refresh()

    /** Requests every variable whose ttl has passed. */
    fun refresh() {
        appDelegate.runOnUiThread(PageRefreshTask(this))
    }

    override fun handlePauseCalreren() {
        isPaused = true
        // A pause drops the pending scene work but keeps the values already held.
        clearAllQueues()
    }

    override fun handleResetCalreren() {
        // A reset passes false to invalidateAll, so values are kept and only fetched again.
        invalidateAll(false)
    }

    /**
     * Returns the live concurrent map, not a copy.
     */
    fun getVariableEntries(): Map<String, VariableRefresher> = variableEntries

    private fun entryFor(variable: JGOVariable): VariableRefresher =
        variableEntries.getOrPut(variable.name) { VariableRefresher(variable) }

    //#region batches
    /**
     * Adds the variable to the batch. The first request of each batch of batchLimit starts a send,
     * which takes at most batchLimit requests.
     */
    fun requestVariable(name: String?) {
        // A name without an entry, or a null name, is ignored.
        val entry = name?.let { variableEntries[it] } ?: return
        // A name that is already pending is not queued again.
        if (!pendingRequests.add(name)) {
            return
        }
        entry.variable.lastRequestedTime = System.currentTimeMillis()
        val request = HashMap<String, Any>()
        request[KEY_NAME] = name
        request[KEY_TYPE] = entry.variable.type.name.lowercase()
        contentIds[name]?.let { request[KEY_CONTENT_ID] = it }
        val startSend = synchronized(batchRequestsQueue) {
            batchRequestsQueue.add(request)
            // With a batchLimit of 16, the 1st request, at size 1, starts a send and the 2nd to
            // 16th join it. The 17th, at size 17, starts another. With a limit of 1, size % 1 is
            // always 0, which is why the second test exists.
            batchRequestsQueue.size % batchLimit == 1 || batchLimit == 1
        }
        if (startSend) {
            sender.execute(EventSendTask(this))
        }
    }

    fun cancelPendingRequest(name: String?) {
        if (name == null) return
        synchronized(batchRequestsQueue) {
            // Only queued requests are removed. A batch already sent still answers through
            // dispatchResults.
            batchRequestsQueue.removeAll { it[KEY_NAME] == name }
        }
        pendingRequests.remove(name)
    }

    /** Drops the pending scene-variable work; the startup's variables, which no scene fetches, are still sent. */
    fun clearAllQueues() {
        synchronized(batchRequestsQueue) {
            // Requests whose variable is known and not fetchable are kept. A name missing from
            // variableEntries gives null, which is not false, so its request is removed too.
            batchRequestsQueue.removeAll { variableEntries[it[KEY_NAME] as String]?.variable?.isFetchable != false }
            // Afterwards pendingRequests holds only the names still in the queue, so the removed
            // ones can be requested again.
            pendingRequests.retainAll(batchRequestsQueue.map { it[KEY_NAME] as String })
        }
        for (entry in variableEntries.values) {
            entry.cancelPending(appDelegate)
        }
        appDelegate.runOnUiThread(ResetHandlerTask(this))
    }

    /** A batch answer has come: the pending re-poll is dropped, the answer schedules the next. */
    fun lockManager() {
        appDelegate.runOnUiThread(ResetHandlerTask(this))
    }

    fun resetBatchFor() {
        batchCount = 0
    }

    /** Names the server had no value for count as answered, so they wait out their ttl. */
    fun collectNoValuesFor(names: JSONArray?) {
        if (names == null) return
        val now = System.currentTimeMillis()
        for (name in names) {
            // Entries that are not strings, and names with no entry, are skipped.
            variableEntries[name as? String ?: continue]?.variable?.lastUpdatedTime = now
        }
    }

    /**
     * Each requested variable is scheduled again: after its ttl when the batch was answered, after
     * the long delay when it failed.
     */
    fun dispatchResults(requests: List<*>, success: Boolean) {
        for (request in requests) {
            // Entries that are not maps, or that lack a string name, are skipped.
            val name = (request as? Map<*, *>)?.get(KEY_NAME) as? String ?: continue
            pendingRequests.remove(name)
            // The name leaves pendingRequests before refresh, so a request that refresh triggers
            // is not treated as a duplicate.
            variableEntries[name]?.refresh(!success, false, this, appDelegate)
        }
    }
    //#endregion

    //#region values
    fun applyVariables(values: JSONObject?) {
        if (values == null) return
        val now = System.currentTimeMillis()
        // now is taken on arrival, before the post, so every value in the batch gets the same
        // update time.
        appDelegate.runOnUiThread(Runnable {
            for ((key, value) in values) {
                val name = key as? String ?: continue
                val variable = variableEntries[name]?.variable
                    ?: environment.getVariableByKey(JGOVariable.qualifiedName(name, null, JGOVariable.VariableSource.SERVER))
                    ?: continue
                variable.setLastValue(value)
                variable.lastUpdatedTime = now
            }
        })
    }

    fun markVariablesRequested(values: JSONObject?) {
        if (values == null) return
        val now = System.currentTimeMillis()
        for (key in values.keys) {
            variableEntries[key as? String ?: continue]?.variable?.lastRequestedTime = now
        }
    }

    /** The server invalidated the variable: it is fetched again. */
    fun releaseVariableEntry(name: String?) {
        val entry = name?.let { variableEntries[it] } ?: return
        // The order matters: cancelling first removes the name from pendingRequests, otherwise
        // requestVariable would treat the new request as a duplicate and skip it.
        entry.variable.invalidate()
        cancelPendingRequest(name)
        requestVariable(name)
    }

    fun refreshVariable(name: String?) {
        releaseVariableEntry(name)
    }

    /** Intentional (a logout) also drops the values; otherwise they are only fetched again. */
    fun invalidateAll(intentional: Boolean) {
        clearAllQueues()
        for (entry in variableEntries.values) {
            if (intentional) {
                entry.resetAndRefresh(appDelegate)
            } else {
                entry.variable.invalidate()
            }
        }
    }
    //#endregion

    //#region scenes
    /** Without a scene (the startup variables) the variable is fetched once, whatever its ttl. */
    fun requestSceneVariable(variable: JGOVariable, scene: SceneInstance?) {
        val entry = entryFor(variable)
        // Without a scene no observer is added, and neither the fetchable flag nor the ttl is
        // checked.
        if (scene == null) {
            requestVariable(variable.name)
            return
        }
        entry.addObserver(scene)
        // A variable that is not fetchable only gains the scene as an observer.
        if (!variable.isFetchable) return
        val elapsed = System.currentTimeMillis() - variable.lastRequestedTime
        // elapsed counts from the last request, not the last update. For example, with a ttl of
        // 60000 and a value requested 45000 ms ago, the entry is rescheduled. A variable never
        // updated, with lastUpdatedTime at 0 or below, is requested at once.
        if (variable.lastUpdatedTime <= 0L || elapsed >= variable.ttl) {
            requestVariable(variable.name)
        } else {
            entry.refresh(false, false, this, appDelegate)
        }
    }

    fun requestNamedVariable(variable: JGOVariable, contentId: String?, scene: SceneInstance?) {
        if (contentId != null) {
            // A null contentId keeps any id stored earlier for the name.
            contentIds[variable.name] = contentId
        }
        requestSceneVariable(variable, scene)
    }

    fun addVariableListener(variable: JGOVariable, scene: SceneInstance?) {
        entryFor(variable).addObserver(scene)
    }

    fun addNamedVariableListener(variable: JGOVariable, contentId: String?, scene: SceneInstance?) {
        if (contentId != null) {
            contentIds[variable.name] = contentId
        }
        addVariableListener(variable, scene)
    }

    fun addSceneVariableListener(variable: JGOVariable, scene: SceneInstance) {
        synchronized(sceneVariables) {
            // The set keeps one copy of a variable per scene.
            sceneVariables.getOrPut(scene) { HashSet() }.add(variable)
        }
    }

    fun removeSceneVariableListener(variable: JGOVariable, scene: SceneInstance) {
        synchronized(sceneVariables) {
            sceneVariables[scene]?.remove(variable)
        }
    }

    /** The scene variables go back to their defaults when their scenes are left. */
    fun clearVariables() {
        synchronized(sceneVariables) {
            for ((scene, variables) in sceneVariables) {
                for (variable in variables) {
                    // Resets run under the map's lock, and the map is then emptied so each
                    // variable is reset once.
                    environment.resetVariableDefault(variable, scene)
                }
            }
            sceneVariables.clear()
        }
    }

    internal fun setVariable(action: JGOADSetVariable) {
        val name = action.varName
        if (!name.isNullOrEmpty()) {
            // Environment-scope writes go through envVariables so subscribers are told;
            // scene-scope writes are not posted here.
            if (action.scope == JGOADSetVariable.Scope.ENV) {
                envVariables.setVariableValue(name, action.value)
            } else {
                // Without a box scene, the navigator's current scene is used. If neither exists,
                // the variable lookup gives null.
                val scene = action.box?.scene ?: ServiceContainer.container.sceneNavigator.currentScene
                val variable = scene?.let { environment.getVariableByKey(JGOVariable.joinName(name, it.templateId)) }
                if (variable == null) {
                    // A missing scene variable is reported without throwing, so the action still
                    // completes.
                    errors.report(RuntimeException("set_variable: no scene variable $name"))
                } else {
                    variable.setLastValue(action.value)
                }
            }
        }
        // Runs on every path, including an empty name or a missing variable, so the action queue
        // is never left waiting.
        actionQueue.complete(action)
    }

    fun markContentRead(action: MarkContentReadAction) {
        setContentRead(action.getContentId(), action.isAlreadyRead())
    }

    fun setContentRead(contentId: String?, alreadyRead: Boolean) {
        // Null or blank content ids send nothing and log nothing.
        if (contentId.isNullOrBlank()) return
        val params = HashMap<String, String>()
        params[KEY_CONTENT_ID] = contentId
        params[KEY_READ] = alreadyRead.toString()
        report.logInfoWithData(JGOReportEventType.MARK_CONTENT_READ, "content read: $contentId", params)
        // Success needs no handling. A failure is only logged, with the HTTP status, or null when
        // there was no response.
        networkQueue.makeRequest(object : ResponseCallback {
            override fun onSuccess(response: JSONObject?, token: Any?) = Unit
            override fun onError(error: VolleyError?, token: Any?) {
                report.logError(JGOReportEventType.MARK_CONTENT_READ, "mark content read failed > ${error?.networkResponse?.statusCode}")
            }
        }, null, MARK_CONTENT_READ_TAG, 1, UrlBuilder.getApiUrl(MARK_CONTENT_READ_TAG), null, params,
            RequestManager.defaultRetryPolicy())
    }
    //#endregion

    companion object {
        const val varsKey = "variables"
        const val tag = "VariableManager"
        private const val MARK_CONTENT_READ_TAG = "mark_content_read"
        private const val KEY_NAME = "name"
        private const val KEY_TYPE = "type"
        private const val KEY_CONTENT_ID = "contentId"
        private const val KEY_READ = "read"

        /**
         * Resolved through the service container on each access, not cached.
         */
        @JvmStatic
        val instance: VariableManager
            get() = ServiceContainer.container.variableManager
    }
}
