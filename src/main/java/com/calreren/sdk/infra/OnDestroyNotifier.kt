/*
 * Event that calls handleActivityOnDestroy on each listener; AppLifecycle.onBackground posts it.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

internal class OnDestroyNotifier : ListenerNotifier<JGOAppCycleListener> {
    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleActivityOnDestroy()
    }
}
