/*
 * Starts or stops the GtConnectLifecycleListener instance depending on actionType, and logs any
 * other type as unknown. When no listener instance exists, it completes without doing anything
 * else. Every path completes the action on the queue before execute returns.
 */
package com.calreren.sdk.actiondata

import com.calreren.gtconnect.GtConnectLifecycleListener
import com.calreren.sdk.util.SdkLog

@Suppress("unused")
internal class GtConnectAction(params: ADParameters) : ActionData(params) {
    companion object {
        private val TAG = GtConnectAction::class.java.simpleName
    }

    override fun execute(context: ActionContext) {
        val lsnr = GtConnectLifecycleListener.getInstance()
        if (lsnr == null) {
            context.actionQueue.complete(this)
            return
        }

        when (actionType) {
            JGOActionType.AT_GT_CONNECT -> {
                lsnr.start()
            }
            JGOActionType.AT_GT_DISCONNECT -> {
                lsnr.stop()
            }
            else -> SdkLog.logMessage(TAG, "JGOADGT: unknown action: $actionType")
        }
        context.actionQueue.complete(this)
    }
}
