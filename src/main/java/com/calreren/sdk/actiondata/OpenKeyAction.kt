/*
 * Unlocks through the context's OpenKey using token 0 read as an int and token 1 as a string, or
 * logs a warning when OpenKey is absent; it completes in both cases.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.util.SdkLog

internal class OpenKeyAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val openKey = context.openKey
        if (openKey == null) {
            SdkLog.warning("JGOOpenkey", "OpenKey is not enabled")
        } else {
            openKey.unlock(
                params.getInt(0, 7350),
                params.getStringAt(1)
            )
        }
        context.actionQueue.complete(this)
    }
}
