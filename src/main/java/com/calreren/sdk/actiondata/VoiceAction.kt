/*
 * A voice action that only completes itself on execute. Equality also requires the other object to
 * be a VoiceAction.
 */
package com.calreren.sdk.actiondata

class VoiceAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.actionQueue.complete(this)
    }

    override fun equals(other: Any?) = other is VoiceAction && super.equals(other)
}
