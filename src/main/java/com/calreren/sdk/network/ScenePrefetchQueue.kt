/*
 * Keeps an ordered queue of scene ids to download ahead of time and works through it one entry at
 * a time. When a scene becomes visible, its templates are walked for the scene ids their actions
 * name. Ids without a local template are queued, together with the special "fences" and "startup"
 * steps until those have loaded. The head entry is the one in progress: onFencesDone,
 * onPrefetchResult and advanceQueue pop it and, unless busy, start the next.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ObservableUtils

class ScenePrefetchQueue(
    private val report: JGOReport,
    appDelegate: AppDelegate,
    private val environment: BoxEnvironment,
    private val networkQueue: RequestManager
) : LifecycleComponent() {
    private var currentDownloader: SceneFetcher? = null
    private val prefetchQueue = ArrayList<String>()
    private var busy = false
    private val visitedScenes = ArrayList<String>()
    private var startupLoaded = false
    private var fencesLoaded = false

    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, this)
    }

    /**
     * Dispatches the head without removing it; the entry stays at index 0 until a completion call
     * pops it.
     */
    private fun prefetchNext() {
        if (prefetchQueue.size == 0) return
        if (busy) return
        val sceneId = prefetchQueue[0]

        if (JsonEquality.equalsCaseSensitive(sceneId, "startup", caseSensitive = true)) {
            StartupManager.instance.start(SceneFetcher.MODE_PUSH)
        } else if (JsonEquality.equalsCaseSensitive(sceneId, "fences", caseSensitive = true)) {
            FencesFetcher.instance.fetchFences()
        } else {
            // Only one scene download runs at a time, so the previous downloader's requests are
            // cancelled first.
            currentDownloader?.cancelRequests()
            SceneFetcher(networkQueue, environment)
                .also { currentDownloader = it }
                .loadScene(null, sceneId, SceneFetcher.MODE_PUSH)
        }
    }

    fun onSceneVisible(visibleSceneInst: SceneInstance) {
        // cancelPrefetch sets busy, which is cleared right away so work for the new scene can
        // start.
        cancelPrefetch()
        busy = false
        collectScenes(visibleSceneInst)
        prefetchNext()
    }

    fun advanceQueue() {
        if (prefetchQueue.size > 0) {
            prefetchQueue.removeAt(0)
        }
        if (!busy) {
            prefetchNext()
        }
    }

    fun clearFencesLoaded() {
        fencesLoaded = false
    }

    fun cancelPrefetch() {
        busy = true
        StartupManager.instance.pause()
        FencesFetcher.instance.stopFences()
        currentDownloader?.cancelRequests()
    }

    fun clearQueue() {
        cancelPrefetch()
        prefetchQueue.clear()
    }

    fun markStartupDone() {
        startupLoaded = true
    }

    /**
     * Clearing both flags makes the next visible scene queue the fences and startup steps again.
     */
    override fun handlePauseCalreren() {
        cancelPrefetch()
        fencesLoaded = false
        startupLoaded = false
    }

    override fun handleResetCalreren() {
        clearQueue()
        fencesLoaded = false
        startupLoaded = false
        visitedScenes.clear()
    }

    /**
     * enqueueScene inserts at the front, so the last id enqueued runs first. Collecting scenes A
     * and then B gives [B, A], and adding fences and startup makes it [startup, fences, B, A].
     * Entries left over from an earlier scene stay behind these.
     */
    private fun collectScenes(p: SceneInstance) {
        visitedScenes.clear()
        collectScene(p, 0)

        if (!fencesLoaded) {
            enqueueScene("fences")
        }

        if (!startupLoaded) {
            enqueueScene("startup")
        }
    }

    fun onFencesDone() {
        fencesLoaded = true
        if (prefetchQueue.size > 0) {
            prefetchQueue.removeAt(0)
        }
        prefetchNext()
    }

    fun onPrefetchResult(changed: Boolean) {
        if (prefetchQueue.size > 0) {
            prefetchQueue.removeAt(0)
        }
        // When something changed, the queue does not advance here; the next entry waits for
        // another call such as advanceQueue or onSceneVisible.
        if (!changed && !busy) {
            report.logInfo(JGOReportEventType.DEBUG_STARTUP, "nothing has changed, move on...")
            prefetchNext()
        }
    }

    private fun collectScene(scene: SceneInstance, depth: Int) {
        val sceneId = scene.templateId
        if (sceneId != null) {
            // With maxDepth at 3, nested scenes are followed down to depth 3, which is three
            // levels below the visible scene.
            if (depth > maxDepth) {
                return
            }
            if (!visitedScenes.contains(sceneId)) {
                collectSceneName(sceneId, 0)
                scene.rootBox.parentScene?.also {
                    collectSceneName(it.templateId, 0)
                }
                for (nestedScene in scene.childScenes) {
                    collectScene(nestedScene, depth + 1)
                }
            }
        }
    }

    private fun collectSceneName(sceneId: String?, depth: Int) {
        if (depth > maxDepth) {
            return
        }
        if (sceneId != null) {
            if (visitedScenes.contains(sceneId)) {
                return
            }
            visitedScenes.add(sceneId)
            // A template that is already present is walked for the scene ids its actions name;
            // only ids without a local template are queued.
            environment.getSceneTemplate(sceneId)?.also { sceneTemplate ->
                sceneTemplate.getActionsList().forEach { collectSceneName(it, depth + 1) }
            } ?: run {
                enqueueScene(sceneId)
            }
        }
    }

    // Moves the scene to the front of the queue
    private fun enqueueScene(sceneId: String?) {
        if (sceneId != null && SceneNavigator.isValidSceneId(sceneId)) {
            // Removing first keeps each id in the queue only once and moves an existing entry to
            // the front.
            prefetchQueue.remove(sceneId)
            prefetchQueue.add(0, sceneId)
        }
    }

    companion object {
        private val TAG = ScenePrefetchQueue::class.java.simpleName
        private const val maxDepth = 3
        @JvmStatic
        val instance get() = ServiceContainer.container.scenePrefetchQueue
    }
}
