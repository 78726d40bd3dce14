/*
 * Passes the first string parameter to the keypr's unlockKey, or only logs when there is no keypr;
 * either way the action completes.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.util.SdkLog

class KeyprDisableAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val keypr = context.keypr
        if (keypr == null) {
            SdkLog.log("JGOKeypr", "Keypr is not enabled")
        } else {
            keypr.unlockKey(params.getStringAt(0))
        }
        context.actionQueue.complete(this)
    }
}
