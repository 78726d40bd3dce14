/*
 * Adapts one call to the action queue's drainWaitingItems into a Runnable, so a handler or
 * executor can run it later.
 */
package com.calreren.sdk.infra

/**
 * Moves the waiting actions to the scheduled list and dispatches the first, on the thread that
 * runs it.
 */
internal class ExecuteNextRunnable(private val actionQueue: ActionQueue) : Runnable {
    override fun run() {
        actionQueue.drainWaitingItems()
    }
}
