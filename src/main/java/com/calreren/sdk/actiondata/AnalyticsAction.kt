package com.calreren.sdk.actiondata

import com.calreren.sdk.share.ShareManager

@Suppress("unused")
internal class AnalyticsAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        // The Facebook login is started and the action completes at once, without waiting for the
        // login to finish.
        ShareManager.getInstance().loginWithFacebook(this)
        context.actionQueue.complete(this)
    }

    override fun equals(other: Any?): Boolean {
        return other is AnalyticsAction &&
                super.equals(other)
    }
}
