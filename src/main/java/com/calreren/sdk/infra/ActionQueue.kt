/*
 * Serialises action execution. enqueue puts actions on a waiting list, drainWaitingItems moves
 * them in bulk to a scheduled list, and the scheduled list is dispatched one item at a time
 * through ActionDispatcher. complete and discard pull the next item. When both lists are empty,
 * scheduleExecution turns to the queued ApplierGroup ui tasks. UiTasksRunnable applies those on
 * the foreground and then calls scheduleExecution again. The running flag gates re-entry:
 * scheduleExecution does nothing while it is set. It is cleared when the scheduled list empties,
 * after executeNow, on pause and by UiTasksRunnable. Navigate-back and replace-root actions are
 * throttled and clear all pending work.
 */
package com.calreren.sdk.infra

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.actiondata.ApplierGroup
import com.calreren.sdk.actiondata.JGOADAnimate
import com.calreren.sdk.actiondata.JGOADExpando
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.KeyedAction
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.ui.tasks.JGOBackgroundThreadExecutor
import com.calreren.sdk.util.ObservableUtils
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subscribes itself to appDelegate.appCycleEvents as soon as it is constructed.
 */
class ActionQueue(
    private val appDelegate: AppDelegate,
    internal val interactionState: InteractionState,
    private val backgroundExecutor: JGOBackgroundThreadExecutor,
    private val loading: LoadingManager
) : LifecycleComponent() {

    companion object {
        private val TAG = ActionQueue::class.java.simpleName
        @JvmStatic
        val instance: ActionQueue
            get() = ServiceContainer.container.actionQueue
    }

    /**
     * Actions accepted by enqueue but not yet picked up. drainWaitingItems takes the whole list at
     * once and keeps insertion order.
     */
    private val waitingActionItems = Collections.synchronizedList(mutableListOf<ActionData>())
    /**
     * Actions being dispatched from the head, one per complete or discard. executeNow can also
     * drain it synchronously.
     */
    private val scheduledActionItems = Collections.synchronizedList(mutableListOf<ActionData>())
    /**
     * Pending ApplierGroups. addUiTask merges into the last group when it can, and UiTasksRunnable
     * copies and clears the list.
     */
    internal val uiTasks = Collections.synchronizedList(LinkedList<ApplierGroup>())
    /**
     * Guards executeNow so only one caller runs its dispatch loop at a time.
     */
    private val executing = AtomicBoolean(false)

    /**
     * True while a drain or a ui-task pass is in flight. While it is set, scheduleExecution
     * returns without doing anything.
     */
    internal var running = false
    /**
     * Wall-clock time of the last accepted navigate-back or replace-root action. Both types share
     * it, and 0 lets the next one through at once.
     */
    private var lastNavigateTime = 0L

    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, this)
    }

    /**
     * Snapshots and clears the waiting list under its lock, so actions enqueued during the drain
     * form a later batch. The batch is appended after any scheduled leftovers.
     */
    internal fun drainWaitingItems() {
        if (waitingCount == 0) return

        running = true
        val waiting = synchronized(waitingActionItems) {
            val w = Collections.synchronizedList(ArrayList(waitingActionItems))
            waitingActionItems.clear()
            w
        }

        synchronized(scheduledActionItems) {
            scheduledActionItems.addAll(waiting)
        }

        // Starts the chain. The following items are pulled one by one when complete or discard is
        // called.
        executeNextScheduledItem()
    }

    /**
     * When the scheduled list is empty the pass ends. running is cleared so scheduleExecution can
     * look for newer waiting items or ui tasks.
     */
    private fun executeNextScheduledItem() {
        val action = pollScheduledItem()
        if (action != null) {
            ActionDispatcher.instance.handleAction(action)
        } else {
            running = false
            scheduleExecution("executeNextScheduledActionItem")
        }
    }

    /**
     * isWaitingForUi doubles as the outstanding-post flag, so at most one UiTasksRunnable is
     * posted at a time. The second argument is 0 while the interaction is busy and 50 otherwise.
     */
    private fun scheduleUiTasks() {
        if (running && !interactionState.isInteractionBusy) {
            // still running while the interaction is idle: release the ui wait flag
            interactionState.isWaitingForUi = false
            return
        }

        if (!hasUiTasks) {
            interactionState.isWaitingForUi = false
            return
        }

        if (!interactionState.isWaitingForUi) {
            interactionState.isWaitingForUi = true
            // Setting running keeps scheduleExecution from starting a drain until UiTasksRunnable
            // clears it.
            running = true
            backgroundExecutor.executeInForeground(
                UiTasksRunnable(this),
                if (interactionState.isInteractionBusy) 0L else 50L,
            )
        }
    }

    private val hasUiTasks: Boolean
        get() = synchronized(uiTasks) { uiTasks.size > 0 }

    /**
     * True when nothing is waiting, or when the first waiting item is a JGOADAnimate or
     * JGOADExpando and the interaction is busy. Any other head gives false.
     */
    private val isWaitingBlocked: Boolean
        get() {
            val waitingActionItem = synchronized(waitingActionItems) {
                // This non-local return leaves the getter with true from inside the synchronized
                // block.
                if (waitingCount == 0) return true

                waitingActionItems[0]
            }
            return when (waitingActionItem) {
                is JGOADAnimate, is JGOADExpando -> interactionState.isInteractionBusy
                else -> false
            }
        }

    private fun pollScheduledItem(): ActionData? = synchronized(scheduledActionItems) {
        if (scheduledActionItems.size > 0) scheduledActionItems.removeAt(0) else null
    }

    private val waitingCount: Int
        get() = synchronized(waitingActionItems) { waitingActionItems.size }

    /**
     * Queued items are marked started rather than run. clearUiTasks(true) drops every ui group,
     * tray ones included.
     */
    override fun handlePauseCalreren() {
        clearWaitingItems()
        clearScheduledItems()
        clearUiTasks(true)
        running = false
    }

    override fun handleResetCalreren() {
        handlePauseCalreren()
        resetThrottle()
    }

    /**
     * Each item is marked started while the lock is held, so a concurrent poll cannot take one
     * mid-clear.
     */
    private fun clearScheduledItems() {
        synchronized(scheduledActionItems) {
            while (scheduledActionItems.size > 0) {
                val action = scheduledActionItems.removeAt(0)
                action?.start()
            }
        }
    }

    private fun clearWaitingItems() {
        synchronized(waitingActionItems) {
            while (waitingActionItems.size > 0) {
                val action = waitingActionItems.removeAt(0)
                action?.start()
            }
        }
    }

    /**
     * The signal that an action has finished: it is marked started, so it never runs again, and
     * the next scheduled item is dispatched.
     */
    fun complete(action: ActionData?) {
        action?.start()
        executeNextScheduledItem()
    }

    /**
     * Drops an action from the waiting and scheduled lists without running it, then moves on as
     * complete does.
     */
    fun discard(action: ActionData?) {
        if (action != null) {
            // remove works by equals and takes only the first matching entry in each list.
            waitingActionItems.remove(action)
            scheduledActionItems.remove(action)
        }
        complete(action)
    }

    fun resetThrottle() {
        lastNavigateTime = 0L
    }

    /**
     * A null action is ignored. Throttle example: a navigate-back at t=1000 ms is accepted. A
     * replace-root at t=1200 is dropped (200 < 250), and one at t=1260 is accepted.
     */
    @Synchronized
    fun enqueue(action: ActionData?) {
        if (action == null) return

        if (action.actionType === JGOActionType.AT_NAVIGATE_BACK || action.actionType === JGOActionType.AT_REPLACE_ROOT_SCENE) {
            // ignore repeated navigation within 250 ms
            if ((System.currentTimeMillis() - lastNavigateTime) < 250) {
                return
            }

            lastNavigateTime = System.currentTimeMillis()
            // running and the fetch message are reset only when no ui pass is outstanding. An
            // outstanding UiTasksRunnable clears running itself.
            if (!interactionState.isWaitingForUi) {
                running = false
                loading.clearFetchMessage()
            }

            // Navigation wipes pending work: flags are reset and queued items are marked started.
            // Only ui tasks for the tray's active scene are kept.
            interactionState.reset()
            clearWaitingItems()
            clearScheduledItems()
            clearUiTasks(false)
        }

        synchronized(waitingActionItems) {
            waitingActionItems.add(action)
        }

        // The waiting list is now non-empty, so if nothing is running this posts a background
        // drain.
        scheduleExecution("enqueue")
    }

    /**
     * If the box is pressable, needs confirmation and has a press handler, the actions are queued
     * only from the dialog's positive button; the negative button does nothing. Otherwise they are
     * queued at once. The secondary action is enqueued 100 ms after the primary, on the main
     * looper.
     */
    fun enqueueWithConfirmation(
        primaryData: ActionData?,
        optionalSecondaryData: ActionData?,
        box: JGOBox?
    ) {
        fun enqueueWithFollowUp(action: ActionData?, secondaryAction: ActionData?) {
            enqueue(action)
            secondaryAction?.let {
                Handler(Looper.getMainLooper()).postDelayed({
                    enqueue(secondaryAction)
                }, 100L)
            }
        }

        if (box != null && box.isPressConfirmation && box.isPressable && box.pressHandler != null) {
            appDelegate.runOnUiThreadOrPost {
                AlertDialog.Builder(appDelegate.activity)
                    .setTitle("")
                    .setMessage(box.pressConfirmationMessage)
                    .setPositiveButton(
                    box.pressConfirmationYesLabel,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            enqueueWithFollowUp(primaryData, optionalSecondaryData)
                        }
                    }).setNegativeButton(
                    box.pressConfirmationNoLabel,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                        }
                    }).create().show()
            }
        } else {
            enqueueWithFollowUp(primaryData, optionalSecondaryData)
        }
    }

    /**
     * Marks the given action started, then dispatches every scheduled item on the calling thread.
     * Items scheduled during dispatch are drained too, because polling continues until the list is
     * empty.
     */
    fun executeNow(action: ActionData?) {
        action?.start()

        // skip if a direct run is already in progress
        if (executing.get()) return;

        // Re-checked under the monitor, so two callers that both passed the first check cannot
        // both enter the loop.
        synchronized (executing) {
            if (executing.get()) return;

            try {
                executing.set(true)
                var actionItem = pollScheduledItem()
                while (actionItem != null) {
                    ActionDispatcher.instance.handleAction(actionItem)
                    actionItem = pollScheduledItem()
                }
                KeyedAction.clearSeen() // running directly: reset the key history
            } finally {
                executing.set(false)
            }
        }

        // Reached only by the caller that ran the loop. It ends the pass and lets
        // scheduleExecution pick up waiting items or ui tasks.
        running = false
        scheduleExecution("executeNextScheduledActionItem")
    }

    /**
     * Empty groups are ignored. mergeFrom's result decides whether the group was absorbed into the
     * tail group or is appended. Ui tasks are scheduled right away only when isWaitingBlocked
     * holds; otherwise they wait until the waiting items have run.
     */
    @Synchronized
    internal fun addUiTask(item: ApplierGroup) {
        if (item.hasNoAppliers) return

        synchronized(uiTasks) {
            var groupMerged = false;

            // merge the new ui task group into the last pending group if there is one.
            val currentIndex = uiTasks.size - 1
            if (currentIndex >= 0) {
                groupMerged = uiTasks[currentIndex].mergeFrom(item)
            }

            // no groups were merged.
            if (!groupMerged) {
                uiTasks.add(item)
            }
        }

        if (isWaitingBlocked) {
            scheduleUiTasks()
        }
    }

    /**
     * With waiting items, a background ExecuteNextRunnable is posted. With none, any pending ui
     * tasks are scheduled instead.
     */
    internal fun scheduleExecution(reason: String) {
        if (running) {
            return
        }

        if (waitingCount == 0) {
            scheduleUiTasks()
        } else {
            backgroundExecutor.executeInBackground(ExecuteNextRunnable(this))
        }
    }

    /**
     * Waiting items are marked started and dropped, then the new item goes through enqueue,
     * including its navigation throttle.
     */
    fun replaceWaitingWith(item: ActionData) {
        clearWaitingItems()
        enqueue(item)
    }

    /**
     * With false, only groups whose box's root scene equals the tray's active scene survive. With
     * true, every group is dropped.
     */
    internal fun clearUiTasks(clearTrayTasks: Boolean) {
        val defaultTrayScene = ServiceContainer.container.tray.activeScene

        synchronized(uiTasks) {
            if (clearTrayTasks) {
                uiTasks.clear()
            } else {
                uiTasks.removeAll { it.box.scene.rootScene != defaultTrayScene }
            }
        }
    }
}
