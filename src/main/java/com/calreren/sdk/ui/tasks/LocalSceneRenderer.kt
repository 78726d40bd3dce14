package com.calreren.sdk.ui.tasks

import android.view.View
import android.view.ViewGroup
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.IncludeBox
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.BoxViewFactory
import com.calreren.sdk.ui.view.BoxViewBinding
import com.calreren.sdk.ui.view.InteractionHelper
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Swaps the view tree of an include box for a locally loaded scene, doing box work on a background
 * thread and all view work on the foreground dispatcher.
 */
internal class LocalSceneRenderer(
    private val appDelegate: AppDelegate,
    private val interactionState: InteractionState,
    private val variableMonitor: VariableManager,
    private val environment: BoxEnvironment,
    private val executor: JGOBackgroundThreadExecutor,
    private val actionQueue: ActionQueue,
    private val report: JGOReport
) {

    fun renderLocalScene(
        sceneData: ValueWithTransition,
        fromScene: ValueWithTransition?,
        navData: NavigationAction
    ) {
        // When no template exists for the requested scene, nothing is set pending, logged or
        // scheduled, and navigation stays as it was.
        val sceneNew = environment.getSceneTemplate(sceneData.primaryValue)

        if (sceneNew != null) {
            // Hold off further navigation until the scene has changed
            interactionState.isSceneChangePending = true
            // Clear output queues from previous scene
            variableMonitor.clearAllQueues()
            report.logInfo(
                JGOReportEventType.DEBUG_LOCAL_SCENE_CHANGE, "from ($fromScene) to ($sceneData) " +
                        "(local_nav)")
            executor.executeInBackground { renderInBackground(sceneData, navData) }
        }
    }

    private suspend fun renderInBackground(sceneData: ValueWithTransition, navData: NavigationAction) {
        // Read inside the foreground block, but it is set only on the branch that never reaches
        // that block, so the cancelled path there never runs.
        var isCancelled = false
        val receivingBoxData = navData.getTargetBox()
        if (receivingBoxData !is IncludeBox) {
            reportError(RuntimeException("Cannot replace include, not an include box"))
            isCancelled = true
            withContext(executor.foregroundDispatcher) { finishNavigation(navData) }
        } else {
            val includeBox = receivingBoxData

            // Captured before the include attribute changes and the box is destroyed, so the old
            // view can still be located and unbound afterwards.
            val oaOrig: BoxViewBinding<*, *>? = findVisibleView(includeBox)

            val startLoadTime = System.currentTimeMillis()
            val includeVal = findIncludeAttribute(includeBox, sceneData.primaryValue)
            receivingBoxData.includeAttribute = includeVal

            val rootScene = receivingBoxData.scene.sceneLoader.currentScene
            // Destroying the box here, before the foreground block, means the view holder and
            // parent scene read there come from the box after the include change.
            rootScene?.destroyBox(receivingBoxData)

            // Everything from here on touches Android views, so it must run on the foreground
            // dispatcher.
            withContext(executor.foregroundDispatcher) {
                if (isCancelled) {
                    finishNavigation(navData)
                    return@withContext
                }
                val repHolder = receivingBoxData.viewHolderValue
                // A box without a view holder has nothing to swap, so pending flags are cleared
                // and the navigation is completed.
                if (repHolder == null) {
                    finishNavigation(navData)
                    return@withContext
                }
                val container = repHolder.container
                if (container == null) {
                    reportError(RuntimeException("Include box has no container view"))
                    finishNavigation(navData)
                    return@withContext
                }
                // When we call detachView(), we will unbind the view and release its listeners. We use
                // this index to add the view in the same place.
                var childIndex = -1
                if (oaOrig != null) {
                    // Must be read before detaching, because the new view is inserted at this
                    // index; -1 when there was no old view.
                    childIndex = container.indexOfChild(oaOrig.layoutView)
                    // Unbind the original scene's view tree in UI thread
                    detachView(oaOrig)
                }
                val newScene = receivingBoxData.parentScene
                // This exit calls finishNavigation, so the pending flags set at the start are
                // cleared.
                if (newScene == null || !appDelegate.hasActivity()) {
                    finishNavigation(navData)
                    return@withContext
                }

                val newView = inflateIncludeView(
                    receivingBoxData,
                    container,
                    newScene,
                    childIndex
                )
                logLoadTime(sceneData, startLoadTime)
                val t = SceneNavigator.SceneSwitch(
                    oaOrig?.layoutView,
                    newView.layoutView,
                    navData,
                    newScene,
                    false,
                    false
                )
                // The old layout view (possibly null) and the new one are handed on for the
                // switch; the pending flags are not cleared on this path.
                receivingBoxData.scene.sceneLoader.switchScene(t)
            }
        }
    }

    /**
     * Finds the visible view for an include box.
     *
     * @param includeBox The include box.
     * @return The visible view.
     */
    private fun findVisibleView(includeBox: IncludeBox): BoxViewBinding<*, *>? {
        return includeBox.parentScene?.rootBox?.viewHolderValue
    }

    /**
     * Keeps the expression of the existing include attribute when it has one, so only the value
     * changes to the new scene; otherwise a plain attribute is built.
     */
    private fun findIncludeAttribute(includeBox: IncludeBox, includeVal: String?): JGONodeAttribute {
        val oldAttr = includeBox.includeAttribute
        return if (oldAttr == null || oldAttr.isExpressionless) {
            JGONodeAttribute.createAttribute(
                includeBox,
                JGONodeAttributeKey.BOX_INCLUDE,
                includeVal
            )
        } else {
            JGONodeAttribute.createExpressionAttribute(
                includeBox,
                oldAttr.expression!!,
                JGONodeAttributeKey.BOX_INCLUDE,
                includeVal
            )
        }
    }

    /**
     * Clears both pending flags before completing the navigation, so queued actions are not
     * blocked by this render.
     */
    private fun finishNavigation(navData: NavigationAction) {
        interactionState.isNavigationPending = false
        interactionState.isSceneChangePending = false
        actionQueue.complete(navData)
    }

    /**
     * Cleans up a scene's view tree (does not destroy the scene, just the view tree).
     *
     * @param binding The view container associated with the scene.
     */
    private fun detachView(binding: BoxViewBinding<*, *>?) {
        if (binding != null) {
            val layoutView = binding.layoutView
            val view = binding.view
            // Only ViewGroup trees are unbound; any other view type is reported, and the outer
            // touch listener is still removed.
            if (view is ViewGroup) {
                // Unbind listeners from any views
                InteractionHelper.unbindTree(view)
            } else {
                val error = RuntimeException(
                    "Expected ViewGroup, but got ${view.javaClass.simpleName}")
                reportError(error)
            }
            // Remove listener on outer wrapper
            layoutView.setOnTouchListener(null)
        }
    }

    private fun inflateIncludeView(
        receivingBoxData: IncludeBox,
        container: ViewGroup,
        newScene: SceneInstance,
        childIndex: Int
    ): BoxViewBinding<*, *> {
        val newView = BoxViewFactory.createViewAt(
            container,
            newScene.rootBox,
            childIndex
        )
        // Match visibility of include box
        newView.layoutView.visibility =
            if (receivingBoxData.isVisible) View.VISIBLE else View.GONE
        return newView
    }

    private fun logLoadTime(sceneData: ValueWithTransition, start: Long) {
        // Milliseconds to seconds as a float, e.g. 1234 ms becomes 1.23 in the report.
        val secs = (System.currentTimeMillis() - start) / 1000f
        val logData = HashMap<String, String>()
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        logData[JGOReport.KEY_DURATION] = String.format(Locale.US, "%.2f", secs)
        val msg = String.format(
            Locale.US, "load time for %s: %.2f secs " +
                    "(local_nav)", sceneData, secs)
        report.logInfoWithData(JGOReportEventType.DEBUG_LOCAL_SCENE_LOAD, msg, logData)
    }

    companion object {

        private val TAG = LocalSceneRenderer::class.java.simpleName
    }
}
