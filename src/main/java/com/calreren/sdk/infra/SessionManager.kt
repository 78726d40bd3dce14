/*
 * Logs the session out by clearing the stored postal code and locale, then invalidating variables
 * and transient environment state, then notifying the optional listener. It posts the intentional
 * flag on loggedOut last, after all the clearing calls.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.infra.usb.UsbPlayerIdWriter
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource

internal class SessionManager(
    private val settings: SettingsStore,
    private val variableMonitor: VariableManager,
    private val environment: BoxEnvironment,
    private val logoutListener: UsbPlayerIdWriter?
) {
    /**
     * Kept private so only logout posts; outside code gets the read-only loggedOut view.
     */
    private val loggedOutMutable = EventQueue<Boolean?>()
    val loggedOut: EventSource<Boolean?> = loggedOutMutable

    fun logout(intentional: Boolean) {
        settings.clearPostalCode()
        settings.setLocale(null)
        variableMonitor.invalidateAll(intentional)
        environment.resetTransientVariables()
        logoutListener?.onLoggedOut()
        loggedOutMutable.post(intentional)
    }
}
