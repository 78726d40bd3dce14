/*
 * Holds a set-variable action whose scope, variable name and value are read by position from its
 * parameters, at indices 0, 1 and 2. execute hands the whole action to
 * context.variables.setVariable, which then reads these properties and completes the action.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.util.JsonEquality

internal class JGOADSetVariable(private val params: ADParameters) : ActionData(params) {
    internal enum class Scope {
        SCENE,
        ENV
    }

    companion object {
        /**
         * A null or empty value gives SCENE. ENV is returned only when the value matches
         * "environment" with caseSensitive = true, so "Environment" also gives SCENE.
         */
        fun parseScope(param: String?): Scope {
            if (param.isNullOrEmpty()) {
                return JGOADSetVariable.Scope.SCENE
            }
            return if (JsonEquality.equalsCaseSensitive("environment", param, caseSensitive = true))
                JGOADSetVariable.Scope.ENV
            else
                JGOADSetVariable.Scope.SCENE
        }
    }

    /**
     * This never completes the queue itself; completion is left to variables.setVariable.
     */
    override fun execute(context: ActionContext) {
        context.variables.setVariable(this)
    }

    override val typeName: String get() {
        return "SET_VARIABLE" +
                ">" +
                ",mVarName=" + this.varName +
                ",mValue=" + this.value +
                ",mScope=" + scope
    }

    override fun equals(other: Any?): Boolean {
        return other is JGOADSetVariable &&
                this.params == other.params &&
                super.equals(other)
    }

    /**
     * Recomputed from index 0 on every access rather than stored.
     */
    val scope: JGOADSetVariable.Scope get() {
        return JGOADSetVariable.parseScope(this.params.getStringAt(0))
    }
    val value: String? get() {
        return this.params.getStringAt(2)
    }
    val varName: String? get() {
        return this.params.getStringAt(1)
    }
}
