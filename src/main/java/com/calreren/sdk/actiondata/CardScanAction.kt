/*
 * A card-scan action that completes immediately on execute with no other work.
 */
package com.calreren.sdk.actiondata

class CardScanAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.actionQueue.complete(this)
    }

    /**
     * Matches only other CardScanAction instances with equal base fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is CardScanAction && super.equals(other)
    }
}
