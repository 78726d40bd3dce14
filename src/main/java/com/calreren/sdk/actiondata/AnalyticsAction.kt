package com.calreren.sdk.actiondata

import com.calreren.sdk.share.ShareManager

@Suppress("unused")
internal class AnalyticsAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        // Sharing is started and the action completes at once, without waiting for the share to
        // finish.
        ShareManager.getInstance().share(this)
        context.actionQueue.complete(this)
    }

    override fun equals(other: Any?): Boolean {
        return other is AnalyticsAction &&
                super.equals(other)
    }
}
