/*
 * Launches Unity with the standard start type, then completes the action.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.unity.JGOUnityHandler
import com.calreren.sdk.unity.UnityLauncher

class UnityAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        // Completion is reported right after the start call returns.
        UnityLauncher.start(JGOUnityHandler.UnityStartType.STANDARD)
        context.actionQueue.complete(this)
    }

    override fun toString(): String {
        return super.toString()
    }
}
