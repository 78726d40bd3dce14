/*
 * Connects the context's IGT manager to the slot whose index is parameter 0. When the context has
 * no manager it logs that IGT is not enabled instead. The action completes either way.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.integration.igt.IGTConnectionManager
import com.calreren.sdk.util.SdkLog

@Suppress("unused")
internal class IgtAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val igtManager = context.igt
        if (igtManager == null) {
            SdkLog.logMessage("JGOIGT", "IGT is not enabled")
        } else {
            igtManager.connect(
                IGTConnectionManager.Slot.fromIndex(params.getInt(0))
            )
        }
        context.actionQueue.complete(this)
    }
}
