/*
 * Only completes itself on the action queue. Two instances are equal only when their parameters
 * match and super.equals also holds.
 */
package com.calreren.sdk.actiondata

@Suppress("unused")
internal class PassThroughAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.actionQueue.complete(this)
    }

    override fun equals(other: Any?): Boolean {
        return other is PassThroughAction &&
                params == other.params &&
                super.equals(other)
    }
}
