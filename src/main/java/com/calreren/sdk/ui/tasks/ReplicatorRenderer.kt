/*
 * Rebuilds a replicator box's replicas and swaps its on-screen view for the new content.
 * replaceReplicator blocks navigation, activates the timer manager and clears variable queues,
 * then runs refreshReplicator in the background followed by swapReplicatorView on the foreground
 * dispatcher. The swap clears the navigation-pending flag, completes the action on the scene
 * loader's queue, and deactivates the timer manager after a short delay. Actions arriving before
 * the box has a view holder are enqueued for later.
 */
package com.calreren.sdk.ui.tasks

import android.os.Handler
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calreren.sdk.actiondata.ReplaceReplicatorAction
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.refresh.SceneTimerManager
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.ui.activity.BoxViewFactory
import com.calreren.sdk.ui.view.InteractionHelper
import com.calreren.sdk.ui.view.TouchInterceptFrameLayout
import com.calreren.sdk.ui.view.ReplicatorViewFactory
import com.calreren.sdk.util.SdkLog
import kotlinx.coroutines.withContext

internal class ReplicatorRenderer(
    private val appDelegate: AppDelegate,
    private val timerMonitor: SceneTimerManager,
    private val interactionState: InteractionState,
    private val variableMonitor: VariableManager,
    private val actionQueue: ActionQueue,
    private val executor: JGOBackgroundThreadExecutor
) {

    fun replaceReplicator(replaceRepData: ReplaceReplicatorAction) {
        val holder = replaceRepData.replicatorBox.viewHolderValue
        if (holder == null) {
            // No view yet, so queue the action for later
            actionQueue.enqueue(replaceRepData)
            return
        }
        // Don't allow any navigations being processed in the meantime
        interactionState.isNavigationPending = true
        timerMonitor.activate()
        // Clear output queues from previous scene
        variableMonitor.clearAllQueues()
        // The swap runs even when refreshReplicator returns early, so the navigation-pending flag
        // set above is cleared on every path that does not throw.
        executor.executeInBackground {
            refreshReplicator(replaceRepData)
            withContext(executor.foregroundDispatcher) {
                swapReplicatorView(replaceRepData)
            }
        }
    }

    /** Prepares the replicator box before its view is swapped. */
    private fun refreshReplicator(w: ReplaceReplicatorAction) {
        if (!appDelegate.hasActivity()) {
            return
        }
        val prepStart = System.currentTimeMillis()
        val repBox = w.replicatorBox
        // The box may have been destroyed or lost its view holder between enqueueing and this
        // background run; then there is nothing to rebuild.
        if (repBox.isDestroyed || repBox.viewHolderValue == null) {
            return
        }
        repBox.notifyAppeared()
        repBox.rebuildReplicas()
        val newRootScene = repBox.scene.sceneLoader.currentScene
        if (newRootScene == null) {
            SdkLog.log(TAG, String.format("Null root scene for repBox %s", repBox))
            return
        }
        newRootScene.destroyBox(repBox)
    }

    private fun swapReplicatorView(w: ReplaceReplicatorAction) {
        val repBox: JGOReplicatorBox = w.replicatorBox
        val oaOrig = repBox.viewHolderValue
        // A TouchInterceptFrameLayout gets a freshly built view in its place, while a RecyclerView
        // keeps its view and only gets a new adapter; any other view is left as is, but the action
        // still completes.
        if (!repBox.isDestroyed && oaOrig != null && oaOrig.view is TouchInterceptFrameLayout) {
            // Rendering individual views
            val containerFrame = oaOrig.view as TouchInterceptFrameLayout
            val layoutView = oaOrig.layoutView
            val container = layoutView.parent as ViewGroup
            // The index is read before removal so the new view lands in the same slot, e.g. a view
            // at index 2 is rebuilt at index 2.
            val childIndex = container.indexOfChild(layoutView)
            container.removeView(layoutView)
            // Unbinding descendant listeners
            InteractionHelper.unbindTree(containerFrame)
            BoxViewFactory.createViewAt(container, repBox, childIndex)
        } else if (oaOrig != null && oaOrig.view is RecyclerView) {
            // Recycling views
            InteractionHelper.unbindTree(oaOrig.view as ViewGroup)
            (oaOrig.view as RecyclerView).adapter = ReplicatorViewFactory.ReplicatorAdapter(repBox)
        }

        repBox.scene.sceneLoader.interactionState.isNavigationPending = false
        // This completes the action on the scene loader's queue, not on the queue passed to the
        // constructor.
        val actionQueue = repBox.scene.sceneLoader.actionQueue
        actionQueue.complete(w)
        // Timers stay active for REPLICATOR_POST_CLEANUP_DELAY_MS after the swap before being
        // deactivated.
        Handler().postDelayed({
            timerMonitor.deactivate()
        }, REPLICATOR_POST_CLEANUP_DELAY_MS.toLong())
    }

    companion object {
        /**
         * In milliseconds, converted to Long for postDelayed.
         */
        private const val REPLICATOR_POST_CLEANUP_DELAY_MS = 100
        private val TAG = ReplicatorRenderer::class.java.simpleName
    }
}
