/*
 * Logs a Cocos2d start event and completes at once. Two instances are equal only when their
 * parameters also match.
 */
package com.calreren.sdk.actiondata

@Suppress("unused")
internal class CocosAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.sdkEvents.logStartCocos2d()
        context.actionQueue.complete(this)
    }

    /**
     * A fixed label that does not depend on the parameters.
     */
    override val typeName: String get() = "COCOS2DX"

    override fun equals(other: Any?): Boolean {
        return other is CocosAction &&
                params == other.params &&
                super.equals(other)
    }
}
