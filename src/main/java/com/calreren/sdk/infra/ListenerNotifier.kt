/*
 * Delivers each app-cycle event to every lifecycle listener, building the listener list on first
 * use.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.Callback

internal class ListenerNotifier(
    private val lifecycle: AppLifecycle
) : Callback<com.calreren.sdk.util.ListenerNotifier<JGOAppCycleListener>> {

    override fun onData(data: com.calreren.sdk.util.ListenerNotifier<JGOAppCycleListener>) {
        // Must run before reading the lateinit list, which throws until it is initialized.
        lifecycle.ensureListeners()
        val listeners = lifecycle.mAppCycleListeners
        for (listener in listeners) {
            data.invoke(listener)
        }
    }
}
