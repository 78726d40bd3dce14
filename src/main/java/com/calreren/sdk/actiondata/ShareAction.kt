/*
 * Hands a share request to ShareManager and exposes its fields as string parameters, read from the
 * tokens on each access.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.share.ShareManager

class ShareAction(private val params: ADParameters) : ActionData(params) {

    override fun execute(context: ActionContext) {
        ShareManager.getInstance().share(this)
    }

    override val typeName: String get() {
        return "SHARE>$target"
    }

    override fun equals(other: Any?): Boolean {
        return other is ShareAction && params == other.params && super.equals(other)
    }

    /**
     * Parameter order is target 0, message 1, subject 2, image URL 3 and extra 4, each one token
     * later in the array.
     */
    val subject: String?
        get() = params.getStringAt(2)
    val message: String?
        get() = params.getStringAt(1)
    val imageUrl: String?
        get() = params.getStringAt(3)
    val target: String?
        get() = params.getStringAt(0)

    val extra: String?
        get() = params.getStringAt(4)
}
