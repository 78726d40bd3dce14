package com.calreren.sdk.ui.tasks

import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.NavigationStack
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.refresh.SceneTimerManager
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.JGOTray
import com.calreren.sdk.util.BitmapCache
import com.calreren.sdk.util.JsonEquality
import kotlinx.coroutines.delay

/**
 * Instantiates the view hierarchy from existing box data and root scene template on a
 * background thread. After the scene box view hierarchy is built the ui is updated
 * via the scene loader's set root scene switch method.
 */
class JGORootSceneRenderer internal constructor(
    private val sceneLoader: SceneNavigator,
    private val environment: BoxEnvironment,
    private val backgroundExecutor: JGOBackgroundThreadExecutor,
    private val sceneStack: NavigationStack,
    private val interactionState: InteractionState,
    private val timerMonitor: SceneTimerManager,
    private val variableMonitor: VariableManager,
    private val report: JGOReport,
    private val bitmapCache: BitmapCache,
    private val actionQueue: ActionQueue,
    private val loading: LoadingManager,
    private val tray: JGOTray
) {
    /**
     * Sets navigationPending before any work so other actions wait; every path that finishes the
     * switch clears it again, except when a dialog is left showing.
     */
    fun renderRootScene(sceneData: ValueWithTransition, navData: NavigationAction) {
        interactionState.isNavigationPending = true
        timerMonitor.deactivate()
        variableMonitor.clearAllQueues()
        tray.close()

        // Record logging data for scene change, before the scene change actually occurs
        val from: ValueWithTransition? = sceneStack.peekTop()

        val params = HashMap<String, String>()
        navData.label?.let { params[JGOReport.KEY_BUTTON] = it }
        params[JGOReport.KEY_HOW] = JGOCauseType.getCauseName(navData.causeType)
        if (from != null) {
            params[JGOReport.KEY_FROM] = from.toString()
        }
        params[JGOReport.KEY_TO] = sceneData.toString()
        report.logInfoWithData(
            event = JGOReportEventType.SCENE_CHANGE,
            message = "from (${from}) to (${sceneData})",
            data = params
        )

        // Only the template lookup, scene build and image wait run off the calling thread; the
        // steps above complete before it returns.
        backgroundExecutor.executeInBackground {
            executeInBackground(sceneData, navData)
        }
    }

    suspend fun executeInBackground(sceneData: ValueWithTransition, navData: NavigationAction) {
        // A missing id or template ends here, clearing navigationPending and completing
        // navData.
        val sceneTemplate = loadTemplate(sceneData) ?: run {
            interactionState.isNavigationPending = false
            actionQueue.complete(navData)
            return
        }

        val contentId = sceneData.primaryValue

        val loadingStartTime = System.currentTimeMillis()

        // With no current scene, every target counts as different.
        val isDifferent = if (sceneLoader.currentScene != null) {
            !JsonEquality.equalsCaseSensitive(sceneLoader.currentScene?.templateId, contentId, caseSensitive = true)
        } else {
            true
        }

        // A template with neither root form is dropped from the environment so a later lookup
        // misses, and the action is requeued with the pending flag cleared.
        if (sceneTemplate.rootBoxJson == null && sceneTemplate.getRootBoxJsonObject() == null) {
            reportError(RuntimeException("Scene template $contentId missing root JSON"))
            environment.removeSceneTemplate(contentId)
            interactionState.isNavigationPending = false
            actionQueue.enqueue(navData)
            return
        }

        if (sceneTemplate.shouldShowLoader()) {
            loading.clearFetchMessage()
        }

        // Reset the pending image count before the new scene starts loading images
        bitmapCache.resetPendingCount()

        val start = System.currentTimeMillis()

        val newScene = sceneLoader.createScene(sceneTemplate, sceneData.secondaryValue)

        // Wait for images from bitmapCache to finish loading before continuing
        for (i in 0 until maxIterations) {
            if (bitmapCache.pendingCount <= 0) break // image load task complete
            delay(delayMillis.toLong())
        }

        // Cleared just before the switch so any true value afterwards means the switch itself
        // raised a dialog.
        interactionState.isDialogShowing = false

        sceneLoader.setRootSceneSwitch(
            SceneNavigator.RootSceneSwitch(
                newRootScene = newScene,
                sceneData = sceneData,
                navData = navData,
                navToNewScene = isDifferent,
                renderStartTime = loadingStartTime
            )
        )

        // Stop processing here if a dialog was shown during the switch
        if (!interactionState.isDialogShowing) {
            interactionState.isNavigationPending = false
            actionQueue.complete(navData)
        }
    }

    /**
     * Looks up the scene template in the box environment; when it is missing,
     * the id is removed from the environment and the loading message is cleared.
     */
    private fun loadTemplate(sceneData: ValueWithTransition): JGOSceneTemplate? {
        // A null primary value returns null without touching the environment or loading message.
        val contentId = sceneData.primaryValue ?: return null
        val template = environment.getSceneTemplate(contentId)
        if (template == null) {
            environment.removeSceneTemplate(contentId)
            loading.clearFetchMessage()
            return null
        }
        return template
    }

    companion object {
        private val tag = JGORootSceneRenderer::class.java.simpleName
        private var delayMillis = 25 // delay between checks for pending images
        private var maxIterations = 10
    }
}
