package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.Callback
import com.calreren.sdk.util.Notification

internal class ListenerNotifier(
    private val lifecycle: AppLifecycle
) : Callback<Notification<JGOAppCycleListener>> {

    /**
     * Builds the listener list lazily on first notification, then passes the notification to each
     * listener in order.
     */
    override fun notifyListeners(data: Notification<JGOAppCycleListener>) {
        lifecycle.ensureListeners()
        val listeners = lifecycle.mAppCycleListeners
        for (listener in listeners) {
            data.notifyListener(listener)
        }
    }
}
