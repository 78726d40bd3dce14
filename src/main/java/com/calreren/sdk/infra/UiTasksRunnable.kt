/*
 * Foreground pass that copies and empties ActionQueue.uiTasks under its lock. It applies each
 * group outside the lock, so new tasks can be added meanwhile. It then clears isWaitingForUi and
 * running and calls scheduleExecution to continue with waiting work.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.ApplierGroup
import java.util.Collections
import java.util.LinkedList

internal class UiTasksRunnable(private val actionQueue: ActionQueue) : Runnable {
    override fun run() {
        // copy the pending ui tasks and clear the shared list
        val queue: List<ApplierGroup>
        synchronized(actionQueue.uiTasks) {
            queue = Collections.synchronizedList(LinkedList<ApplierGroup>(actionQueue.uiTasks))
            actionQueue.uiTasks.clear()
        }

        for (item in queue) {
            item.applyAll()
        }

        actionQueue.interactionState.isWaitingForUi = false
        actionQueue.running = false
        actionQueue.scheduleExecution("executeUiTasks")
    }
}
