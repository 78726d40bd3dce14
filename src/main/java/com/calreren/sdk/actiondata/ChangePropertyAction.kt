/*
 * Changes the app property named by parameter 0 to the value at parameter 1 through appLifecycle,
 * then completes.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.infra.JGOInternalAppSettings
import com.calreren.sdk.infra.ServiceContainer

class ChangePropertyAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val key = params.getStringAt(0)
        val value = params.getStringAt(1)

        // A null or blank key opens the debug dialog instead of changing a property.
        if (key.isNullOrBlank()) {
            JGOInternalAppSettings.getInstance().showDebugDialog()
        } else {
            ServiceContainer.container.appLifecycle.changeProperty(key, true, value, null)
        }

        context.actionQueue.complete(this)
    }

    /**
     * Unlike the base check, this one also requires equal params.
     */
    override fun equals(other: Any?) = other is ChangePropertyAction && params == other.params && super.equals(other)
}
