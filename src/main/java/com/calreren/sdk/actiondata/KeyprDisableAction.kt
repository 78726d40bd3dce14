package com.calreren.sdk.actiondata

import com.calreren.sdk.util.Logger2

class KeyprDisableAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val keypr = context.keypr
        // Without a keypr instance this only logs, and the action still completes.
        if (keypr == null) {
            Logger2.log("JGOKeypr", "Keypr is not enabled")
        } else {
            keypr.unlockKey(params.getStringAt(0))
        }
        context.actionQueue.complete(this)
    }
}
