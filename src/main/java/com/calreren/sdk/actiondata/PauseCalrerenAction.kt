/*
 * Finishes the current activity if there is one, broadcasts a pause to SDK listeners and then
 * completes. Equality also compares the parameters.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.util.SdkLog

internal class PauseCalrerenAction(
    private val params: ADParameters
) : ActionData(params) {
    override fun execute(context: ActionContext) {
        SdkLog.debug(PauseCalrerenAction::class.java.getSimpleName(), "sdk_pauseCalreren()")

        context.appDelegate.activity?.finish()
        context.sdkEvents.broadcastPause()

        context.actionQueue.complete(this)
    }

    override fun equals(other: Any?): Boolean {
        return (other is PauseCalrerenAction) && params == other.params && super.equals(other)
    }

    override val typeName: String get() {
        return "PAUSE_CALREREN"
    }
}
