/*
 * Disconnects the context's IGT manager from a slot, or logs that IGT is not enabled when the
 * context has none. The action completes either way.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.integration.igt.IGTConnectionManager
import com.calreren.sdk.util.SdkLog

@Suppress("unused")
internal class IgtUnsetAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val igtManager = context.igt
        if (igtManager == null) {
            SdkLog.logMessage("JGOIGT", "IGT is not enabled")
        } else {
            // Int.MIN_VALUE marks a missing slot number
            var selectedSlot: IGTConnectionManager.Slot? = null
            val slot = params.getInt(0)
            if (slot != Int.MIN_VALUE) {
                selectedSlot = IGTConnectionManager.Slot.fromIndex(slot)
            }
            // selectedSlot is still null when parameter 0 is missing, and that null is passed to
            // disconnect unchanged.
            igtManager.disconnect(selectedSlot)
        }
        context.actionQueue.complete(this)
    }
}
