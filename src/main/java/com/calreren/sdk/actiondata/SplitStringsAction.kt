package com.calreren.sdk.actiondata

import com.calreren.sdk.infra.PermissionManager

internal class SplitStringsAction(private val params: ADParameters) : ActionData(params) {
    /**
     * Splits parameter 0 on commas and drops trailing empty pieces. For example "a,b,," gives [a,
     * b].
     */
    val segments: Array<String>? = params.getStringAt(0)?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

    override fun execute(context: ActionContext) {
        // The action is passed to the permission manager, which reads segments from it and
        // completes it.
        PermissionManager.instance.applyRequestedPermissions(this)
    }

    override fun equals(other: Any?): Boolean {
        return (other is SplitStringsAction) && params == other.params && super.equals(other)
    }
}
