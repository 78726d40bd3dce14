package com.calreren.sdk.ui.tasks

import com.calreren.sdk.actiondata.ChangeTrayAction
import com.calreren.sdk.actiondata.SceneAction
import com.calreren.sdk.actiondata.TrayAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.network.SceneFetcher
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.JGOTray
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.NumberUtils
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Renders scenes into the tray: the scene is built on a background thread, swapped into
 * the tray on the foreground dispatcher, and the tray is then opened or closed.
 * Missing templates are fetched first.
 */
class JGOTrayRenderer(
    private val appDelegate: AppDelegate,
    private val sceneLoader: SceneNavigator,
    private val networkQueue: RequestManager,
    private val environment: BoxEnvironment,
    private val interactionState: InteractionState,
    private val backgroundExecutor: JGOBackgroundThreadExecutor,
    private val actionQueue: ActionQueue,
    private val report: JGOReport,
    private val tray: JGOTray
) {

    private fun renderTray(mTrayData: SceneAction) {
        val startTime = System.currentTimeMillis()
        backgroundExecutor.executeInBackground {
            val scene = buildScene(mTrayData)
            // The scene is built on the background thread; swapping it into the tray runs on the
            // foreground dispatcher.
            withContext(backgroundExecutor.foregroundDispatcher) {
                completeTrayLoad(scene, startTime, mTrayData)
            }
        }
    }

    /**
     * Opens, closes or re-renders the tray on the UI thread, depending on the
     * tray's current edge and whether it is open.
     */
    private fun showTray(trayData: TrayAction) {
        // Set before posting to the UI thread so actions arriving meanwhile see navigation as
        // pending; the posted block clears it.
        interactionState.isNavigationPending = true
        val gravity = trayData.trayEdge
        appDelegate.runOnUiThreadOrPost {
            // Same edge: an open tray is re-rendered if isShown, else closed; a closed tray opens
            // only when isShown is false.
            if (tray.edge == gravity) {
                if (tray.isOpen) {
                    if (trayData.shown) {
                        renderTray(trayData)
                    } else {
                        tray.close()
                    }
                } else {
                    if (!trayData.shown) {
                        tray.open(gravity)
                    }
                }
            } else {
                // Change sides
                if (tray.isOpen) {
                    tray.close()
                } else {
                    tray.open(gravity)
                }
            }

            // Reached on every branch, so the flag is always cleared and the action completed once
            // per call.
            interactionState.isNavigationPending = false
            actionQueue.complete(trayData)
        }
    }

    private fun completeTrayLoad(scene: SceneInstance, startTime: Long, trayData: SceneAction) {
        interactionState.isNavigationPending = false
        swapTray(scene, trayData)
        logLoadTime(startTime, trayData)
        // TrayAction defers to showTray, which completes it itself; isShown is reset afterwards, so
        // the next showTray for it takes the not-shown branches.
        if (trayData is TrayAction) {
            showTray(trayData)
            trayData.shown = false
            return
        }
        // Restarts the tray view timing only when contents change in an already open tray.
        if (trayData is ChangeTrayAction && tray.isOpen) {
            report.logTrayViewTime()
            report.startTrayView(trayData.toParams())
        }
        actionQueue.complete(trayData)
    }

    /**
     * set new contents as the active page contents and destroy previous activeScene
     */
    private fun swapTray(scene: SceneInstance, trayData: SceneAction) {
        // The old scene's root box and scene are destroyed before the new one replaces them.
        tray.activeScene?.let {
            it.rootBox.destroy()
            it.destroy()
        }
        tray.setActiveScene(scene)

        scene.rootBox.observer.updateFromBox()
        if (trayData is TrayAction) {
            val size = trayData.trayWidth
            // When no size is set, the tray height falls back to environment.boxWidth.
            tray.setHeight(if (!NumberUtils.isSet(size)) environment.boxWidth else size)
        }
    }

    private fun logLoadTime(startTime: Long, trayData: SceneAction) {
        // Divided as a Float, so 1234 ms gives about 1.23 s, formatted with Locale.US to keep a
        // '.' decimal separator.
        val totalSeconds = ((System.currentTimeMillis() - startTime) / 1000f).toDouble()

        val params = HashMap<String, String>()
        params[JGOReport.KEY_DURATION] = String.format(Locale.US, "%.2f", totalSeconds)
        val sceneData = trayData.toParams()
        report.logInfoForScene(
            event = JGOReportEventType.SCENE_LOAD_TIME,
            scene = sceneData,
            message = String.format(Locale.US, "load time (tray) for %s: %.2f secs", sceneData.toString(), totalSeconds),
            data = params
        )
    }

    private fun buildScene(trayData: SceneAction): SceneInstance {
        val sceneTemplate = environment.getSceneTemplate(trayData.sceneTemplateId)
        return sceneLoader.createScene(sceneTemplate, trayData.sceneContentId)
    }

    fun openTray(trayData: TrayAction) {
        val contentId = trayData.sceneTemplateId
        val primaryValue = trayData.sceneContentId
        val hasLoaded = environment.getSceneTemplate(contentId) != null
        if (hasLoaded) {
            // Template is available; reuse the active scene when it already shows the same contents
            val activeScene = tray.activeScene
            // True only when an active scene exists and both template and content ids match
            // case-sensitively.
            val shouldRender =
                activeScene != null &&
                    JsonEquality.equalsCaseSensitive(contentId, activeScene.templateId, caseSensitive = true) &&
                    JsonEquality.equalsCaseSensitive(primaryValue, activeScene.contentId, caseSensitive = true)
            if (shouldRender) {
                showTray(trayData)
            } else {
                interactionState.isNavigationPending = true
                renderTray(trayData)
            }
        } else {
            // Pending tag fetches are cancelled before the preview fetch of this action's
            // template.
            networkQueue.cancelFetchTags()
            // No template loaded yet, use the Scene fetcher to fetch the template
            val sceneFetcher = SceneFetcher(networkQueue, environment)
            sceneFetcher.loadAction(trayData, SceneFetcher.MODE_PREVIEW)
        }
    }

    fun openData(data: ChangeTrayAction) {
        val contentId = data.sceneTemplateId
        val hasLoaded = (environment.getSceneTemplate(contentId) != null)
        if (hasLoaded) {
            interactionState.isNavigationPending = true
            renderTray(data)
        } else {
            networkQueue.cancelFetchTags()
            // No template loaded yet, use the Scene fetcher to fetch the template
            val sceneFetcher = SceneFetcher(networkQueue, environment)
            sceneFetcher.loadAction(data, SceneFetcher.MODE_PREVIEW)
        }
    }

    companion object {
        private val tag = JGOTrayRenderer::class.java.simpleName
    }
}
