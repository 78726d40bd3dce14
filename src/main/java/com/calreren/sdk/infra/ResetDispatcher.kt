package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

/**
 * Relays the SDK reset request to one JGOAppCycleListener per invoke.
 */
internal class ResetDispatcher : ListenerNotifier<JGOAppCycleListener> {

    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleResetCalreren()
    }
}
