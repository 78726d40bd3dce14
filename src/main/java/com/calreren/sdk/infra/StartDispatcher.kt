package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

/**
 * Relays the SDK start request to one JGOAppCycleListener per invoke.
 */
internal class StartDispatcher : ListenerNotifier<JGOAppCycleListener> {

    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleStartCalreren()
    }
}
