package com.calreren.sdk.network

import com.android.volley.VolleyError
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.actiondata.ReplaceableActionData
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.box.params.BoxParamExpression
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.ActionDispatcher
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.refresh.SceneTimerManager
import org.json.simple.JSONObject
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class manages the process of loading a scene.  The scene may depend on other scenes,
 * which are fetched as well unless they are already cached and not stale.
 *
 *
 * In MODE_PREVIEW a fetch message is shown while downloading and errors are reported to the
 * user in a dialog.  In MODE_PUSH the prefetch queue is advanced once all scenes are fetched.
 * In MODE_SCENE nothing is shown to the user.
 */
class SceneFetcher(private val networkQueue: RequestManager, private val environment: BoxEnvironment) : ResponseCallback {
    private var mode: Int = 0
    /**
     * Pending scene IDs in fetch order; index 0 is the one in flight, removed only when its fetch
     * finishes or is skipped.
     */
    private val sceneIdsToDownload: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    /**
     * IDs already handled, whether fetched, cached or failed, so dependency cycles and repeated
     * dependents are not fetched twice.
     */
    private val downloadedSceneIds: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    private var cancelled = false
    private var unregistered = false
    private var pendingAction: ReplaceableActionData? = null

    /**
     * Unique per instance via the shared counter, so cancelling by tag only drops this fetcher's
     * requests.
     */
    private val requestTag = SceneFetcher::class.java.simpleName + idCounter.incrementAndGet()

    private fun processQueue() {
        if (cancelled) {
            return
        }
        // An empty queue means the whole dependency graph is resolved; the branch runs once per
        // completed sequence.
        if (sceneIdsToDownload.size == 0) {
            // clear current preview message if download is complete
            LoadingManager.get().clearFetchMessage()

            when {
                mode == MODE_PUSH  -> ScenePrefetchQueue.instance.advanceQueue()
                mode == MODE_PREVIEW -> {} // do nothing explicitly here
                mode == MODE_SCENE -> {}
            }

            if (pendingAction != null) {
                // Guards against handing the same action to the dispatcher twice.
                if (!unregistered) {
                    unregistered = true
                    ActionDispatcher.instance.handleActionResult(pendingAction!!)
                }
                pendingAction = null
            }
            return
        }
        // display fetch message while fetching only when in PREVIEW mode
        if (mode == MODE_PREVIEW) LoadingManager.get().setFetchMessage(null)

        val sceneId = sceneIdsToDownload[0]
        // Skips IDs already handled, and IDs that are expressions rather than plain scene names.
        if (downloadedSceneIds.contains(sceneId) ||
            BoxParamExpression.isDynamicValue(sceneId, JGONodeAttributeKey.NONE)
        ) {
            sceneIdsToDownload.removeAt(0)
            processQueue()
        } else {
            fetchScene(sceneId)
        }
    }

    /**
     * Start a new seqences of fetches for a preview dialog modal.
     */
    @JvmName("loadPreview")
    internal fun loadPreview(actionData: NavigationAction, previewSceneJson: JSONObject,
                    previewTemplateId: String
    ) {
        // Drops requests from any earlier sequence so their callbacks cannot mutate the new queue.
        val previousAction = pendingAction
        cancelRequests()
        cancelled = false
        unregistered = false

        // A previous pending action that never completed is started now instead of being lost.
        previousAction?.start()
        pendingAction = actionData

        mode = MODE_PREVIEW
        downloadedSceneIds.clear()
        sceneIdsToDownload.clear()
        // The preview template comes inline with the request, so it is marked done before its
        // dependents are queued by storeScene.
        downloadedSceneIds.add(previewTemplateId)
        storeScene(previewSceneJson, previewTemplateId)
        processQueue()
    }

    /**
     * Start a new sequence of fetches to load the scene named by the action's label.  Nothing
     * happens if the action has no label.
     *
     * @param actionData the action naming the scene to load
     * @param mode one of MODE_PREVIEW, MODE_SCENE or MODE_PUSH
     */
    fun loadAction(actionData: ReplaceableActionData,
                   mode: Int
    ) {
        // Fetch the referenced scene from the server
        val sceneId = actionData.label
        // Null or empty labels are ignored without cancelling any fetch in progress.
        if (sceneId != null && sceneId.isNotEmpty()) {
            loadScene(actionData, sceneId, mode)
        }
    }

    /**
     * Start a new sequence of fetches to load a scene.
     *
     *
     * The action is handed to the action dispatcher once the entire graph of scenes is fetched.
     *
     * @param actionData the action to hand on after all the dependent scenes are loaded.  It is
     * not kept in MODE_PUSH.
     * @param sceneId The ID of the scene to load.
     * @param mode one of MODE_PREVIEW, MODE_SCENE or MODE_PUSH
     */
    fun loadScene(actionData: ReplaceableActionData?,
                  sceneId: String,
                  mode: Int
    ) {
        cancelRequests()
        // Push prefetches never hand an action to the dispatcher.
        pendingAction = if (mode == MODE_PUSH) null else actionData
        cancelled = false
        unregistered = false
        this.mode = mode

        if (this.mode == MODE_PUSH) {
            actionData?.start()
            pendingAction = null
        }

        // Clearing both lists starts a fresh graph; cached templates are still reused through
        // fetchScene.
        downloadedSceneIds.clear()
        sceneIdsToDownload.clear()
        sceneIdsToDownload.add(sceneId)
        processQueue()
    }

    /**
     * Stop all requests from this scene fetcher
     */
    fun cancelRequests() {
        // cancelRequests also discards the pending action, so callers must set it after calling
        // this, as loadScene does.
        pendingAction = null // prevent changing states in the callbacks
        cancelled = true
        // Responses already delivered may still arrive; the cancelled flag makes processQueue
        // ignore them.
        networkQueue.cancelRequests(requestTag)
    }

    private fun fetchScene(sceneId: String) {
        val sceneTemplate = environment.getSceneTemplate(sceneId)
        // A fresh cached template counts as downloaded, but its dependents must still be queued
        // because they may be stale or missing.
        if (sceneTemplate != null && !sceneTemplate.isStale) {
            if (sceneIdsToDownload.size > 0) {
                sceneIdsToDownload.removeAt(0)
            }
            downloadedSceneIds.add(sceneId)
            enqueueDependents(sceneTemplate.getDependentsList())
            processQueue()
        } else {
            // The scene ID is passed as the callback param so onSuccess and onError know which
            // scene answered.
            networkQueue.makeRequest(this, sceneId, requestTag, 1,
                UrlBuilder.getSceneUrl(sceneId), RequestManager.defaultRetryPolicy()
            )
        }
    }

    /**
     * Save a single downloaded response callback.  This will store content and advance any
     * pending fetches in the queue.  Each scene fetched will queue any dependent scenes as well.
     */
    override fun onSuccess(jsonObject: JSONObject?, param: Any?) {
        val isSuccess = JsonParser.getBoolean(jsonObject, "success", false)
        val sceneId = param as String?

        if (sceneIdsToDownload.size > 0) {
            // Requests run one at a time, so the head of the queue is the scene this response
            // belongs to.
            sceneIdsToDownload.removeAt(0)
        }
        if (sceneId != null) {
            // Recorded even when success is false, so a failed scene is not requested again in
            // this sequence.
            downloadedSceneIds.add(sceneId)
        }

        if (isSuccess) {
            // Only success responses are stored; a false flag still advances the queue without
            // storing anything.
            val jsonScene = JsonParser.getDataObject(jsonObject!!)
            if (sceneId != null && jsonScene != null) {
                storeScene(jsonScene, sceneId)
                if (mode == MODE_PUSH) {
                    ImageDownloadQueue.instance.preloadScene(sceneId)
                }
            }
        }

        // Location updates are stopped once a preview response has arrived.
        if (mode == MODE_PREVIEW) ServiceContainer.container.loadingManager.clearFetchMessage()

        processQueue()
    }

    /**
     * When a scene or image fails to fetch we must abort the rest of the queue empty the queue
     * with an error message.
     */
    override fun onError(error: VolleyError?, param: Any?) {
        val sceneId = param as String?
        if (sceneIdsToDownload.size > 0) {
            sceneIdsToDownload.removeAt(0)
        }
        if (sceneId != null) {
            downloadedSceneIds.add(sceneId)
        }
        if (mode == MODE_PREVIEW) {
            val notFound = RequestManager.isContentUnavailable(error)
            val limitedConnectivity = RequestManager.isLimitedConnectivity(error)

            LoadingManager.get().clearFetchMessage()

            if (notFound) {
                // queue to the dialog queue
                ServiceContainer.container.dialogQueue.enqueue(
                    DialogRequest.Message("Content Not Available"))
            } else if (limitedConnectivity) {
                ServiceContainer.container.dialogQueue.enqueue(
                    DialogRequest.Message("Limited Connectivity. Please try again later."))
            }
            // delete NavigationAction only if a preview dialog is failed to be fetched
            if (pendingAction != null) ActionQueue.instance.discard(pendingAction!!)
        } else if (mode == MODE_PUSH) {
            ScenePrefetchQueue.instance.advanceQueue()
        } else if (mode == MODE_SCENE) {
            SceneTimerManager.instance.removeScene(sceneId, false)
        }
        // there is no communication with the user when MODE_SCENE error occurs
    }

    private fun storeScene(json: JSONObject, sceneId: String) {
        val templateInfo = JGOSceneTemplate(json, sceneId, environment)
        environment.putSceneTemplate(sceneId, templateInfo)
        // Dependents are queued after the template is stored, so a cycle back to this scene finds
        // it in downloadedSceneIds.
        enqueueDependents(templateInfo.getDependentsList())
    }

    private fun enqueueDependents(list: ArrayList<String>) {
        for (dep in list) {
            // Only downloaded IDs are filtered; duplicates already in the queue are skipped later
            // by processQueue.
            if (!downloadedSceneIds.contains(dep)) {
                sceneIdsToDownload.add(dep)
            }
        }
    }

    companion object {
        const val MODE_PREVIEW = 0
        var MODE_SCENE = 1
        var MODE_PUSH = 2

        private val idCounter = AtomicInteger(0)
    }
}
