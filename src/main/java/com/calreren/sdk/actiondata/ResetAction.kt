/*
 * Closes the tray, then completes the action on the queue.
 */
package com.calreren.sdk.actiondata

internal class ResetAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.tray.close()
        context.actionQueue.complete(this)
    }
}
