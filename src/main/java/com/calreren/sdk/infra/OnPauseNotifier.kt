/*
 * Event that calls handleActivityOnPause on each listener; AppLifecycle.onPause posts it.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

internal class OnPauseNotifier : ListenerNotifier<JGOAppCycleListener> {
    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleActivityOnPause()
    }
}
