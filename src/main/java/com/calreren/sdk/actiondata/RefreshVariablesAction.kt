/*
 * Refreshes each variable named in the parameter tokens through the context's variable store, then
 * completes. Null tokens are dropped, and equality compares only the parameters.
 */
package com.calreren.sdk.actiondata

import android.text.TextUtils

internal class RefreshVariablesAction(private val params: ADParameters) : ActionData(
    params.box,
    JGOActionType.AT_REFRESH_VARIABLE
) {
    public override fun execute(context: ActionContext) {
        // An action that has already started skips the refresh but still completes.
        if (!started()) {
            for (name in varNames) {
                context.variables.refreshVariable(name)
            }
        }

        context.actionQueue.complete(this)
    }

    override val typeName: String get() {
        return "REFRESH_VARIABLE>varName=" + TextUtils.join(",", varNames)
    }

    public override fun equals(other: Any?): Boolean {
        return other is RefreshVariablesAction && params == other.params
    }

    /**
     * The list is rebuilt on every access, so execute and typeName each read the parameters again.
     */
    val varNames: List<String>
        get() {
            val names: MutableList<String> = ArrayList()

            val count = params.lastIndex
            for (i in 0 until count) {
                val name = params.getStringAt(i)
                if (name != null) {
                    names.add(name)
                }
            }

            return names
        }

    public override fun toString(): String {
        return super.toString()
    }
}
